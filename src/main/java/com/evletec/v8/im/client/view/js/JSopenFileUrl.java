/*
 * Opens the local file whose path page script passes as the first argument; any failure is logged
 * as an error and the page always gets null.
 */
package com.evletec.v8.im.client.view.js;

import com.evletec.v8.im.client.ui.FileOpenner;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JSopenFileUrl extends BrowserFunction {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(JSopenFileUrl.class);

	public JSopenFileUrl(Browser browser, String name) {
		super(browser, name);
	}

    public Object function(Object[] arguments) {
		String filePath = (String)arguments[0];
		try {
			FileOpenner.openFile(filePath);	
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
		}
        return null;
    }
}
