/*
 * Wraps JPush alias registration and reading the JPush app key from the manifest. setAlias
 * registers the alias with JPush and saves it to LoginPrefs through JPushAlias only when the
 * callback reports code 0; any other code is only logged.
 */
package com.rallato.app.jpush;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.rallato.app.custom.utils.LogUtils;
import com.rallato.app.preference.LoginPrefs_;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.util.Set;

/**
 * 极光推送工具
 */
public class JPushUtil {

    /**
     * 设置推送别名，成功后记入 LoginPrefs.JPushAlias，同一用户再次登录时不再设置
     */
    public static void setAlias(final Context context, final String alias) {
        JPushInterface.setAlias(context.getApplicationContext(), alias, new TagAliasCallback() {
            @Override
            public void gotResult(int code, String resultAlias, Set<String> tags) {
                if (code == 0) {
                    // Saves the alias that was requested, not the resultAlias the callback
                    // reports.
                    new LoginPrefs_(context.getApplicationContext()).JPushAlias().put(alias);
                    LogUtils.showI("【JPush】设置别名成功：" + alias);
                } else {
                    LogUtils.showI("【JPush】设置别名失败，code：" + code);
                }
            }
        });
    }

    /**
     * 清单 meta-data JPUSH_APPKEY 中的 AppKey，没有时返回null
     */
    public static String getAppKey(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data, and getString gives null
            // when the key is missing.
            return ai.metaData == null ? null : ai.metaData.getString("JPUSH_APPKEY");
        } catch (PackageManager.NameNotFoundException e) {
            // Treated the same as a missing key.
            return null;
        }
    }
}
