package io.jchat.android.chatting.utils;

import java.io.File;

import io.jchat.android.tools.StorageUtil;

/**
 * 聊天文件路径
 */
public class FileHelper {

    /**
     * 用户头像的缓存路径
     */
    public static String getUserAvatarPath(String userName) {
        return new File(StorageUtil.getDirectory("avatar"), userName + ".png").getAbsolutePath();
    }
}
