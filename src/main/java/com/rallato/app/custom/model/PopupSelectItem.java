/*
 * Immutable name and optional icon for one entry of a selection menu; the one-argument constructor
 * leaves icon null.
 */
package com.rallato.app.custom.model;

import android.graphics.drawable.Drawable;

/**
 * 弹出选择菜单的选项
 */
public class PopupSelectItem {

	private Drawable icon;
	private String name;

	public PopupSelectItem(String name) {
		this.name = name;
	}

	public PopupSelectItem(Drawable icon, String name) {
		this.icon = icon;
		this.name = name;
	}

	public Drawable getIcon() {
		return icon;
	}

	public String getName() {
		return name;
	}
}
