// Stand-in for the Weibo SDK 3.x AuthInfo: keeps the app key (no web authorization runs, so redirect URL and scope go unused).
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    private final String appKey;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }
}
