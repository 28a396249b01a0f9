/*
 * Sums and deletes files under the app's internal cache directory and, when external storage is
 * mounted, under the external one too. Both walks recurse through subdirectories. A null or
 * missing directory counts as zero bytes and is skipped by deletion.
 */
package com.rallato.app.custom.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * 应用缓存统计与清理（内部缓存目录和外部缓存目录）
 */
public class DataCleanManager {

	public static String getTotalCacheSize(Context context) {
		long size = getFolderSize(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			size += getFolderSize(context.getExternalCacheDir());
		}
		return getFormatSize(size);
	}

	public static void clearAllCache(Context context) {
		deleteDir(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			deleteDir(context.getExternalCacheDir());
		}
	}

	/** 删除目录内容（保留目录本身） */
	private static void deleteDir(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					deleteDir(child);
				}
				// Child directories are emptied first because File.delete fails on non-empty
				// directories; delete failures are ignored.
				child.delete();
			}
		}
	}

	private static long getFolderSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getFolderSize(child);
			}
		}
		return size;
	}

	private static String getFormatSize(double size) {
		String[] units = { "B", "KB", "MB", "GB" };
		int i = 0;
		while (size >= 1024 && i < units.length - 1) {
			size /= 1024;
			i++;
		}
		// For example, 1536 bytes divides once to 1.5 and prints "1.50KB", while 500 bytes stays
		// "500B" with no decimals. Units stop at GB however large the size.
		return new BigDecimal(size).setScale(i == 0 ? 0 : 2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[i];
	}
}
