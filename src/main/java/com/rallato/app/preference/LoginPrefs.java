package com.rallato.app.preference;

import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 *
 * <p>移动办公的常用登陆配置</p>
 *
 */
@SharedPref(SharedPref.Scope.UNIQUE)
public interface LoginPrefs {
	// 企业认证相关
	String uid();// 用户名

	String password();// 密码

	String userName();// 账号名称

	/**
	 * Reads 0 when unset, indistinguishable from a stored count of zero.
	 */
	int currentCompanyCount();// 当前企业个数

	String currentCompanyId();// 当前企业id

	String currentCompanyName();// 当前企业名称

	String currentNameSpace();// 当前命名空间

	// 记住密码和自动登陆相关
	boolean isAutoLogin();

	boolean isRemenberPwd();

	// 体验账号登陆使用
	String expUserName();

	String expPassword();

	//消息推送
	String JPushAlias();

	/**
	 * Reads false when unset.
	 */
	boolean sameAsLast();
}
