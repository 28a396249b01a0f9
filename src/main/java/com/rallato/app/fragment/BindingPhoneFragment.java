/*
 * Binds a mobile number to the signed-in account through the same two stages as the email flow.
 * Tapping btnGetVerifyCode validates the number, asks the server whether it is already taken, and
 * if it is free requests a code whose uuid is kept in postInfo while a 60-second countdown runs on
 * the button. A message with what 1 from the host activity then validates all fields, checks the
 * code and binds the number, after which the cached member and saved user name are updated.
 * postInfo holds the number, code type, uuid, code and password across these steps.
 */
package com.rallato.app.fragment;

import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.EditText;

import com.rallato.app.MyApplication;
import com.rallato.app.R;
import com.rallato.app.activity.BaseActivity;
import com.rallato.app.activity.H5NewActivityV3NoTitle;
import com.rallato.app.custom.comm.model.PostInfo;
import com.rallato.app.custom.comm.okhttp.Request;
import com.rallato.app.custom.comm.okhttp.Response;
import com.rallato.app.custom.model.CommonMethod;
import com.rallato.app.custom.model.MyRegExWather;
import com.rallato.app.custom.utils.ViewTimeCount;
import com.rallato.app.preference.LoginPrefs_;
import com.rallato.app.utils.CacheUtils;
import com.zaldara.epic.yixin.data.dto.model.Member;
import com.zaldara.epic.yixin.data.dto.request.BaseRequest;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.fragment_binding_phone)
public class BindingPhoneFragment extends BaseFragment {
    public BindingPhoneFragment() {
        fragmentTag = "BindingPhoneFragment";
        fragmentTitle = isNotNil(title) ? title : "手机账号绑定";
    }

    @FragmentArg String title;
    /**
     * Shared request state, created in afterViews and filled in step by step.
     */
    private PostInfo postInfo;
    @Pref LoginPrefs_ loginPrefs;
    @ViewById EditText edtPwd, edtPhone, edtVerifyCode;
    @ViewById Button btnGetVerifyCode;
    /**
     * Null until a code has been sent; onDestroyView cancels it only when set.
     */
    private ViewTimeCount timeCount;

    @Override
    public void onDestroyView() {
        // Cancels the countdown tied to btnGetVerifyCode before the view is torn down.
        if (timeCount != null) {
            timeCount.cancel();
        }
        super.onDestroyView();
    }

    /**
     * Creates postInfo and registers mHandler with the host BaseActivity; the submit path depends
     * on both.
     */
    @AfterViews void afterViews() {
        postInfo = new PostInfo();
        // Both the number and the code field get a watcher with the non-digit pattern [^0-9].
        edtPhone.addTextChangedListener(new MyRegExWather(edtPhone, "[^0-9]"));
        edtVerifyCode.addTextChangedListener(new MyRegExWather(edtVerifyCode, "[^0-9]"));
        ((BaseActivity)getActivity()).setHandler(mHandler);
    }

    /**
     * First stage. An empty number or one that fails checkPhone stops with a toast. Otherwise the
     * number and the code type "mobile" are stored before the existence check.
     */
    @Click(R.id.btnGetVerifyCode) void onGetVerifyCodeClick() {
        String phone = getText(edtPhone);
        if (!isNotNil(phone)) {
            showToast("请输入手机号码");
        } else if (!CommonMethod.checkPhone(phone)) {
            showToast("手机号码格式有误");
        } else {
            postInfo.emailOrMobile = phone;
            postInfo.codeType = "mobile";
            checkPhoneExist();
        }
    }

    /**
     * Reached only through mHandler. The first failing check shows its toast and ends the submit,
     * so an empty password hides any problem with the number. A missing uuid means no code was
     * ever sent.
     */
    private void onRightBtnClick() {
        String pwd = getText(edtPwd);
        String phone = getText(edtPhone);
        String verifyCode = getText(edtVerifyCode);
        if (!isNotNil(pwd)) {
            showToast("请输入登录密码");
        } else if (!isNotNil(phone)) {
            showToast("请输入手机号码");
        } else if (!CommonMethod.checkPhone(phone)) {
            showToast("手机号码格式有误");
        } else if (!isNotNil(postInfo.uuid)) {
            showToast("未获取验证码");
        } else if (!isNotNil(verifyCode)) {
            showToast("请输入验证码");
        } else {
            // The number is taken from the field again, so a number edited after the code request
            // is what gets checked and bound.
            postInfo.emailOrMobile = phone;
            postInfo.code = verifyCode;
            postInfo.pass = pwd;
            checkVerifyCode();
        }
    }

    private void checkPhoneExist() {
        // Stays disabled during the request. Here it is re-enabled when the number is reported
        // as taken or the request fails.
        btnGetVerifyCode.setEnabled(false);
        Handler handler = new Handler(){
            public void handleMessage(Message msg) {
                // A null result ends this step; a non-null map is read for data and msg.
                HashMap res = Response.getInstance().getResponse(msg, BindingPhoneFragment.this);
                if (res != null){
                    // data false means the number is free, so a code is requested. Otherwise the
                    // server's msg is shown as a toast.
                    if (!(Boolean)res.get("data")) {
                        getVerifyCode();
                    } else {
                        showToast(res.get("msg").toString());
                        btnGetVerifyCode.setEnabled(true);
                    }
                } else {
                    btnGetVerifyCode.setEnabled(true);
                }
            }
        };
        Request.getInstance().ifPhoneCodeExist(postInfo.emailOrMobile, handler);
    }

    /**
     * Requests a code of postInfo.codeType. The reply's data entry is stored as postInfo.uuid for
     * the later check and bind.
     */
    private void getVerifyCode() {
        Handler handler = new Handler(){
            public void handleMessage(Message msg) {
                HashMap res = Response.getInstance().getResponse(msg, BindingPhoneFragment.this);
                if (res != null){
                    showToast("已发送验证码，请注意查收");
                    postInfo.uuid = res.get("data").toString();
                    // Counts down 60000 ms in 1000 ms steps on btnGetVerifyCode with the label
                    // "请等候#".
                    timeCount = new ViewTimeCount(60000, 1000, btnGetVerifyCode, "请等候#");
                    timeCount.start();
                } else {
                    btnGetVerifyCode.setEnabled(true);
                }
            }
        };
        Request.getInstance().sendValidateCodeByType(postInfo.emailOrMobile, postInfo.codeType, handler);
    }

    /**
     * Only a non-null reply moves on to bindPhone. On a null reply nothing else happens and the
     * form can be submitted again.
     */
    private void checkVerifyCode() {
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                HashMap res = Response.getInstance().getResponse(msg, BindingPhoneFragment.this);
                if (res != null){
                    bindPhone();
                }
            }
        };
        Request.getInstance().checkValidateCode(postInfo.code, postInfo.emailOrMobile, postInfo.uuid, handler);
    }

    /**
     * Last request. Token and Uid come from the cached BaseRequest and are sent with the number,
     * code, uuid and password.
     */
    private void bindPhone() {
        showProgressDialog("请稍侯", "正在绑定手机号…");
        Handler handler = new Handler(){
            public void handleMessage(Message msg) {
                // Closed before the result is checked, so the progress dialog goes away whether
                // the bind succeeds or not.
                dismissProgressDialog();
                HashMap res = Response.getInstance().getResponse(msg, BindingPhoneFragment.this);
                if (res != null){
                    afterSuccess();
                }
            }
        };
        BaseRequest baseRequest = CacheUtils.getBaseRequest(getActivity());
        Request.getInstance().bindPhone(postInfo.emailOrMobile, postInfo.code, postInfo.uuid, baseRequest.Token, baseRequest.Uid, postInfo.pass, handler);
    }

    /**
     * Copies the bound number into the cached member's Mobile and stores the member back.
     */
    private void afterSuccess() {
        showToast("手机账号绑定成功");
        Member member = MyApplication.getInstance().getLocalMember();
        member.Mobile = postInfo.emailOrMobile;
        MyApplication.getInstance().putLocalMember(member);
        // The opposite rule to the email flow: the saved user name is replaced only when it does
        // not contain "@", so an "@" name is kept.
        if (!loginPrefs.userName().get().contains("@")) {
            loginPrefs.userName().put(postInfo.emailOrMobile);
        }
        // Sets the static navBackScript to the reload script before the host activity finishes.
        H5NewActivityV3NoTitle.navBackScript = "location.reload();";
        getActivity().finish();
    }

    /**
     * Handles messages from the host activity; what 1 triggers the submit checks and other values
     * do nothing.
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
