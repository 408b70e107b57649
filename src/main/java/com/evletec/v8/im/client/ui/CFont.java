package com.evletec.v8.im.client.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;

/**
 * 公共字体
 */
public class CFont {
	public static final Font defaultfont = new Font(Display.getDefault(), "", 10, SWT.NORMAL);// 常规文字
	public static final Font remarkfont = new Font(Display.getDefault(), "", 9, SWT.NORMAL);// 备注、链接等小字
	public static final Font bigfont = new Font(Display.getDefault(), "", 11, SWT.NORMAL);// 树节点、表单标签
}
