/*
 * Static getters and setters for runtime settings, each backed by a field of a single
 * YopRunntimePrefs_ object. Each accessor calls init first, so the object is created on first use
 * from MyApplication's instance and no setup call has to be made beforehand. A setter stores its
 * value with put and the matching no-argument method reads it back with get, so the values are
 * held there between calls rather than in this class.
 */
package com.rallato.app.custom.utils;

import com.rallato.app.MyApplication;
import com.rallato.app.preference.YopRunntimePrefs_;

/**
 * 运行时变量工具类
 */
public class YopRuntimeUtils {

	private static YopRunntimePrefs_ yopRunntimePrefs;

	/**
	 * Creates the preferences object only once; every later call finds it already set and returns
	 * at once.
	 */
	private static void init() {
		if(	yopRunntimePrefs == null){
			yopRunntimePrefs = new YopRunntimePrefs_(MyApplication.getInstance());
			
		}
	}

	public static void httpReqType(String value) {
		init();
		yopRunntimePrefs.httpReqType().put(value);
	}

	public static void pushChannel(int value) {
		init();
		yopRunntimePrefs.pushChannel().put(value);
	}

	public static void pushEvnDomain(String value) {
		init();
		yopRunntimePrefs.pushEvnDomain().put(value);
	}

	public static void uploadUrl(String value) {
		init();
		yopRunntimePrefs.uploadUrl().put(value);
	}
	
	public static void uploadLimit(String value) {
		init();
		yopRunntimePrefs.uploadLimit().put(value);
	}

	public static void chatTab(String value) {
		init();
		yopRunntimePrefs.chatTab().put(value);
	}

	public static void mainTab(String value) {
		init();
		yopRunntimePrefs.mainTab().put(value);
	}

	public static void qrLogin(boolean value) {
		init();
		yopRunntimePrefs.qrLogin().put(value);
	}

	public static void signAfterLogin(boolean value) {
		init();
		yopRunntimePrefs.signAfterLogin().put(value);
	}

	public static String httpReqType() {
		init();
		return yopRunntimePrefs.httpReqType().get();
	}

	public static int pushChannel() {
		init();
		return yopRunntimePrefs.pushChannel().get();
	}

	public static String pushEvnDomain() {
		init();
		return yopRunntimePrefs.pushEvnDomain().get();
	}

	public static String uploadUrl() {
		init();
		return yopRunntimePrefs.uploadUrl().get();
	}
	
	public static String uploadLimit() {
		init();
		return yopRunntimePrefs.uploadLimit().get();
	}

	public static String chatTab() {
		init();
		return yopRunntimePrefs.chatTab().get();
	}

	public static String mainTab() {
		init();
		return yopRunntimePrefs.mainTab().get();
	}

	public static boolean qrLogin() {
		init();
		return yopRunntimePrefs.qrLogin().get();
	}
	
	public static boolean signAfterLogin() {
		init();
		return yopRunntimePrefs.signAfterLogin().get();
	}

	public static void offResWebPath(String value) {
		init();
		yopRunntimePrefs.offResWebPath().put(value);
	}

	public static void offResImagePath(String value) {
		init();
		yopRunntimePrefs.offResImagePath().put(value);
	}

	public static String offResWebPath() {
		init();
		return yopRunntimePrefs.offResWebPath().get();
	}

	public static String offResImagePath() {
		init();
		return yopRunntimePrefs.offResImagePath().get();
	}

}
