/*
 * Drives a two-step forgot-password flow. Tapping the get-code button checks that the input is a
 * phone number or email, asks the server whether that account exists, and if it does, requests a
 * code, keeping the returned uuid in postInfo and starting a countdown on the button. Tapping next
 * checks the input, that a uuid was received and that a code was entered, then verifies the code
 * and on success opens ResetPwdFragment with postInfo. Each server call takes a Handler whose
 * handleMessage gets the parsed map from Response, and a null map is treated as no result.
 */
package com.rallato.app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.EditText;

import com.rallato.app.R;
import com.rallato.app.custom.comm.model.PostInfo;
import com.rallato.app.custom.comm.okhttp.Request;
import com.rallato.app.custom.comm.okhttp.Response;
import com.rallato.app.custom.model.CommonMethod;
import com.rallato.app.custom.utils.ViewTimeCount;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 找回密码Fragment
 */
@EFragment(R.layout.fragment_find_pwd)
public class FindPwdFragment extends BaseFragment {
    @ViewById
    EditText edtPhoneOrEmail, edtVerifyCode;
    @ViewById
    Button btnGetVerifyCode;
    private ViewTimeCount timeCount;

    /**
     * Stops any countdown started by getVerifyCode before the view is torn down. timeCount stays
     * null until a code has been sent.
     */
    @Override
    public void onDestroyView() {
        if (timeCount != null) {
            timeCount.cancel();
        }
        super.onDestroyView();
    }
    /**
     * State shared across the steps: emailOrMobile and codeType from the get-code tap, uuid from
     * the send-code reply, and code from the next tap. It is created in afterViews.
     */
    private PostInfo postInfo;

    public FindPwdFragment() {
        fragmentTag = "FindPwdFragment";
        fragmentTitle = "找回密码";
    }

    @AfterViews
    void afterViews() {
        postInfo = new PostInfo();
    }

    @Click(R.id.btnGetVerifyCode)
    void onGetVerifyCodeClick() {
        // Phone is tested before email, so input matching both patterns takes the phone path with
        // codeType mobile.
        String phoneOrEmail = getText(edtPhoneOrEmail);
        if (!isNotNil(phoneOrEmail)) showToast("请输入手机号码或邮箱地址");
        else if (CommonMethod.checkPhone(phoneOrEmail)) {
            postInfo.emailOrMobile = phoneOrEmail;
            postInfo.codeType = "mobile";
            checkPhoneExist();
        } else if (CommonMethod.checkMail(phoneOrEmail)) {
            postInfo.emailOrMobile = phoneOrEmail;
            postInfo.codeType = "email";
            checkMailExist();
        } else showToast("手机号码或邮箱地址格式有误");
    }

    @Click(R.id.btnForgetPwdNext)
    void onForgetPwdNextClick() {
        String phoneOrMail = getText(edtPhoneOrEmail);
        String verifyCode = getText(edtVerifyCode);
        // Checks run in order and stop at the first failure, and a missing uuid stops verification
        // when no code has been requested. The current field value replaces emailOrMobile, while
        // the uuid stays from the earlier request.
        if (!isNotNil(phoneOrMail)) showToast("请输入手机号码或邮箱地址");
        else if (!CommonMethod.checkPhone(phoneOrMail) && !CommonMethod.checkMail(phoneOrMail)) showToast("手机号码或邮箱地址格式有误");
        else if (!isNotNil(postInfo.uuid)) showToast("未获取验证码");
        else if (!isNotNil(verifyCode)) showToast("请输入验证码");
        else {
            postInfo.emailOrMobile= phoneOrMail;
            postInfo.code = verifyCode;
            checkVerifyCode();
        }
    }

    //校验手机号是否已注册
    private void checkPhoneExist() {
        // Disabled while the request is pending to block repeat taps. It is re-enabled when the
        // account is reported as not existing or when a request returns no result.
        btnGetVerifyCode.setEnabled(false);
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                HashMap map = Response.getInstance().getResponse(msg, FindPwdFragment.this);
                if (map != null) {
                    // data is read as a Boolean. On true the flow goes straight to getVerifyCode
                    // with the button still disabled; otherwise the server's msg is shown and the
                    // button is re-enabled.
                    boolean isExist = (Boolean) map.get("data");
                    if (isExist) getVerifyCode();
                    else {
                        showToast(map.get("msg").toString());
                        btnGetVerifyCode.setEnabled(true);
                    }
                } else btnGetVerifyCode.setEnabled(true);
            }
        };
        Request.getInstance().ifPhoneCodeExist(postInfo.emailOrMobile, handler);
    }

    //校验邮箱是否已注册
    private void checkMailExist() {
        // Same sequence as checkPhoneExist, but against the email existence check.
        btnGetVerifyCode.setEnabled(false);
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                HashMap map = Response.getInstance().getResponse(msg, FindPwdFragment.this);
                if (map != null) {
                    boolean isExist = (Boolean) map.get("data");
                    if (isExist) getVerifyCode();
                    else {
                        showToast(map.get("msg").toString());
                        btnGetVerifyCode.setEnabled(true);
                    }
                } else btnGetVerifyCode.setEnabled(true);
            }
        };
        Request.getInstance().ifEmailCodeExist(postInfo.emailOrMobile, handler);
    }

    //获取验证码
    private void getVerifyCode() {
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                HashMap map = Response.getInstance().getResponse(msg, FindPwdFragment.this);
                if (map != null) {
                    showToast("已发送验证码，请注意查收");
                    postInfo.uuid = map.get("data").toString();
                    // Counts 60000 ms in 1000 ms ticks, i.e. 60 ticks, on btnGetVerifyCode. Each
                    // successful send replaces timeCount, so onDestroyView cancels only the latest
                    // countdown.
                    timeCount = new ViewTimeCount(60000L, 1000L, btnGetVerifyCode, "请等候#");
                    timeCount.start();
                } else btnGetVerifyCode.setEnabled(true);
            }
        };
        Request.getInstance().sendValidateCodeByType(postInfo.emailOrMobile, postInfo.codeType, handler);
    }

    //校验验证码
    private void checkVerifyCode() {
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                HashMap map = Response.getInstance().getResponse(msg, FindPwdFragment.this);
                // Only a non-null reply moves on to next; otherwise the user stays on this screen
                // with nothing further done here.
                if (map != null) {
                    next();
                }
            }
        };
        Request.getInstance().checkValidateCode(postInfo.code, postInfo.emailOrMobile, postInfo.uuid, handler);
    }

    //跳转 重置密码 Fragment
    private void next() {
        // postInfo travels as a Serializable under the key postInfo, carrying the account, code
        // type, uuid and code into ResetPwdFragment, which addFragment then shows.
        ResetPwdFragment fragment = ResetPwdFragment_.builder().build();
        Bundle b = new Bundle();
        b.putSerializable("postInfo", postInfo);
        fragment.setArguments(b);
        addFragment(fragment);
    }

}
