/*
 * Declares two ip/port pairs as string preferences with no declared default; DebugPrefs_ reads a
 * missing key as an empty string.
 */
package com.rallato.app.preference;

import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * <p>
 * 存储Debug的当前连接地址和当前存储的地址
 * </p>
 */
@SharedPref(SharedPref.Scope.UNIQUE)
public interface DebugPrefs {

	// 当前使用
	String ip();

	String port();

	// 实际打开
	String currentIp();

	String currentPort();
}
