/*
 * Wraps each server endpoint in a method that builds form parameters and posts them
 * asynchronously. Every call ends in send, which enqueues the request on the shared client. On
 * OkHttp's callback thread, send posts a Message to the caller's Handler: Response.SUCCEED with
 * the body text as obj, or Response.FAILURE with an error text. The result is handled on the
 * Handler's thread, and each method returns before its request completes.
 */
package com.rallato.app.custom.comm.okhttp;

import android.os.Handler;

import com.rallato.app.MyApplication;
import com.rallato.app.conf.option.HostPath;
import com.rallato.app.custom.comm.model.PostInfo;
import com.rallato.app.custom.utils.LogUtils;
import com.rallato.app.utils.CacheUtils;
import com.zaldara.epic.yixin.data.dto.request.BaseRequest;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.RequestBody;

/**
 * 异步请求：结果以Message发给调用方的Handler，由Response.getResponse解析
 */
public class Request {
    private static Request instance;

    private Request() {
    }

    public static synchronized Request getInstance() {
        if (instance == null) {
            instance = new Request();
        }
        return instance;
    }

    /** 初始化校验(账号状态) */
    public void validateInit(String userName, String password, Handler handler) {
        // The two values are sent as form fields in the request body, not in the URL.
        Map<String, String> params = new HashMap<String, String>();
        params.put("userName", userName);
        params.put("password", password);
        // post appends this relative path to the configured host; any parameter holding null is
        // later dropped by formBody.
        post("/user/validateInit", params, handler);
    }

    /** 手机号是否已注册 */
    public void ifPhoneCodeExist(String mobile, Handler handler) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        post("/user/ifPhoneCodeExist", params, handler);
    }

    /** 邮箱是否已注册 */
    public void ifEmailCodeExist(String email, Handler handler) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("email", email);
        post("/user/ifEmailCodeExist", params, handler);
    }

    /** 企业代码是否存在 */
    public void ifCompanyCodeExist(String companyCode, Handler handler) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("companyCode", companyCode);
        post("/user/ifCompanyCodeExist", params, handler);
    }

    /** 发送验证码，data为uuid */
    public void sendValidateCodeByType(String emailOrMobile, String codeType, Handler handler) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("emailOrMobile", emailOrMobile);
        params.put("codeType", codeType);
        // By this method's note the returned data is a uuid, which checkValidateCode later sends
        // back with the code.
        post("/user/sendValidateCodeByType", params, handler);
    }

    /** 校验验证码 */
    public void checkValidateCode(String code, String emailOrMobile, String uuid, Handler handler) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("code", code);
        params.put("emailOrMobile", emailOrMobile);
        params.put("uuid", uuid);
        post("/user/checkValidateCode", params, handler);
    }

    /** 绑定邮箱 */
    public void bindEmail(String email, String code, String uuid, String token, String uid, String pass, Handler handler) {
        // Email and phone binding send the same fields; the address or number goes under
        // emailOrMobile in both.
        post("/user/bindEmail", bindParams(email, code, uuid, token, uid, pass), handler);
    }

    /** 绑定手机 */
    public void bindPhone(String mobile, String code, String uuid, String token, String uid, String pass, Handler handler) {
        post("/user/bindPhone", bindParams(mobile, code, uuid, token, uid, pass), handler);
    }

    /** 修改密码 */
    public void changePwd(String oldPass, String pass, String passConfirm, String token, String uid, Handler handler) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("oldPass", oldPass);
        params.put("pass", pass);
        params.put("passConfirm", passConfirm);
        params.put("token", token);
        params.put("uid", uid);
        post("/user/changePwd", params, handler);
    }

    /** 找回密码：凭校验过的验证码(emailOrMobile, code, uuid)重置密码 */
    public void resetPwd(PostInfo postInfo, Handler handler) {
        // Only emailOrMobile, codeType, code, uuid, pass, email, companyCode, companyName and
        // business are copied from PostInfo, and no session fields are added.
        post("/user/resetPwd", postInfoParams(postInfo, false), handler);
    }

    /** 意见反馈 */
    public void saveSuggestion(String feedback, String token, String uid, Handler handler) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("content", feedback);
        params.put("token", token);
        params.put("uid", uid);
        post("/feedback/saveSuggestion", params, handler);
    }

    /** 修改个人信息 */
    public void personalInfoEdit(PostInfo postInfo, Handler handler) {
        // Unlike the other PostInfo requests, this one adds the cached uid and token.
        post("/user/personalInfoEdit", postInfoParams(postInfo, true), handler);
    }

    /** 注册企业 */
    public void doRegister(PostInfo postInfo, Handler handler) {
        post("/user/doRegister", postInfoParams(postInfo, false), handler);
    }

    /** 行业列表，data为 编码->名称 */
    public void getIndustrList(Handler handler) {
        // An empty map yields a form body with no fields.
        post("/user/getIndustrList", new HashMap<String, String>(), handler);
    }

    /** 名片识别，data为JSON串 {字段:[值...]} */
    public void scanCard(String uid, String token, String imagePath, Handler handler) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("token", token);
        Map<String, String> files = new HashMap<String, String>();
        files.put("file", imagePath);
        // Uses a multipart body with the image under the field "file", and calls send directly
        // because post only builds form bodies.
        send(HostPath.getYopHost() + "/card/scanCard", HttpPost.multipartBody(params, files), handler);
    }

    private Map<String, String> bindParams(String target, String code, String uuid, String token, String uid, String pass) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("emailOrMobile", target);
        params.put("code", code);
        params.put("uuid", uuid);
        params.put("token", token);
        params.put("uid", uid);
        params.put("pass", pass);
        return params;
    }

    private Map<String, String> postInfoParams(PostInfo p, boolean withSession) {
        Map<String, String> params = new HashMap<String, String>();
        // With withSession set, uid and token come from the cached BaseRequest; a null value is
        // dropped later by formBody.
        if (withSession) {
            BaseRequest baseRequest = CacheUtils.getBaseRequest(MyApplication.getInstance());
            params.put("uid", baseRequest.Uid);
            params.put("token", baseRequest.Token);
        }
        params.put("emailOrMobile", p.emailOrMobile);
        params.put("codeType", p.codeType);
        params.put("code", p.code);
        params.put("uuid", p.uuid);
        params.put("pass", p.pass);
        params.put("email", p.email);
        params.put("companyCode", p.companyCode);
        params.put("companyName", p.companyName);
        params.put("business", p.business);
        return params;
    }

    /**
     * Every form endpoint goes through here, joining the host with a path that starts with a
     * slash.
     */
    private void post(String path, Map<String, String> params, Handler handler) {
        send(HostPath.getYopHost() + path, HttpPost.formBody(params), handler);
    }

    /**
     * Package-private so that Comm can send its own form or multipart bodies with the same Handler
     * reporting.
     */
    void send(String url, RequestBody body, final Handler handler) {
        LogUtils.showI("Request: " + url);
        okhttp3.Request request = new okhttp3.Request.Builder().url(url).post(body).build();
        // enqueue returns at once; the callbacks below run on an OkHttp worker thread, which is
        // why results go through the Handler.
        HttpPost.getInstance().getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // obj is the exception message, which may be null.
                handler.obtainMessage(Response.FAILURE, e.getMessage()).sendToTarget();
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try {
                    // A 2xx status with a body succeeds; any other status sends FAILURE with text
                    // such as "HTTP 500".
                    if (response.isSuccessful() && response.body() != null) {
                        handler.obtainMessage(Response.SUCCEED, response.body().string()).sendToTarget();
                    } else {
                        handler.obtainMessage(Response.FAILURE, "HTTP " + response.code()).sendToTarget();
                    }
                } catch (IOException e) {
                    // Reading the body can fail even after a 2xx status; that failure is also
                    // reported as FAILURE.
                    handler.obtainMessage(Response.FAILURE, e.getMessage()).sendToTarget();
                } finally {
                    // Closing in finally releases the connection on every branch, including after
                    // the body was read.
                    response.close();
                }
            }
        });
    }
}
