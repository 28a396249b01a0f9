/*
 * Plain bean for an uploaded file's record: id, url, name, size, content type and type. Unlike
 * several sibling beans it is not Serializable, so it cannot be put into an Intent as a
 * Serializable extra.
 */
package com.rallato.app.custom.domain;


/**
 * 上传后的文件信息
 */
public class MyFile {

	private String id;
	private String url;
	private String name;
	/**
	 * A byte count held as an int, while MyPreview keeps its size as display text.
	 */
	private int size;
	private String contentType;
	private String type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
