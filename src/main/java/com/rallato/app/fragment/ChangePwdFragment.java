/*
 * Changes the account password. The host activity sends mHandler a message with what 1, the three
 * fields are validated, and the old, new and confirmed passwords go to the server with the cached
 * Token and Uid. After a successful change the toast asks the user to log in again with the new
 * password, and onReLogin is called.
 */
package com.rallato.app.fragment;

import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

import com.rallato.app.MyApplication;
import com.rallato.app.R;
import com.rallato.app.activity.BaseActivity;
import com.rallato.app.custom.comm.model.PostInfo;
import com.rallato.app.custom.comm.okhttp.Request;
import com.rallato.app.custom.comm.okhttp.Response;
import com.rallato.app.utils.CacheUtils;
import com.zaldara.epic.yixin.data.dto.request.BaseRequest;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_change_pwd)
public class ChangePwdFragment extends BaseFragment {
    public ChangePwdFragment() {
        fragmentTag = "ChangePwdFragment";
        fragmentTitle = isNotNil(title) ? title : "更改密码";
    }

    @FragmentArg String title;
    private PostInfo postInfo;
    @ViewById EditText edtOldPwd, edtNewPwd, edtNewPwdTwice;

    /**
     * Creates postInfo and registers mHandler with the host BaseActivity; submits need both.
     */
    @AfterViews void afterViews() {
        postInfo = new PostInfo();
        ((BaseActivity)getActivity()).setHandler(mHandler);
    }

    /**
     * Checks stop at the first failure. The length rule counts characters: "abc12" (5) is rejected
     * and "abc123" (6) passes. The confirmation must equal the new password exactly.
     */
    private void onRightBtnClick() {
        String oldPwd = getText(edtOldPwd);
        String pwd = getText(edtNewPwd);
        String pwdTwice = getText(edtNewPwdTwice);
        if (!isNotNil(oldPwd)) {
            showToast("请输入旧密码");
        } else if (!isNotNil(pwd)) {
            showToast("请输入新密码");
        } else if (pwd.length() < 6) {
            showToast("密码不得少于6位");
        } else if (!isNotNil(pwdTwice)) {
            showToast("请确认新密码");
        } else if (!pwd.equals(pwdTwice)) {
            showToast("两次密码输入不一致");
        } else {
            postInfo.oldPass = oldPwd;
            postInfo.pass = pwd;
            // The confirmation is sent as well, even though it was just checked equal to the new
            // password.
            postInfo.passConfirm = pwdTwice;
            changePwd();
        }
    }

    private void changePwd() {
        showProgressDialog("请稍侯", "正在更改密码…");
        Handler handler = new Handler(){
            public void handleMessage(Message msg) {
                // Dismissed before the result is read, so the dialog closes on failure too.
                dismissProgressDialog();
                HashMap res = Response.getInstance().getResponse(msg, ChangePwdFragment.this);
                if (res != null){
                    afterSuccess();
                }
            }
        };
        // Token and Uid come from the cached BaseRequest.
        BaseRequest baseRequest = CacheUtils.getBaseRequest(getActivity());
        Request.getInstance().changePwd(postInfo.oldPass, postInfo.pass, postInfo.passConfirm, baseRequest.Token, baseRequest.Uid, handler);
    }

    private void afterSuccess() {
        showToast("密码更改成功，请使用新密码重新登录");
        MyApplication.getInstance().onReLogin();
    }

    /**
     * what 1 starts the submit checks; other messages are ignored.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    onRightBtnClick();
                    break;
                default:
                    break;
            }
        }
    };
}
