package com.rallato.app.conf.option;

/** HTTP请求类型 */
public class HttpReqType {
	public static final int HTTP  = 1;	        // 使用http普通协议
	public static final int HTTPS_NO_CA = 2;	// 使用https协议, 但不验证证书有效性(适用于自签名证书)
	public static final int HTTPS_WITH_CA = 3;	// 使用https协议, 并需要验证证书(安装CA证书)
}
