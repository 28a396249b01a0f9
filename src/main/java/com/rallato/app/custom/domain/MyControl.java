/*
 * Serializable base for page controls that carries only the CallBack. MyInput and MyPicker extend
 * it.
 */
package com.rallato.app.custom.domain;

import java.io.Serializable;

/**
 * 页面控件基类（输入框、选择器）
 */
public class MyControl implements Serializable {

	private static final long serialVersionUID = 1L;

	private CallBack callback;

	public CallBack getCallback() {
		return callback;
	}

	public void setCallback(CallBack callback) {
		this.callback = callback;
	}
}
