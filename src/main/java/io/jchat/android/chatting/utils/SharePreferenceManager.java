package io.jchat.android.chatting.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 极光IM的偏好设置
 */
public class SharePreferenceManager {
    private static SharedPreferences sp;

    public static void init(Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static void put(String key, String value) {
        if (sp != null) {
            sp.edit().putString(key, value).apply();
        }
    }

    public static void setRegisterName(String userName) {
        put("register_name", userName);
    }

    public static void setRegistePass(String password) {
        put("register_pass", password);
    }

    public static void setCachedUsername(String userName) {
        put("cached_username", userName);
    }

    public static void setCachedAvatarPath(String path) {
        put("cached_avatar_path", path);
    }
}
