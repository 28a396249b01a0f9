/*
 * Serializable record of an experience account's login data, with public fields and no behavior.
 */
package com.rallato.app.model;

import java.io.Serializable;

/**
 * 体验账号存储登陆信息
 */
public class MemberExp implements Serializable {

	/**
	 * A fixed serialVersionUID keeps already serialized instances readable as long as the field
	 * set stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	/** 职员姓名(暂定属性) */
	public String name;
	
	/**(如：外贸部(暂定属性))*/
	public String departName;
	
	/** 用户的角色类型 */
	public String roleType;
	
	/** 登陆的用户名 */
	public String code;
	
	/** 用户的密码 */
	public String pass;
	
	/** 用户的头像 */
	public String icon;
	
	/** 是否选中 */
	public boolean checked;

}
