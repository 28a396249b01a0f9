package com.rallato.app.preference;

import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * <p>
 * 将登陆成功后最有效的数据保存到手机中
 * </p>
 */
@SharedPref(SharedPref.Scope.UNIQUE)
public interface QQLoginPrefs {
    /**
     * 获取到到有效验证的凭据(用户验证时使用)
     */
    String access_token();

    /**
     * 登录到，验证过期时间
     */
    long expires_in();

    /**
     * Token对应的ID唯一标识
     */
    String openid();
}
