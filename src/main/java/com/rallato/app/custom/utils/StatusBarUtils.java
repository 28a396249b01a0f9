/*
 * Static helpers that change an activity window's status bar; each does nothing below the API
 * level it needs.
 */
package com.rallato.app.custom.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏颜色与亮色模式
 */
public class StatusBarUtils {

	/**
	 * 设置状态栏为亮色模式（深色文字）
	 * @return 3表示已设置(Android 6.0+)，0表示不支持
	 */
	public static int StatusBarLightMode(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			View decorView = activity.getWindow().getDecorView();
			// ORs the flag into the current flags so the other system UI flags stay set.
			decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			return 3;
		}
		return 0;
	}

	/**
	 * 设置状态栏颜色
	 * @param colorId 颜色资源id
	 */
	public static void setStatusBarColor(Activity activity, int colorId) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = activity.getWindow();
			// Clears the translucent flag and adds the bar-background flag so that the window
			// itself draws the colour set next.
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(activity.getResources().getColor(colorId));
		}
	}
}
