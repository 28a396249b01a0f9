/*
 * Serializable description of a file to preview or download, passed to DocumentViewActivityV2 as
 * an extra. The private fields describe the file. The public fileSize and downloadSize are read by
 * that activity's handler from msg.obj while a download runs.
 */
package com.rallato.app.custom.domain;

import java.io.Serializable;

/**
 * 文件预览：type为pic时预览图片，否则预览文档
 */
public class MyPreview implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 下载用：文件总大小、已下载大小、本地路径 */
	public int fileSize;
	public int downloadSize;
	public String filePath;

	private String url;
	private String type;
	private String docName;
	private String downloadUrl;
	/**
	 * Display text that the preview screen shows as it is, not a number.
	 */
	private String size;
	private boolean isPreview;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDocName() {
		return docName;
	}

	public void setDocName(String docName) {
		this.docName = docName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	/**
	 * The accessor names follow the field isPreview, hence isIsPreview and setIsPreview.
	 */
	public boolean isIsPreview() {
		return isPreview;
	}

	public void setIsPreview(boolean isPreview) {
		this.isPreview = isPreview;
	}
}
