package com.rallato.app.model;

/**
 * 查看 更多维度的应用
 */
public class App {
	/**
	 * 应用的ID
	 */
	public String id;
	/**
	 * 应用的名称
	 */
	public String name;
	/**
	 * 应用的图标
	 */
	public String icon;
	/**
	 * 应用的描述
	 */
	public String desc;
	/**
	 * 是否是新应用
	 */
	public boolean isnew;
	/**
	 * 是否是最热应用
	 */
	public boolean ishot;
	/**
	 * 是否被选中(应用选择)
	 */
	public boolean checked;

}
