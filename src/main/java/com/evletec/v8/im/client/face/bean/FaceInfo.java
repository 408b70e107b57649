package com.evletec.v8.im.client.face.bean;

/**
 * 表情
 */
public class FaceInfo {

	private String name;// 表情名，如 classical,3
	private String text;// 表情说明，如 微笑
	private String showPath;// 图片路径（classpath，同时位于 resources 目录）

	public FaceInfo(String name, String text, String showPath) {
		this.name = name;
		this.text = text;
		this.showPath = showPath;
	}

	public String getName() {
		return name;
	}

	public String getText() {
		return text;
	}

	public String getShowPath() {
		return showPath;
	}
}
