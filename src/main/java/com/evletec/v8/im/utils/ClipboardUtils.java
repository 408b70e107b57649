package com.evletec.v8.im.utils;

import java.awt.Image;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 系统剪切板
 */
public class ClipboardUtils {

	private static Clipboard getClipboard() {
		return java.awt.Toolkit.getDefaultToolkit().getSystemClipboard();
	}

	// 读取剪切板中指定类型的内容，没有则返回null
	private static Object getData(DataFlavor flavor) {
		try {
			Clipboard clipboard = getClipboard();
			if (clipboard.isDataFlavorAvailable(flavor)) {
				return clipboard.getData(flavor);
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 剪切板中没有文件、图片或文字
	 */
	public static boolean isBlank() {
		try {
			Clipboard clipboard = getClipboard();
			return !clipboard.isDataFlavorAvailable(DataFlavor.javaFileListFlavor)
					&& !clipboard.isDataFlavorAvailable(DataFlavor.imageFlavor)
					&& !clipboard.isDataFlavorAvailable(DataFlavor.stringFlavor);
		} catch (Exception e) {
			return true;
		}
	}

	@SuppressWarnings("unchecked")
	public static List<File> getSysClipboardFileList() {
		Object data = getData(DataFlavor.javaFileListFlavor);
		return data != null ? (List<File>) data : new ArrayList<File>();
	}

	public static Image getImageFromClipboard() {
		return (Image) getData(DataFlavor.imageFlavor);
	}

	public static String getSysClipboardText() {
		return (String) getData(DataFlavor.stringFlavor);
	}

	public static void setSysClipboardText(String text) {
		getClipboard().setContents(new StringSelection(text), null);
	}

	/**
	 * 复制文件到剪切板
	 */
	public static void CopyFile(final File file) {
		final List<File> files = new ArrayList<File>();
		files.add(file);
		getClipboard().setContents(new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { DataFlavor.javaFileListFlavor };
			}

			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return DataFlavor.javaFileListFlavor.equals(flavor);
			}

			public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
				if (!isDataFlavorSupported(flavor)) {
					throw new UnsupportedFlavorException(flavor);
				}
				return files;
			}
		}, null);
	}
}
