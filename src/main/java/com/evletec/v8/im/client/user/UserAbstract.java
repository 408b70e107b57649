package com.evletec.v8.im.client.user;

import java.io.Serializable;

import org.eclipse.swt.graphics.Image;

/**
 * 用户（人员、群组）基类
 */
@SuppressWarnings("serial")
public abstract class UserAbstract implements User, Serializable {
	private String id;
	private String name;// 名称
	private String head;// 头像

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	// 灰色头像（离线）
	protected abstract Image getHeadGrayImage(int size);
}
