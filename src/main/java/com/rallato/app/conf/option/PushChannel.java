/*
 * Integer codes for LaunchConf.PUSH_CHANNEL, where 0 means no IM channel.
 */
package com.rallato.app.conf.option;

/** IM推送渠道 */
public class PushChannel {
	public static final int NULL    = 0;    // 不使用IM
	public static final int RONG_IM = 1;    // 使用融云IM
	public static final int JPUSH_IM = 2;   // 使用极光IM
}
