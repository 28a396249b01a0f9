/*
 * Plain bean for one title bar menu item: its text, its icon, a sort value and the CallBack run
 * when it is chosen. MyAction keeps a list of these.
 */
package com.rallato.app.custom.domain;


/**
 * 标题栏菜单项
 */
public class Action {

	private String text;
	private String icon;
	private int sort;
	private CallBack callback;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public CallBack getCallback() {
		return callback;
	}

	public void setCallback(CallBack callback) {
		this.callback = callback;
	}
}
