/*
 * Turns a File into a Uri other apps can open: a FileProvider content Uri on API 24 and above, and
 * a file Uri below that.
 */
package com.rallato.app.custom.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Android 7.0+ 通过FileProvider共享文件（authority: 包名.android7.fileprovider）
 */
public class FileProvider7 {

	public static Uri getUriForFile(Context context, File file) {
		if (Build.VERSION.SDK_INT >= 24) {
			// The authority must match a provider declared with this exact suffix, or FileProvider
			// throws.
			return FileProvider.getUriForFile(context, context.getPackageName() + ".android7.fileprovider", file);
		}
		return Uri.fromFile(file);
	}

	public static void setIntentDataAndType(Context context, Intent intent, String type, File file, boolean writeAble) {
		intent.setDataAndType(getUriForFile(context, file), type);
		if (Build.VERSION.SDK_INT >= 24) {
			// Grants are added only where a content Uri is used.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			if (writeAble) {
				intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			}
		}
	}
}
