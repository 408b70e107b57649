package com.evletec.v8.im.bean;

/**
 * 传输文件信息
 */
public class FileInfo {
	private String id;
	private String name;// 文件名
	private String url;// 服务器地址
	private String fileUrl;// 本地路径，为空表示未接收
	private String typeIconUrl;// 文件类型图标
	private long size;// 文件大小
	private long compedsize;// 已传输大小
	private int progress;// 进度（百分比）

	public String getId() {
		return id == null ? "" : id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name == null ? "" : name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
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

	public String getTypeIconUrl() {
		return typeIconUrl == null ? "" : typeIconUrl;
	}

	public void setTypeIconUrl(String typeIconUrl) {
		this.typeIconUrl = typeIconUrl;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public long getCompedsize() {
		return compedsize;
	}

	public void setCompedsize(long compedsize) {
		this.compedsize = compedsize;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}
}
