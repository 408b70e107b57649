/*
 * Opens an image viewer window for the path page script passes and returns true to the page, or
 * false if opening it throws any exception.
 */
package com.evletec.v8.im.client.view.js;

import com.evletec.v8.im.client.view.ImageViewer;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

public class JSshowImageFunction extends BrowserFunction {

	public JSshowImageFunction(Browser browser, String name) {
		super(browser, name);
	}

	public Object function(Object[] arguments) {
		try {
			String filepath = (String) arguments[0];
			ImageViewer imgviewer = new ImageViewer("图片查看", filepath);
			imgviewer.open();
			imgviewer.setActive();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
