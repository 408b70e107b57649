/*
 * Lets page script pull an HTML fragment that Java code queued earlier: addSend stores it under an
 * id in one map shared by every instance, and the page's call returns it by that id.
 */
package com.evletec.v8.im.client.view.js;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

public class DataTranseFunction extends BrowserFunction {
	
	private static Map<String,String> sndHtmlMap = new HashMap<String,String>();
	
	public static void addSend(String id,String html){
		 sndHtmlMap.put(id, html);
	}

	public DataTranseFunction(Browser browser, String name) {
		super(browser, name);
	}
	
	public Object function(Object[] arguments) {
		String id = (String) arguments[0];
		String data = sndHtmlMap.get(id);
		// Removing right after the read makes each fragment a one-time handoff, so a repeated or
		// unknown id returns null.
		sndHtmlMap.remove(id); // 调用1次
		return data;
	}
}
