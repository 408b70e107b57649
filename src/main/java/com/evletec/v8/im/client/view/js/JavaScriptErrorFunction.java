/*
 * Receives script error details from the page and prints each one to standard error, returning
 * null to the script.
 */
package com.evletec.v8.im.client.view.js;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

public class JavaScriptErrorFunction extends BrowserFunction {

	public JavaScriptErrorFunction(Browser browser, String name) {
		super(browser, name);
	}

	@Override
	public Object function(Object[] arguments) {
		System.err.println("错误发生的异常信息（字符串）:${nsg}"+arguments[0]);
		System.err.println("错误发生的脚本URL（字符串）:${url}"+arguments[1]);
		System.err.println("错误发生的行号（数字）:${lineNum}"+arguments[2]);
		System.err.println("错误发生的列号（数字）:${colNum}"+arguments[3]);
		System.err.println("错误发生的Error对象（错误对象）:${err}"+arguments[4]);
		return null;
	}

}
