/*
 * Integer codes that LaunchConf.LAUNCH_MODE holds and that HostPath switches on.
 */
package com.rallato.app.conf.option;

/** 启动模式 */
public class LaunchMode {
	public static final int DEBUG      = 0;     // 调试用
	public static final int RELEASE    = 1;     // 正式用
	public static final int EXPERIENCE = 2;     // 体验用
}
