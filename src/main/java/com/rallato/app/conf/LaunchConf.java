/*
 * Holds the client's global launch settings as static fields that the rest of the app reads
 * directly, most of them mutable at runtime. LAUNCH_MODE starts at the release value. The two
 * static methods switch it between experience and release mode. HostPath rereads LAUNCH_MODE on
 * every call, so a switch changes every server address built afterwards. GESTURE_VALID is computed
 * once from OOUtils.im() when the class initializes, not on each read.
 */
package com.rallato.app.conf;

import com.rallato.app.conf.option.ImEnable;
import com.rallato.app.conf.option.LaunchMode;
import com.rallato.app.conf.option.PushChannel;
import com.rallato.app.custom.utils.OOUtils;

/**
 * 客户端设置
 */
public class LaunchConf {
    /** 启动模式》体验模式/正式模式 */
    public static final int LAUNCH_MODE_REAL = LaunchMode.RELEASE;
    /** 日志开关 */
    public static final int LOG_SWITCH = 1;
    /** 日志-接口&匿名处理 */
    public static final int LOG_OUT_SWITCH = 0;
    /** 日志-匿名处理 */
    public static final int LOG_OUT_ENCRYPT = 0;

    /** 启动模式(0:调试用, 1:正式用, 2:体验用) */
    public static int LAUNCH_MODE = LAUNCH_MODE_REAL;
    /** 客户端体验入口/退出(0:退出, 1:进入) */
    public static int ENTER_EXIT_MODE = 0;
    /** 角标显示(0:隐藏, 1:显示) */
    public static int BADGE_ENABLE = 1;
    /** 使用手势开关(true/false) */
    public static boolean GESTURE_VALID = OOUtils.im();
    /** IM推送渠道(0:不使用IM，1:使用融云IM, 2:使用极光IM) */
    public static int PUSH_CHANNEL = PushChannel.NULL;
    /** 融云令牌分布式服务的公司域名 */
    public static String PUSH_ENV_DOMAIN = null;
    /** IM启用标志(0:不使用, 1:使用) */
    public static int IM_ENABLE = ImEnable.YES;

    /** 上传URL */
    public static String UPLOAD_URL = null;
    /** 每次上传的最大文件数量,负数或者0表示没有限制 **/
    public static String UPLOAD_LIMIT = "-1";
    /** HTTP请求类型(http/https) */
    public static String HTTP_REQ_TYPE = "http";
    /** 聊天页签 */
    public static String CHAT_TAB = "dynamic,remind,sys,chat";
    /** 启动页签 */
    public static String MAIN_TAB = "home,chat,contact,find,me";
    /** 二维码登录开关 */
    public static boolean QR_LOGIN = false;
    /** 已登录签到 */
    public static boolean SIGN_AFTER_LOGIN = false;

    /** 切换为体验模式 */
    public static void setExperience() {
        // Only LAUNCH_MODE changes; ENTER_EXIT_MODE and the other fields are left as they are.
        LAUNCH_MODE = LaunchMode.EXPERIENCE;
    }

    /** 切换为正式模式 */
    public static void exitExperience() {
        // Restores the same release value that LAUNCH_MODE_REAL holds, so any later HostPath
        // lookup uses the release hosts again.
        LAUNCH_MODE = LaunchMode.RELEASE;
    }

}
