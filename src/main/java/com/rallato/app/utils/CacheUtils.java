/*
 * Keeps the login session in CachePrefs: init blanks the four session values before a new login,
 * and getBaseRequest copies whatever values are stored into a new BaseRequest.
 */
package com.rallato.app.utils;

import android.content.Context;

import com.rallato.app.preference.CachePrefs_;
import com.zaldara.epic.yixin.data.dto.request.BaseRequest;

/**
 * 登录会话缓存：MyApplication.putLoginResponse把Uid/Token/isAdmin/isExternalContactManager写入CachePrefs，
 * 每个请求的BaseRequest由此取得
 */
public class CacheUtils {

    /** 新登录之前清空上一次的会话 */
    public static void init(Context context) {
        // All four values become empty strings in one edit, so a getBaseRequest call before the
        // next login carries blanks rather than the previous user's values.
        new CachePrefs_(context).edit()
                .uid().put("")
                .token().put("")
                .isAdmin().put("")
                .isExternalContactManager().put("")
                .apply();
    }

    public static BaseRequest getBaseRequest(Context context) {
        // The prefs are read on every call and nothing is held in memory, so each request gets the
        // values put last.
        CachePrefs_ cachePrefs = new CachePrefs_(context);
        BaseRequest baseRequest = new BaseRequest();
        baseRequest.Uid = cachePrefs.uid().get();
        baseRequest.Token = cachePrefs.token().get();
        baseRequest.isAdmin = cachePrefs.isAdmin().get();
        baseRequest.isExternalContactManager = cachePrefs.isExternalContactManager().get();
        return baseRequest;
    }
}
