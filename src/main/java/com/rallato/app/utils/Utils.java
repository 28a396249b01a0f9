/*
 * Shares one ObjectMapper for reading and writing JSON. Each JSON helper catches any exception,
 * prints it and returns null, so callers must check for null. The rest are small helpers: the
 * app's version from the package manager, short toasts, file-server addresses built from HostPath,
 * and a Uid lookup in a member list.
 */
package com.rallato.app.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.widget.Toast;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.rallato.app.conf.option.HostPath;
import com.zaldara.epic.yixin.data.dto.model.Member;

import java.util.List;

/**
 * JSON读写、版本号、提示等通用方法
 */
public class Utils {
    /** 服务器可能返回客户端不认识的字段，解析时忽略 */
    private static final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /** 解析失败返回null */
    public static JsonNode readTree(String json) {
        try {
            return mapper.readTree(json);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 解析失败返回null */
    public static <T> T readValue(String json, Class<T> cls) {
        try {
            return mapper.readValue(json, cls);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 失败返回null */
    public static String writeValueAsString(Object value) {
        try {
            return mapper.writeValueAsString(value);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void showToastShort(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // A failed package lookup gives 0 here and an empty string in getVersionName, so neither
        // method throws on that failure.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flag 0 asks for the basic package info only; any failure is printed and turned into
            // null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 文件服务器地址 + path */
    public static String getURLFileServer(String path) {
        return HostPath.getFileProtocol() + "://" + HostPath.getFileHost() + ":" + HostPath.getFilePort() + path;
    }

    /** 用户头像(指定边长像素)地址 */
    public static String getAvataUrl(String userName, int size) {
        // Example: user a and size 48 give the file-server address followed by
        // /avatar?userName=a&size=48.
        return getURLFileServer("/avatar?userName=" + userName + "&size=" + size);
    }

    /** 列表中是否有该Uid的成员 */
    public static boolean listContains(List<Member> members, String uid) {
        if (members == null || uid == null) {
            return false;
        }
        for (Member member : members) {
            // Matching ignores case and skips null members; a null list or null uid returns false
            // before any scan.
            if (member != null && uid.equalsIgnoreCase(member.Uid)) {
                return true;
            }
        }
        return false;
    }
}
