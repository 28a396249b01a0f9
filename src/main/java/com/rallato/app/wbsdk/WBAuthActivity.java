/*
 * Runs a Weibo OAuth login on an otherwise blank screen and stores the resulting credentials in
 * WBLoginPrefs_. onCreate builds AuthInfo and an SsoHandler and starts authorize with
 * loginListener. When the Weibo client handles login, its answer comes back through
 * onActivityResult, which hands it to the SsoHandler so the listener fires. Every listener
 * callback finishes the activity, but only a parsed, non-empty token is saved and reported with
 * RESULT_SUCCEED.
 */
package com.rallato.app.wbsdk;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.rallato.app.R;
import com.rallato.app.activity.BaseActivityNoTitle;
import com.rallato.app.custom.utils.LogUtils;
import com.rallato.app.preference.WBLoginPrefs_;

public class WBAuthActivity extends BaseActivityNoTitle
{
    // 常量定义
    private static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
    private static final String REDIRECT_URL = "http://www.app.example";
    private static final String SCOPE = "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog," + "invitation_write";
    /**
     * Result code set only after the credentials are saved. On error or cancel the activity
     * finishes without setting a result.
     */
    public static final int RESULT_SUCCEED = 54;

    /** 微博 Web 授权类，提供登陆等功能 */
    private AuthInfo mAuthInfo;

    /** 注意：SsoHandler 仅当 SDK 支持 SSO 时有效 */
    private SsoHandler mSsoHandler;

    /** 封装了 "access_token"，"expires_in"，"refresh_token"，并提供了他们的管理功能 */
    private Oauth2AccessToken mAccessToken;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_blank);

        mAuthInfo = new AuthInfo(this, APP_KEY, REDIRECT_URL, "");

        // The handler keeps this activity and mAuthInfo. mSsoHandler must be set before any
        // onActivityResult arrives, or the null check there drops the callback.
        mSsoHandler = new SsoHandler(this, mAuthInfo);
        //使用SSO登录，如果手机安装了客户端则优先使用客户端模式进行登录
        mSsoHandler.authorize(loginListener);
    }

    private WeiboAuthListener loginListener = new WeiboAuthListener(){

        @Override
        public void onComplete(Bundle values)
        {
            WBAuthActivity.this.showToast("微博授权成功");
            LogUtils.showI("微博授权成功，返回：" + String.valueOf(mAccessToken));

            // These defaults are only placeholders; on any failure the method returns before they
            // are used.
            String openid = "";
            String access_token = "";
            long expires_in = 0;
            // If parsing throws or the token is invalid, nothing is saved and no result is set.
            try
            {
                mAccessToken = Oauth2AccessToken.parseAccessToken(values);
                if (TextUtils.isEmpty(mAccessToken.getToken()))
                {
                    throw new IllegalStateException("invalid token");
                }
                openid = mAccessToken.getUid();
                access_token = mAccessToken.getToken();
                // Absolute time in milliseconds, as already returned by getExpiresTime().
                expires_in = mAccessToken.getExpiresTime();
            }
            catch(Exception e)
            {
                WBAuthActivity.this.showToast("微博授权出错");
                finish();
                return;
            }
            // Prefs are written only when parsing succeeded and the token is valid.
            WBLoginPrefs_ wbLoginPrefs = new WBLoginPrefs_(WBAuthActivity.this);
            wbLoginPrefs.openid().put(openid);
            wbLoginPrefs.access_token().put(access_token);
            wbLoginPrefs.expires_in().put(expires_in);

            // 结束本界面
            setResult(RESULT_SUCCEED);
            finish();
        }

        @Override
        public void onWeiboException(WeiboException e)
        {
            WBAuthActivity.this.showToast("微博授权出错");
            finish();
        }

        @Override
        public void onCancel()
        {
            WBAuthActivity.this.showToast("微博授权取消");
            finish();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // SSO 授权回调
        // 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResults
        if (mSsoHandler != null) {
            // Without this forwarding, loginListener never hears the outcome of a client-based
            // login.
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}
