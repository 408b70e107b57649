/*
 * Shows a system notice as HTML in one browser window, reused while it stays open; getInstance
 * creates and opens a new window only when none exists or the last one was closed.
 */
package com.evletec.v8.im.client.view;

import com.evletec.v8.im.client.swt.Toolkits;
import com.evletec.v8.im.client.template.bean.Message;
import com.evletec.v8.im.client.ui.Window;

import java.awt.Dimension;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * 系统公告, 以浏览器显示公告内容
 * 
 */
public class SystemAlertWindow extends Window{
	static Dimension d = Toolkits.getScreenSize();

	private Browser browser;
	private static SystemAlertWindow instance;//窗口单例

	public static SystemAlertWindow getInstance() {
		if(instance==null||instance.isClosed()){
			instance = new SystemAlertWindow();
			instance.open();
		}
		return instance;
	}

	public SystemAlertWindow() {
		// Three quarters of screen width and four fifths of height, capped at 800 by 400; a
		// 1366x768 screen gives min(1024,800)=800 by min(614,400)=400.
		super("系统提示", Math.min(d.width * 3 / 4,800), Math.min(d.height * 4 / 5,400), SWT.NONE, false);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		browser = new Browser(parent, SWT.NONE);
		return browser;
	}

	public void show(Message message) {
		// Loads the message as HTML, then brings the window to the front.
		browser.setText(message.getContent());
		this.setActive();
	    this.forceActive();
	}
}
