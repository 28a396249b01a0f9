/*
 * Runs a two-step phone check. The get-code button asks the server to send a code to phoneCode and
 * keeps the id returned in the response's data field in uuid. The next button then sends the typed
 * code together with phoneCode and uuid for checking, and closes the host activity on success.
 * uuid is the state the two clicks share, so the check is refused until a code has been requested
 * successfully. After each successful send, a 60-second ViewTimeCount drives the get-code button,
 * and onDestroyView cancels it.
 */
package com.rallato.app.fragment;

import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rallato.app.R;
import com.rallato.app.custom.comm.okhttp.Request;
import com.rallato.app.custom.comm.okhttp.Response;
import com.rallato.app.custom.utils.ViewTimeCount;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * 安全验证Fragment：登录前向账号绑定的手机(phoneCode)发送验证码并校验，通过后返回登录页重新登录
 */
@EFragment(R.layout.fragment_security_verify)
public class SecurityVerifyFragment extends BaseFragment {
    @FragmentArg
    String phoneCode;
    @ViewById
    TextView txtVerifyPhone;
    @ViewById
    EditText edtVerifyCode;
    @ViewById
    Button btnGetVerifyCode;
    private ViewTimeCount timeCount;

    @Override
    public void onDestroyView() {
        // Stops the countdown so it no longer updates btnGetVerifyCode after the view is torn
        // down. It is null if no code was ever sent.
        if (timeCount != null) {
            timeCount.cancel();
        }
        super.onDestroyView();
    }
    private String uuid;

    public SecurityVerifyFragment() {
        fragmentTag = "SecurityVerifyFragment";
        fragmentTitle = "安全验证";
    }

    @AfterViews
    void afterViews() {
        txtVerifyPhone.setText("为了您的账号安全，请验证手机：" + phoneCode);
    }

    @Click(R.id.btnGetVerifyCode)
    void onGetVerifyCodeClick() {
        // Disabled before the request so repeated taps cannot send a second one. It is re-enabled
        // only when the response yields no map; otherwise the countdown takes over.
        btnGetVerifyCode.setEnabled(false);
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A null map counts as failure for both handlers in this class.
                HashMap map = Response.getInstance().getResponse(msg, SecurityVerifyFragment.this);
                if (map != null) {
                    showToast("已发送验证码，请注意查收");
                    uuid = map.get("data").toString();
                    // 60000 ms in total with a 1000 ms tick gives 60 updates of the button.
                    timeCount = new ViewTimeCount(60000L, 1000L, btnGetVerifyCode, "请等候#");
                    timeCount.start();
                } else {
                    btnGetVerifyCode.setEnabled(true);
                }
            }
        };
        Request.getInstance().sendValidateCodeByType(phoneCode, "mobile", handler);
    }

    @Click(R.id.btnVerifyNext)
    void onVerifyNextClick() {
        String verifyCode = getText(edtVerifyCode);
        // Both checks run before any request. A missing uuid means no code has been sent
        // successfully yet.
        if (!isNotNil(uuid)) showToast("未获取验证码");
        else if (!isNotNil(verifyCode)) showToast("请输入验证码");
        else {
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    HashMap map = Response.getInstance().getResponse(msg, SecurityVerifyFragment.this);
                    if (map != null) {
                        showToast("验证通过，请重新登录");
                        // Success finishes the whole host activity, not just this fragment.
                        getActivity().finish();
                    }
                }
            };
            Request.getInstance().checkValidateCode(verifyCode, phoneCode, uuid, handler);
        }
    }
}
