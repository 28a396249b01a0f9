/*
 * Shows a scanned login code. On confirmation it posts qrid with the cached uid and token to
 * /qrLogin/confirm on a background thread and handles the reply on the UI thread. The progress
 * dialog opened in btnQrLogin is closed in afterAuthorize on every outcome, because authorize
 * always calls it.
 */
package com.rallato.app.activity;

import android.text.TextUtils;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.rallato.app.R;
import com.rallato.app.conf.option.HostPath;
import com.rallato.app.custom.comm.okhttp.HttpPost;
import com.rallato.app.utils.CacheUtils;
import com.rallato.app.utils.Utils;
import com.zaldara.epic.yixin.data.dto.request.BaseRequest;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 扫码登录确认：显示扫描到的登录请求，确认后授权网页端登录
 * 返回码：9 授权成功；5 重新扫描
 */
@EActivity(R.layout.activity_capture_result)
public class CaptureResultActivity extends BaseActivity {
    public static final int RESULT_AUTHORIZED = 9;
    public static final int RESULT_RESCAN = 5;

    /**
     * Without the extra this stays null and shows as "登录码：null".
     */
    @Extra
    String result; // 扫描到的二维码内容（登录码）

    @ViewById
    TextView txtQrResult;

    @AfterViews
    void afterViews() {
        initTitle("扫码登录");
        txtQrResult.setText("登录码：" + result);
    }

    @Click
    void btnQrLogin() {
        showProgressDialog("请稍侯", "授权登录中…");
        authorize();
    }

    @Click
    void btnQrRescan() {
        setResult(RESULT_RESCAN);
        finish();
    }

    @Click
    void btnQrCancel() {
        // Finishes without setResult, so the caller receives RESULT_CANCELED.
        finish();
    }

    @Background
    void authorize() {
        // Stays null if building or sending the request throws, which afterAuthorize reports as a
        // network failure.
        String json = null;
        try {
            BaseRequest baseRequest = CacheUtils.getBaseRequest(this);
            HashMap<String, String> paramMaps = new HashMap<String, String>();
            paramMaps.put("qrid", result);
            paramMaps.put("uid", baseRequest.Uid);
            paramMaps.put("token", baseRequest.Token);
            json = HttpPost.getInstance().getResponseString(HostPath.getYopHost() + "/qrLogin/confirm", paramMaps);
        } catch (Exception e) {
            e.printStackTrace();
        }
        afterAuthorize(json);
    }

    @UiThread
    void afterAuthorize(String json) {
        dismissProgressDialog();
        // A null or empty reply gives the network-error toast.
        JsonNode rootNode = TextUtils.isEmpty(json) ? null : Utils.readTree(json);
        if (rootNode == null) {
            showToast("网络异常，授权登录失败");
        } else if (rootNode.path("succeed").asBoolean()) {
            setResult(RESULT_AUTHORIZED);
            finish();
        } else {
            showToast(rootNode.path("msg").asText("授权登录失败"));
        }
    }
}
