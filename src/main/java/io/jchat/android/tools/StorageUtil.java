package io.jchat.android.tools;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 聊天临时文件的存储目录
 */
public class StorageUtil {
    private static File rootDir;

    /**
     * @param path 存储目录，为null时使用应用的外部文件目录（不可用时用内部目录）下的JChat
     */
    public static void init(Context context, String path) {
        if (path != null) {
            rootDir = new File(path);
        } else {
            File base = context.getExternalFilesDir(null);
            rootDir = new File(base != null ? base : context.getFilesDir(), "JChat");
        }
        rootDir.mkdirs();
    }

    /**
     * 根目录下的子目录，不存在时创建
     */
    public static File getDirectory(String name) {
        File root = rootDir != null ? rootDir : new File(Environment.getExternalStorageDirectory(), "JChat");
        File dir = new File(root, name);
        dir.mkdirs();
        return dir;
    }
}
