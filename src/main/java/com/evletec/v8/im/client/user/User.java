/*
 * Common contract for contacts, both people and groups: id, name, head key, type label and a
 * displayable head image.
 */
package com.evletec.v8.im.client.user;

import org.eclipse.swt.graphics.Image;

public interface User {
	// ID
	public String getId();
	public void setId(String id);
	// 名称
	public String getName();
	public void setName(String name);
	// 头像
	public String getHead();
	public void setHead(String head);
	// 类型
	public String getType();
	// 显示头像
	public Image getHeadImage(int size);
}
