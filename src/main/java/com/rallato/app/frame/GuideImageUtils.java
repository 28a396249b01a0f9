/*
 * Loads the guide images from the guide folder under the offline resource path on a background
 * thread. Files are decoded in sorted order, and any that fail to decode are skipped. The finished
 * list replaces imgs in a single assignment and loadComplete is set afterwards, so readers should
 * wait for loadComplete before using imgs.
 */
package com.rallato.app.frame;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.rallato.app.custom.utils.LogUtils;
import com.rallato.app.custom.utils.YopRuntimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 向导页图片：从离线资源包的 guide 目录按文件名顺序加载
 */
public class GuideImageUtils {

	public static List<Bitmap> imgs = new ArrayList<Bitmap>();

	public static volatile boolean loadComplete = false;

	public static void loadGuideImage() {
		// Reset before the thread starts, so a caller checking right after this call does not see
		// an earlier load as finished.
		loadComplete = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<Bitmap> list = new ArrayList<Bitmap>();
				// listFiles returns null when the folder is missing or unreadable; imgs then
				// becomes an empty list.
				File[] files = new File(YopRuntimeUtils.offResWebPath(), "guide").listFiles();
				if (files != null) {
					// Files are sorted by path as text, so 10.png comes before 2.png.
					Arrays.sort(files);
					for (File file : files) {
						Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
						if (bmp != null) {
							list.add(bmp);
						}
					}
				}
				imgs = list;
				LogUtils.showI("向导图片加载完成：" + list.size());
				loadComplete = true;
			}
		}).start();
	}
}
