/*
 * Integer flags for whether IM is used, matching LaunchConf.IM_ENABLE.
 */
package com.rallato.app.conf.option;

/** IM启用标志 */
public class ImEnable {
	public static final int NO  = 0;    // 不使用IM
	public static final int YES = 1;    // 使用IM
}
