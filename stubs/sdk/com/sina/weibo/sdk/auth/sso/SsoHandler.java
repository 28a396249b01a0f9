// Stand-in for the Weibo SDK 3.x SsoHandler, as on a device without the Weibo app: authorize() fails
// through the listener; an authorization result handed back to authorizeCallBack is still read.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {
    public static final int REQUEST_CODE_SSO_AUTH = 32973;
    private final AuthInfo authInfo;
    private WeiboAuthListener listener;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.authInfo = authInfo;
    }

    public void authorize(final WeiboAuthListener listener) {
        this.listener = listener;
        // Unlike the Weibo SDK, which falls back to web authorization when the client is missing,
        // this stub only reports an exception, posted to the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onWeiboException(new WeiboException("Weibo is not installed: app " + authInfo.getAppKey()
                        + " cannot be authorized"));
            }
        });
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SSO_AUTH || listener == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null || data.getExtras() == null) {
            listener.onCancel();
        } else if (data.getStringExtra("error") != null) {
            listener.onWeiboException(new WeiboException(data.getStringExtra("error")));
        } else {
            listener.onComplete(data.getExtras());
        }
    }
}
