/*
 * Records the text the page reports as selected, so Java code can later ask whether anything is
 * selected and read it. The script always gets true back.
 */
package com.evletec.v8.im.client.view.js;

import com.evletec.v8.im.utils.Toolkit;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

/**
 * TextSelect
 */
public class TextSelectFunction extends BrowserFunction {
	
	/**
	 * Keeps the latest value reported by the page and is overwritten on each call.
	 */
	String selectText;
	
	public TextSelectFunction(Browser browser, String name) {
		super(browser, name);
	}

	@Override
	public Object function(Object[] arguments) {
		selectText = (String)arguments[0];
		return true;
	}

	/**
	 * Blank text counts as no selection.
	 */
	public boolean isSelected(){
		return !Toolkit.Text.isBlank(selectText);
	}
	
	public String getSelectedText(){
		return selectText;
	}
}
