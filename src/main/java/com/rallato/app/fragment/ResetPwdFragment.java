/*
 * Checks the two new password entries, copies them into postInfo and sends the reset request, then
 * finishes the activity once the response is judged a success.
 */
package com.rallato.app.fragment;

import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

import com.rallato.app.R;
import com.rallato.app.custom.comm.model.PostInfo;
import com.rallato.app.custom.comm.okhttp.Request;
import com.rallato.app.custom.comm.okhttp.Response;

import java.util.HashMap;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * 重置密码Fragment：由FindPwdFragment带着校验过的验证码(postInfo)进入
 */
@EFragment(R.layout.fragment_reset_pwd)
public class ResetPwdFragment extends BaseFragment {
    @FragmentArg
    PostInfo postInfo;
    @ViewById
    EditText edtNewPwd, edtNewPwdTwice;

    public ResetPwdFragment() {
        fragmentTag = "ResetPwdFragment";
        fragmentTitle = "重置密码";
    }

    @Click(R.id.btnResetPwd)
    void onResetPwdClick() {
        String pwd = getText(edtNewPwd);
        String pwdTwice = getText(edtNewPwdTwice);
        // Checks run in order and stop at the first failure; for example "abc12" is non-empty but
        // has length 5, so it fails the 6-character rule before the confirmation is examined.
        if (!isNotNil(pwd)) showToast("请输入新密码");
        else if (pwd.length() < 6) showToast("密码不得少于6位");
        else if (!isNotNil(pwdTwice)) showToast("请确认新密码");
        else if (!pwd.equals(pwdTwice)) showToast("两次密码输入不一致");
        else {
            // The request sends postInfo, so both values must be set on it first.
            postInfo.pass = pwd;
            postInfo.passConfirm = pwdTwice;
            resetPwd();
        }
    }

    private void resetPwd() {
        showProgressDialog("请稍侯", "正在重置密码…");
        // A no-argument Handler binds to the calling thread's looper, so handleMessage runs on the
        // thread that handled the click.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The progress dialog closes on every response before the result is inspected;
                // only a non-null map counts as success.
                dismissProgressDialog();
                HashMap map = Response.getInstance().getResponse(msg, ResetPwdFragment.this);
                if (map != null) {
                    showToast("密码重置成功，请使用新密码登录");
                    getActivity().finish();
                }
            }
        };
        Request.getInstance().resetPwd(postInfo, handler);
    }
}
