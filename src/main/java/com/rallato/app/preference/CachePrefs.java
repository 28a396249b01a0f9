/*
 * Declares five string preferences for the current login session, each read as an empty string in
 * CachePrefs_ when missing.
 */
package com.rallato.app.preference;

import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * 缓存配置类
 * <p>主要存储经常更改的登陆信息</p>
 */
@SharedPref(SharedPref.Scope.UNIQUE)
public interface CachePrefs {

	String uid();

	String userName();

	String token();

	String isAdmin();

	String isExternalContactManager();

}
