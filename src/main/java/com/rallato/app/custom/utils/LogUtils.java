/*
 * Writes info and debug messages through android.util.Log, under a fixed default tag or a given
 * one, and logs each entry of a map.
 */
package com.rallato.app.custom.utils;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LogUtils {

	/**
	 * Each switch below selects on one of these constants, so the branch it takes never changes at
	 * run time.
	 */
	public class LogSwitch {
		public static final int OFF = 0;
		public static final int ON = 1;
	}

	public class LogOutSwitch {
		public static final int OFF = 0;
		public static final int ON = 1;
	}

	public class LogOutEncrypt {
		public static final int OFF = 0;
		public static final int ON = 1;
	}

	private static final String DEFAULT_TAG = "有谱Work";

	/**
	 * 打印默认Log日志
	 * @param logMsg
	 */
	public static void showI(String logMsg) {
		// Empty or null messages are dropped here, while the two-argument form passes them on
		// unchecked.
		if (!TextUtils.isEmpty(logMsg)) {
			showI(DEFAULT_TAG, logMsg);
		}
	}

	public static void showD(String logMsg) {
		if (!TextUtils.isEmpty(logMsg)) {
			showD(DEFAULT_TAG, logMsg);
		}
	}

	/**
	 * 打印自定义TAG的Log日志
	 * @param TAG
	 * @param logMsg
	 */
	public static void showI(String TAG, String logMsg) {
		// 日志开关固定为打开
		switch (LogSwitch.ON) {
			// Only this branch is taken, so every info message goes to Log.i.
			case LogSwitch.ON:
				Log.i(TAG, logMsg);
				// 日志输出开关固定为关闭
				switch (LogOutSwitch.OFF) {
					case LogOutSwitch.ON:
						try {
							// 加密输出开关固定为关闭
							switch (LogOutEncrypt.OFF) {
								case LogOutEncrypt.ON:
									// 通过反射调用CrashUtil保存日志
									ReflectiveInvoker.callMethod("com.rallato.crashutil.CrashUtil", "saveCrashLog", new Object[] { AES.Encrypt(logMsg, new MD5(DEFAULT_TAG).mac16()) });
									break;

								default:
									ReflectiveInvoker.callMethod("com.rallato.crashutil.CrashUtil", "saveCrashLog", new Object[] { logMsg });
									break;
							}
						} catch (Exception e) {
						}
						break;

					default:
						break;
				}
				break;

			default:
				break;
		}
	}

	/**
	 * 打印自定义TAG的Log日志
	 * @param TAG
	 * @param logMsg
	 */
	public static void showD(String TAG, String logMsg) {
		// 日志开关固定为打开
		switch (LogSwitch.ON) {
			case LogSwitch.ON:
				Log.d(TAG, logMsg);
				break;

			default:
				break;
		}
	}

	/**
	 * 逐项打印Map中的键值
	 * @param map
	 */
	public static void showMap(HashMap map) {

		if (map != null) {
			Iterator<Map.Entry> iter = map.entrySet().iterator();
			while (iter.hasNext()) {
				@SuppressWarnings("rawtypes")
				Map.Entry entry = (Map.Entry) iter.next();
				// Each entry becomes one "key:value" line at info level under the default tag,
				// with keys and values in their toString form.
				showI(entry.getKey() + ":" + entry.getValue());
			}
		} else {
			showI("map为null");
		}

	}
}
