package com.evletec.v8.im.client.head;

/**
 * 头像：编号及图片路径
 */
public class HeadData {

	private String key;// 头像编号
	private String path;// 图片路径（classpath）

	public HeadData(String key, String path) {
		this.key = key;
		this.path = path;
	}

	public String getKey() {
		return key;
	}

	public String getPath() {
		return path;
	}
}
