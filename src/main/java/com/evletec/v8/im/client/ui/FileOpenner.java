package com.evletec.v8.im.client.ui;

import org.eclipse.swt.program.Program;

/**
 * 以系统默认程序打开文件、文件夹
 */
public class FileOpenner {

	/**
	 * 操作系统名称（小写）
	 */
	public static String getOSName() {
		return System.getProperty("os.name").toLowerCase();
	}

	public static void openFile(String path) throws Exception {
		if (!Program.launch(path)) {
			throw new Exception("无法打开：" + path);
		}
	}

	public static void openFolder(String dirPath) throws Exception {
		openFile(dirPath);
	}
}
