/*
 * Wraps the Tencent QQ SDK to share a link to QQ chat or to Qzone, and to start QQ login. Each
 * constructor creates the SDK instance and replaces the shared static listener. That listener
 * holds a weak reference to the context and shows share results as toasts. Both share methods
 * first check that the QQ app is installed, then cast the stored context to BaseActivity, so the
 * context must be one.
 */
package com.rallato.app.ttopen;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.rallato.app.activity.BaseActivity;
import com.rallato.app.activity.LoginActivityV2;
import com.rallato.app.custom.utils.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * QQ 分享
 *
 */
public class TTUtils {

    private Tencent mTencent;
    private Context mContext;
    private static final String APP_ID = "YOUR_QQ_APP_ID";//QQ APPID
    /**
     * Static and shared across instances: every new TTUtils overwrites it, so share callbacks show
     * their toasts through the context of the most recently constructed instance.
     */
    public static BaseUiListener uiListener;
    private static final String DEFAULT_IMG_URL = "http://203.0.113.10/down.myapp.com/120.png";

    public TTUtils(Context context) {
        mContext = context;
        mTencent = Tencent.createInstance(APP_ID, mContext);
        uiListener = new BaseUiListener();
        // The weak reference lets the listener outlive the activity without keeping it in memory;
        // once the context is collected, result toasts are dropped.
        uiListener.mContextRef = new WeakReference<Context>(context);
    }

    public TTUtils(Context context, String openid, String access_token, long expires_in) {
        mContext = context;
        uiListener = new BaseUiListener();
        uiListener.mContextRef = new WeakReference<Context>(context);
        mTencent = Tencent.createInstance(APP_ID, mContext);
        // 设置OpenId 以及 access token 过期时间
        mTencent.setOpenId(openid);
        // The SDK setter takes the expiry as a string, so the long value is converted with
        // String.valueOf.
        mTencent.setAccessToken(access_token, String.valueOf(expires_in));
    }

    /**
     * 简单的分享
     */
    public void sendToQQ(String url, String title, String desc, String imgUrl) {
        if (isQQClientAvailable(mContext)) {
            final Bundle params = new Bundle();
            params.putInt("req_type", 1);
            params.putString("title", title);
            params.putString("summary", desc);
            params.putString("targetUrl", url);
            // A null or empty image URL falls back to the default image.
            params.putString("imageUrl", TextUtils.isEmpty(imgUrl) ? DEFAULT_IMG_URL : imgUrl);
            params.putString("appName", "有谱Work");
            mTencent.shareToQQ((BaseActivity) mContext, params, uiListener);
        } else {
            ((BaseActivity) mContext).showToast("您还未安装QQ");
        }
    }

    /**
     * 分享至空间
     */
    public void sendToQzone(String url, String title, String desc, String imgUrl) {
        if (isQQClientAvailable(mContext)) {
            final Bundle params = new Bundle();
            params.putString("title", title);
            params.putString("summary",  desc);
            params.putString("targetUrl",  url);
            // Qzone takes images as a list, which here always holds exactly one URL: the given one
            // or the default.
            ArrayList<String> imgUrlList = new ArrayList<String>();
            imgUrlList.add(TextUtils.isEmpty(imgUrl) ? DEFAULT_IMG_URL : imgUrl);
            params.putStringArrayList("imageUrl", imgUrlList);
            mTencent.shareToQzone((BaseActivity) mContext, params, uiListener);
        } else {
            ((BaseActivity) mContext).showToast("您还未安装QQ");
        }
    }

    /**
     * 判断是否安装了QQ
     */
    public static boolean isQQClientAvailable(Context ctx) {
        final PackageManager packageManager = ctx.getPackageManager();
        // The scan compares each installed package with the QQ client's exact package name, and
        // returns false when the list is null or has no match.
        List< PackageInfo > pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 分享结果
     */
    public static class BaseUiListener implements IUiListener {
        private WeakReference<Context> mContextRef;

        @Override
        public void onCancel() {
            showToast("分享取消");
        }

        @Override
        public void onComplete(Object response) {
            showToast("分享成功");
        }

        @Override
        public void onError(UiError e) {
            showToast("分享出错");
        }

        private void showToast(String msg) {
            // The reference is null until a constructor sets it, and get() returns null once the
            // context is collected; in either case the message is skipped, and otherwise the
            // context must be a BaseActivity.
            Context context = mContextRef == null ? null : mContextRef.get();
            if (context != null) {
                ((BaseActivity) context).showToast(msg);
            }
        }
    }

    private static final String scope = "all";

    public void login(LoginActivityV2 baseActivity, IUiListener loginListener) {
        LogUtils.showI("授权QQ登陆");
        // Login reports to the caller's listener rather than to the shared uiListener, and
        // requests the scope all.
        mTencent.login(baseActivity, scope, loginListener);
    }
}
