package com.evletec.v8.im.utils;

import java.awt.Desktop;
import java.net.URI;

/**
 * 用系统浏览器打开网址
 */
public class OpenExplorer {

	public static void browse(String url) throws Exception {
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			Desktop.getDesktop().browse(new URI(url));
		} else {
			new ProcessBuilder("xdg-open", url).start();
		}
	}
}
