/*
 * Looks up a drawable resource id by name in this app's own package.
 */
package com.rallato.app.custom.utils;

import android.content.Context;

/**
 * 按名称查找资源id
 */
public class IDHelper {

	/**
	 * @return drawable资源id，不存在时为0
	 */
	public static int getDrawable(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
