/*
 * Opens the folder that contains a file path passed from the page, and returns null to the script
 * in every case.
 */
package com.evletec.v8.im.client.view.js;

import com.evletec.v8.im.client.ui.FileOpenner;

import java.io.File;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

/**
 * openFolder
 */
public class OpenFolderFunction extends BrowserFunction {
	
	public OpenFolderFunction(Browser browser, String name) {
		super(browser, name);
	}

	@Override
	public Object function(Object[] arguments) {
		String filePath = (String)arguments[0];//原文件路径
		try {
		    File file = new File(filePath);
		    // A path with no parent part, such as a bare file name, gives null here. The exception
		    // that follows is only printed.
		    File parent = file.getParentFile();
		    FileOpenner.openFolder(parent.getAbsolutePath());	
		} catch (Exception e) {
			System.err.println(e);
		}
		return null;
	}

}
