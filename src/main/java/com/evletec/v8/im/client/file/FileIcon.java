package com.evletec.v8.im.client.file;

import com.evletec.v8.im.utils.SourceUtils;

/**
 * 按文件扩展名取文件类型图标
 */
public class FileIcon {

	// 图标名, 扩展名...
	private static final String[][] TYPES = {
			{ "word", "doc", "docx", "wps", "rtf" },
			{ "excel", "xls", "xlsx", "csv" },
			{ "ppt", "ppt", "pptx" },
			{ "pdf", "pdf" },
			{ "txt", "txt", "log" },
			{ "zip", "zip", "rar", "7z", "gz", "tar" },
			{ "image", "jpg", "jpeg", "png", "gif", "bmp" },
			{ "audio", "mp3", "wav", "wma", "amr" },
			{ "video", "mp4", "avi", "mkv", "wmv", "mov" } };

	/**
	 * 文件类型图标的本地绝对路径，未知类型为 unknown
	 */
	public static String getFileIconUrl(String fileName) {
		String icon = "unknown";
		int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
		if (dot > -1) {
			String ext = fileName.substring(dot + 1).toLowerCase();
			for (String[] type : TYPES) {
				for (int i = 1; i < type.length; i++) {
					if (type[i].equals(ext))
						icon = type[0];
				}
			}
		}
		return SourceUtils.getSourceAbsPath("/image/file/" + icon + ".png");
	}
}
