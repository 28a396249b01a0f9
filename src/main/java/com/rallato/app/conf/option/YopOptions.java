package com.rallato.app.conf.option;

import com.rallato.app.frame.YopUtils;

/** 各选项设定 */
public class YopOptions {
	/** SDcard文件缓存的根目录 */
	public final static String SDCARD_ROOT_DIR	= "/AppData";
	/** URL匹配后缀(所有类型:"") */
	public final static String[] MATCH_SUFFIXS = new String[]{ ".png", ".js", ".css" };
	/** URL匹配域名 */
	public final static String MATCH_DOMAIN = HostPath.getHost();
	/** MATCH_SUFFIXS & MATCH_DOMAIN 一并匹配的非终止条件(所有类型:"") */
	public final static String MATCH_DOMAIN_INDEX = "";
	/** 缓存资源路径 */
	public final static String CACHE_PATH = YopUtils.getPrivetDir("h5cache") + "/files";

}
