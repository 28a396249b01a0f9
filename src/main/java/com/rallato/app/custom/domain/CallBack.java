/*
 * Serializable pair of a JS method name and a parameter of any type to send back to the page.
 * Action and MyControl each hold one.
 */
package com.rallato.app.custom.domain;

import java.io.Serializable;

/**
 * 页面回调：JS方法名与回传参数
 */
public class CallBack implements Serializable {

	private static final long serialVersionUID = 1L;

	private String method;
	private Object param;

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public Object getParam() {
		return param;
	}

	public void setParam(Object param) {
		this.param = param;
	}
}
