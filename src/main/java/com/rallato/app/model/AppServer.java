/*
 * Plain data holder with public mutable fields and no methods, describing one app entry: its
 * identity and display fields plus sales, status, sku and classification values.
 */
package com.rallato.app.model;

/**
 * 查看 更多维度的应用
 */
public class AppServer {
	/**
	 * 应用的ID
	 */
	public String id;
	/**
	 * 应用的编码
	 */
	public String appcode;
	/**
	 * 应用的名称
	 */
	public String name;
	/**
	 * 应用的图标
	 */
	public String icon;
	/**
	 * 应用的图标地址
	 */
	public String iconUrl;
	/**
	 * 应用的描述
	 */
	public String description;
	
	public String content;
	
	public int sales;
	
	public String status;
	
	public String statusStr;
	
	public String photos;
	
	public String publishiTime;
	
	public String href;
	
	public String SellerId;
	
	/**
	 * skuId, sales and classify default to 0 when never set.
	 */
	public int skuId;
	
	public int classify;

	public String classifyName;
	


}
