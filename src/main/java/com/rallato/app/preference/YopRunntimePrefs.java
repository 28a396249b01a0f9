/*
 * Declares the runtime settings held in one preferences file: request scheme, upload address and
 * limit, two login flags, push channel and domain, two comma-separated tab lists and two offRes
 * paths, with defaults taken from the annotations.
 */
package com.rallato.app.preference;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(SharedPref.Scope.UNIQUE)
public interface YopRunntimePrefs {
    // 格式："http" | "https"
    @DefaultString("http")
    String httpReqType();

    // 上传url
    @DefaultString("")
    String uploadUrl();

    // 上传限值
    @DefaultString("-1")
    String uploadLimit();

    /** 是否推出登录成功后首先执行的动作 */
    @DefaultBoolean(false)
    boolean signAfterLogin();

    /**
     * 是否使用扫二维码的方式登录
     */
    @DefaultBoolean(false)
    boolean qrLogin();


    @DefaultInt(0)
    int pushChannel();

    @DefaultString("")
    String pushEvnDomain();

    /**
     * Five tab names joined by commas with no spaces.
     */
    @DefaultString("home,chat,contact,find,me")
    String mainTab();

    @DefaultString("dynamic,remind,sys,chat")
    String chatTab();

    /**
     * No default annotation here, so the reader falls back to an empty string.
     */
    String offResWebPath();

    String offResImagePath();
}
