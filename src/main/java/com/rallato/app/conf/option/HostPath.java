/*
 * Builds server addresses by joining a scheme, host, port and path, picking the constant for the
 * current LaunchConf.LAUNCH_MODE from the nested constant classes on each call. The scheme and
 * default ports follow YopRuntimeUtils.httpReqType(). In debug mode the base request IP and port
 * can instead come from DebugPrefs_, which is created lazily and kept in a static field. Nothing
 * else is cached, so changing LAUNCH_MODE takes effect on the next call.
 */
package com.rallato.app.conf.option;

import android.content.Context;

import com.rallato.app.MyApplication;
import com.rallato.app.conf.LaunchConf;
import com.rallato.app.custom.utils.YopRuntimeUtils;
import com.rallato.app.preference.DebugPrefs_;

/** Host地址动态设定 */
public class HostPath {
	public class Protocol {
		static final String HTTP  = "http://";
		static final String HTTPS = "https://";
	}
	/**
	 * Turns the httpReqType() text into a URL scheme prefix, and any value other than "http" or
	 * "https" leaves the result null.
	 */
	public static String getProtocol() {
		String result = null;
		switch (YopRuntimeUtils.httpReqType()) {
		case "http":
			result = Protocol.HTTP;
			break;
		case "https":
			result = Protocol.HTTPS;
			break;
		}
		return result;
	}

	public class Host {
		static final String	DEBUG = "test.server.example";
		static final String	EXPERIENCE = "trial.server.example";
		static final String	RELEASE = "www.server.example";
	}
	/** 获取"应用服务器"主机名称(含url协议) */
	public static String getHost() {
		String result = null;
		switch (LaunchConf.LAUNCH_MODE) {
		case LaunchMode.DEBUG:
			result = getProtocol() + Host.DEBUG;
			break;
		case LaunchMode.EXPERIENCE:
			result = getProtocol() + Host.EXPERIENCE;
			break;
		case LaunchMode.RELEASE:
			result = getProtocol() + Host.RELEASE;
			break;
		}
		return result;
	}

	public class CustomerId {
		static final String	DEBUG = "3";
		static final String	RELEASE = "3";
	}
	/** 获取"应用服务器"用户ID */
	public static String getCustomerId() {
		String result = null;
		// Experience mode shares the release customer ID.
		switch (LaunchConf.LAUNCH_MODE) {
		case LaunchMode.DEBUG:
			result = CustomerId.DEBUG;
			break;
		case LaunchMode.EXPERIENCE:
			result = CustomerId.RELEASE;
			break;
		case LaunchMode.RELEASE:
			result = CustomerId.RELEASE;
			break;
		}
		return result;
	}

	public class GopushHost {
		static final String	DEBUG = "test.server.example";
		static final String	EXPERIENCE = "trial.server.example";
		static final String	RELEASE = "www.server.example";
	}
	public static String getGopushHost() {
		String result = null;
		// Returns a bare host name with no scheme, unlike getHost().
		switch (LaunchConf.LAUNCH_MODE) {
		case LaunchMode.DEBUG:
			result = GopushHost.DEBUG;
			break;
		case LaunchMode.EXPERIENCE:
			result = GopushHost.EXPERIENCE;
			break;
		case LaunchMode.RELEASE:
			result = GopushHost.RELEASE;
			break;
		}
		return result;
	}

	public class GopushPort {
		static final int DEBUG = 8090;
		static final int RELEASE = 8090;
	}
	public static int getGopushPort() {
		int result = -1;
		// A result of -1 means LAUNCH_MODE matched none of the three modes, and experience mode
		// falls through to the release port.
		switch (LaunchConf.LAUNCH_MODE) {
		case LaunchMode.DEBUG:
			result = GopushPort.DEBUG;
			break;
		case LaunchMode.EXPERIENCE:
		case LaunchMode.RELEASE:
			result = GopushPort.RELEASE;
			break;
		}
		return result;
	}

	public class AppmsgsrvProtocol {
		static final String DEBUG = "http";
		static final String RELEASE = "http";
	}
	public static String getAppmsgsrvProtocol() {
		String result = null;
		// Returns a scheme name without "://", which callers must add themselves.
		switch (LaunchConf.LAUNCH_MODE) {
		case LaunchMode.DEBUG:
			result = AppmsgsrvProtocol.DEBUG;
			break;
		case LaunchMode.EXPERIENCE:
		case LaunchMode.RELEASE:
			result = AppmsgsrvProtocol.RELEASE;
			break;
		}
		return result;
	}

	public class AppmsgsrvHost8094 {
		static final String DEBUG = "test.server.example";
		static final String EXPERIENCE = "trial.server.example";
		static final String RELEASE = "www.server.example";
	}
	public static String getAppmsgsrvHost8094() {
		String result = null;
		switch (LaunchConf.LAUNCH_MODE) {
		case LaunchMode.DEBUG:
			result = AppmsgsrvHost8094.DEBUG;
			break;
		case LaunchMode.EXPERIENCE:
			result = AppmsgsrvHost8094.EXPERIENCE;
			break;
		case LaunchMode.RELEASE:
			result = AppmsgsrvHost8094.RELEASE;
			break;
		}
		return result;
	}

	public class AppmsgsrvPort8094 {
		static final int DEBUG = 8094;
		static final int RELEASE = 8094;
	}
	public static int getAppmsgsrvPort8094() {
		int result = -1;
		// The port is 8094 in every mode, while the matching host varies per mode.
		switch (LaunchConf.LAUNCH_MODE) {
		case LaunchMode.DEBUG:
			result = AppmsgsrvPort8094.DEBUG;
			break;
		case LaunchMode.EXPERIENCE:
		case LaunchMode.RELEASE:
			result = AppmsgsrvPort8094.RELEASE;
			break;
		}
		return result;
	}

	public class AppmsgsrvHost8093 {
		static final String DEBUG = "test.server.example";
		static final String EXPERIENCE = "trial.server.example";
		static final String RELEASE = "www.server.example";
	}
	public static String getAppmsgsrvHost8093() {
		String result = null;
		switch (LaunchConf.LAUNCH_MODE) {
		case LaunchMode.DEBUG:
			result = AppmsgsrvHost8093.DEBUG;
			break;
		case LaunchMode.EXPERIENCE:
			result = AppmsgsrvHost8093.EXPERIENCE;
			break;
		case LaunchMode.RELEASE:
			result = AppmsgsrvHost8093.RELEASE;
			break;
		}
		return result;
	}

	public class AppmsgsrvPort8093 {
		static final int DEBUG = 8093;
		static final int RELEASE = 8093;
	}
	public static int getAppmsgsrvPort8093() {
		int result = -1;
		// The port is 8093 in every mode, and a result of -1 comes only from an unknown mode.
		switch (LaunchConf.LAUNCH_MODE) {
		case LaunchMode.DEBUG:
			result = AppmsgsrvPort8093.DEBUG;
			break;
		case LaunchMode.EXPERIENCE:
		case LaunchMode.RELEASE:
			result = AppmsgsrvPort8093.RELEASE;
			break;
		}
		return result;
	}

	public class FileProtocol {
		static final String DEBUG = "http";
		static final String RELEASE = "http";
	}
	public static String getFileProtocol() {
		String result = null;
		switch (LaunchConf.LAUNCH_MODE) {
		case LaunchMode.DEBUG:
			result = FileProtocol.DEBUG;
			break;
		case LaunchMode.EXPERIENCE:
		case LaunchMode.RELEASE:
			result = FileProtocol.RELEASE;
			break;
		}
		return result;
	}

	public class FileHost {
		static final String DEBUG = "test.server.example";
		static final String RELEASE = "www.server.example";
	}
	public static String getFileHost() {
		String result = null;
		// FileHost has no experience constant, so experience mode uses the release host.
		switch (LaunchConf.LAUNCH_MODE) {
		case LaunchMode.DEBUG:
			result = FileHost.DEBUG;
			break;
		case LaunchMode.EXPERIENCE:
		case LaunchMode.RELEASE:
			result = FileHost.RELEASE;
			break;
		}
		return result;
	}

	public class FilePort {
		static final int DEBUG = 9333;
		static final int RELEASE = 9333;
	}
	public static int getFilePort() {
		int result = -1;
		switch (LaunchConf.LAUNCH_MODE) {
		case LaunchMode.DEBUG:
			result = FilePort.DEBUG;
			break;
		case LaunchMode.EXPERIENCE:
		case LaunchMode.RELEASE:
			result = FilePort.RELEASE;
			break;
		}
		return result;
	}

	/** 获取"应用服务器"地址 */
	public static String getAppHost() {
		String result = null;
		switch (LaunchConf.LAUNCH_MODE) {
		case LaunchMode.DEBUG:
			result = getHost() + ":" + getAppPort() + "/app/client/device";
			break;
		case LaunchMode.EXPERIENCE:
		case LaunchMode.RELEASE:
			result = getHost() + ":" + getAppPort() + "/app/client/device";
			break;
		}
		return result;
	}

	/** 获取"应用服务器"端口号 */
	public static String getAppPort() {
		String result = null;
		// The port follows the scheme's default, "80" for "http" and "443" for "https", and is
		// null for any other value, the same in every mode.
		switch (LaunchConf.LAUNCH_MODE) {
		case LaunchMode.DEBUG:
			switch (YopRuntimeUtils.httpReqType()) {
			case "http":
				result = "80";
				break;
			case "https":
				result = "443";
				break;
			}
			break;
		case LaunchMode.EXPERIENCE:
		case LaunchMode.RELEASE:
			switch (YopRuntimeUtils.httpReqType()) {
			case "http":
				result = "80";
				break;
			case "https":
				result = "443";
				break;
			}
			break;
		}
		return result;
	}

	/** 获取服务器地址 */
	public static String getYopHost() {
		String result = null;
		switch (LaunchConf.LAUNCH_MODE) {
		case LaunchMode.DEBUG:
			result = getProtocol() + getBaseRequestServerIp()  + ":" + getBaseRequestYopPort() + "/svc/phone";
			break;
		case LaunchMode.EXPERIENCE:
		case LaunchMode.RELEASE:
			result = getHost() + ":" + getYopPort() + "/svc/phone";

			break;
		}
		return result;
	}
	/** 获取服务器端口号 */
	public static String getYopPort() {
		// Uses the same scheme-to-port mapping as getAppPort().
		String result = null;
		switch (LaunchConf.LAUNCH_MODE) {
		case LaunchMode.DEBUG:
			switch (YopRuntimeUtils.httpReqType()) {
			case "http":
				result = "80";
				break;
			case "https":
				result = "443";
				break;
			}
			break;
		case LaunchMode.EXPERIENCE:
		case LaunchMode.RELEASE:
			switch (YopRuntimeUtils.httpReqType()) {
			case "http":
				result = "80";
				break;
			case "https":
				result = "443";
				break;
			}
			break;
		}
		return result;
	}
	/**
	 * Created by initDebugPrefs and read only in the debug-mode branches below.
	 */
	private static DebugPrefs_ debugPrefs;
	public static void initDebugPrefs (Context mContext) {
		// Only the first call creates the prefs object, so later calls with a different context
		// keep the first instance.
		if (debugPrefs == null) {
			debugPrefs = new DebugPrefs_(mContext);
		}
	}
	/** 获取服务器IP地址 */
	public static String getBaseRequestServerIp() {
		String result = null;
		switch (LaunchConf.LAUNCH_MODE) {
		case LaunchMode.DEBUG:
			// This must run before debugPrefs is read, and it uses the application instance as the
			// context.
			initDebugPrefs(MyApplication.getInstance());
			// A null or empty saved IP falls back to the host from getHost() with its scheme
			// removed.
			if (debugPrefs.currentIp().get() == null || "".equals(debugPrefs.currentIp().get())) {
				result = getHost().subSequence(getHost().indexOf("//") + 2,getHost().length()).toString();
			} else {
				result = debugPrefs.currentIp().get();
			}
			break;
		case LaunchMode.EXPERIENCE:
		case LaunchMode.RELEASE:
			result = getHost().subSequence(getHost().indexOf("//") + 2,getHost().length()).toString();
			break;
		}
		return result;
	}
	/** 获取服务器端口 */
	public static String getBaseRequestYopPort() {
		String result = null;
		switch (LaunchConf.LAUNCH_MODE) {
		case LaunchMode.DEBUG:
			initDebugPrefs(MyApplication.getInstance());
			// getYopPort() is used when the saved IP is null or the saved port is empty. Otherwise
			// the saved port string is returned as it is.
			if (debugPrefs.currentIp().get() == null || "".equals(debugPrefs.currentPort().get())) {
				result = getYopPort();
			} else {
				result = debugPrefs.currentPort().get();
			}
			break;
		case LaunchMode.EXPERIENCE:
		case LaunchMode.RELEASE:
			result = getYopPort();
			break;
		}
		return result;
	}

    /** 获取服务器端口 */
	public static String getBaseRequestAppPort() {
		String result = null;
		// Every known mode returns getAppPort(), and debug prefs are not consulted here.
		switch (LaunchConf.LAUNCH_MODE) {
			case LaunchMode.DEBUG:
				result = getAppPort();
				break;
			case LaunchMode.EXPERIENCE:
			case LaunchMode.RELEASE:
				result = getAppPort();
				break;
		}
		return result;
	}


}
