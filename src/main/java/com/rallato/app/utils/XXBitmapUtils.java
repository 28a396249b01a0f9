/*
 * Bitmap loader that shows the default avatar drawable both while an image loads and when loading
 * fails.
 */
package com.rallato.app.utils;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

/**
 * 头像等图片加载；默认图为默认头像
 */
public class XXBitmapUtils extends BitmapUtils {

	public XXBitmapUtils(Context context) {
		super(context);
		configDefaultLoadingImage(com.rallato.app.R.drawable.ic_default_avata);
		configDefaultLoadFailedImage(com.rallato.app.R.drawable.ic_default_avata);
	}
}
