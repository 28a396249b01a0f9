/*
 * Declares the launch-state preference keys and their defaults, kept in a single preferences file
 * for the app. Each method name becomes a key in the LaunchPrefs file, which LaunchPrefs_ reads
 * and writes.
 */
package com.rallato.app.frame;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * 启动与离线资源包状态
 */
@SharedPref(SharedPref.Scope.UNIQUE)
public interface LaunchPrefs {

	/** 下次启动时是否用www_tmp替换www（未写入即首次运行） */
	@DefaultBoolean(false)
	boolean updateFlag();

	/** 上次运行的应用versionCode */
	@DefaultInt(0)
	int versionCode();

	@DefaultBoolean(false)
	boolean showGuide();

	@DefaultBoolean(false)
	boolean isNewVersion();

	@DefaultBoolean(false)
	boolean launchFromLogo();

	/** 个人首页文件版本 */
	@DefaultString("")
	String indexVersion();

	/** www资源包版本 */
	@DefaultString("")
	String resVersion();
}
