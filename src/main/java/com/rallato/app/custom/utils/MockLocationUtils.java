/*
 * Checks whether the device has a known location-spoofing app installed and whether the Xposed
 * framework is present. A lazily created singleton keeps the Context from its first call. The
 * package check walks the installed packages against a package-name-to-display-name map. That map
 * is read from the ACache entry "appBlackList", or, when that entry is missing or empty, built
 * from a default list that is then written back to the cache. Xposed is detected in two
 * independent ways: by loading its classes through the system class loader, or by scanning the
 * current call stack for its bridge class.
 */
package com.rallato.app.custom.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.HashMap;
import java.util.List;

import org.afinal.simplecache.ACache;

/**
 * 虚拟定位工具类
 */

public class MockLocationUtils {
    private static final String XPOSED_HELPERS = "de.robv.android.xposed.XposedHelpers";
    private static final String XPOSED_BRIDGE = "de.robv.android.xposed.XposedBridge";
    private static MockLocationUtils mInstance = null;
    private static Context mContext;
    /**
     * Only the first call stores its Context; later calls return the same instance and ignore
     * their argument, and the static field keeps that Context for as long as the class is loaded.
     */
    public static MockLocationUtils getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MockLocationUtils();
            mContext = context;
        }
        return mInstance;
    }

    /**
     * 根据默认列表检测是否安装着虚拟定位软件
     */
    public String getInstalledMockLocationPkgName(HashMap<String, String> checkAppMap) {
        String pkgName = null;
        // Walks every installed package in the order PackageManager returns them and stops at the
        // first match.
        List<PackageInfo> pinfo = mContext.getPackageManager().getInstalledPackages(0);
        for (PackageInfo pkgInfo : pinfo) {
            // A package counts as listed only when its key maps to a non-null value, since get()
            // returns null for a missing key and for a null value alike.
            if (null == checkAppMap.get(pkgInfo.packageName)) {
                continue;
            } else {
                //包名含Xposed的不算
                if (!pkgInfo.packageName.contains("Xposed")) {
                    // A listed name containing "Xposed" (case-sensitive) still ends the loop but
                    // is not recorded, so the result stays null even if a later package would
                    // match; the default entry de.robv.android.xposed.installer has a lowercase
                    // "xposed" and so is returned.
                    pkgName = pkgInfo.packageName;
                }
                break;
            }
        }
        // Null when no installed package is listed.
        return pkgName;
    }

    /**
     * 获取虚拟定位应用名
     *
     * @param pkgName 包名
     */
    public String getMockLocationAppName(String pkgName) {
        // Reads the cached or default map, so an unlisted package gives null; the first call with
        // no cache also writes the default map to the cache.
        return getDefaultCheckAppMap().get(pkgName);
    }

    /**
     * 默认需要检测的app列表
     */
    public HashMap<String, String> getDefaultCheckAppMap() {
        // Whatever object is cached under "appBlackList" is cast to a String-to-String map without
        // a type check.
        HashMap<String, String> cacheMap = (HashMap<String, String>) ACache.get(mContext).getAsObject("appBlackList");
        // An empty cached map is treated like no cache and falls through to the defaults.
        if (cacheMap != null && cacheMap.size() > 0) {
            LogUtils.showI("获取到本地缓存appBlackList");
            LogUtils.showMap(cacheMap);
            return cacheMap;
        } else {
            // Keys are package names matched exactly against installed packages; values are the
            // display names returned by getMockLocationAppName.
            HashMap<String, String> defaultMap = new HashMap<>();
            defaultMap.put("com.lerist.fakelocation", "Fake-location");
            defaultMap.put("top.a1024bytes.mockloc.ca.pro", "天下任我行");
            defaultMap.put("com.qgwapp.shadowside", "天下任我行免ROOT版");
            defaultMap.put("net.superal", "超级神行者");
            defaultMap.put("net.anylocation", "神行者");
            defaultMap.put("com.deniu.daniu", "Daniu大牛");
            defaultMap.put("com.deniu.multi", "大牛助手");
            defaultMap.put("com.txy.anywhere", "天下游");
            defaultMap.put("de.robv.android.xposed.installer", "Xposed");
            defaultMap.put("github.tornaco.xposedmoduletest", "github.tornaco.xposedmoduletest");
            defaultMap.put("co.mic", "位移空间");
            defaultMap.put("com.kr101.checkin", "钉钉打卡精灵");
            defaultMap.put("com.felix.dingmock", "钉钉定位精灵");
            defaultMap.put("com.enqualcomm.kids.cyp", "西瓜皮");
            defaultMap.put("io.xudwoftencentmm", "虚拟定位精灵");
            defaultMap.put("com.zczm.lee", "打卡签到神器");
            defaultMap.put("com.xiaoya.xndw", "小丫虚拟定位精灵");

            LogUtils.showI("获取到默认appBlackList");
            LogUtils.showMap(defaultMap);
            // Caching the defaults makes later calls take the cached branch, so any non-empty map
            // stored under this key later replaces this list completely.
            ACache.get(mContext).put("appBlackList", defaultMap);
            return defaultMap;
        }

    }

    /**
     * 是否安装Xposed
     */
    public boolean isXposedExists() {
        // Starts true, so a class that loads but cannot be instantiated still counts as Xposed
        // being present.
        boolean isHooked = true;
        try {
            // Only ClassNotFoundException means absent; other exception types thrown by loadClass
            // or newInstance are not caught here and reach the caller.
            ClassLoader.getSystemClassLoader().loadClass(XPOSED_HELPERS).newInstance();
        } catch (InstantiationException e1) {
            e1.printStackTrace();
            // The helper class exists but cannot be instantiated: reported as present without
            // checking the bridge class.
            return isHooked;
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
            return isHooked;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            // Without the helper class the bridge class is not checked and the answer is false.
            return false;
        }
        try {
            // Reached only after the helper class was instantiated, so from here the result
            // depends on the bridge class alone.
            ClassLoader.getSystemClassLoader().loadClass(XPOSED_BRIDGE).newInstance();
        } catch (InstantiationException e1) {
            e1.printStackTrace();
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            isHooked = false;
        }
        return isHooked;
    }

    /**
     * 手机是否被Xposed hook
     */
    public boolean isXposedExistByThrow() {
        try {
            // The exception is thrown and caught only to capture the current call stack; its
            // message plays no part.
            throw new Exception("gg");
        } catch (Exception e) {
            for (StackTraceElement stackTraceElement : e.getStackTrace()) {
                // True if any frame on the stack that called this method has a class name
                // containing the bridge class name.
                if (stackTraceElement.getClassName().contains(XPOSED_BRIDGE)) {
                    return true;
                }
            }
            return false;
        }
    }
}
