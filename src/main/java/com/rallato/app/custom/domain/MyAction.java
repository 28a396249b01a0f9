/*
 * Bean for the title bar's right side: its type, its icon and the list of Action entries behind
 * it.
 */
package com.rallato.app.custom.domain;

import java.util.List;

/**
 * 标题栏右侧按钮：type为btn(按钮)或mnu(菜单)
 */
public class MyAction {

	private String type;
	private String icon;
	private List<Action> actions;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public List<Action> getActions() {
		return actions;
	}

	public void setActions(List<Action> actions) {
		this.actions = actions;
	}
}
