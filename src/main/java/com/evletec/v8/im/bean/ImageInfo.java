package com.evletec.v8.im.bean;

/**
 * 聊天图片信息
 */
public class ImageInfo {
	private String id;
	private String title;// 标题
	private String url;// 显示地址
	private String fileUrl;// 本地文件
	private long compedsize;// 已上传大小

	public String getId() {
		return id == null ? "" : id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title == null ? "" : title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url == null ? "" : url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFileUrl() {
		return fileUrl == null ? "" : fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public long getCompedsize() {
		return compedsize;
	}

	public void setCompedsize(long compedsize) {
		this.compedsize = compedsize;
	}
}
