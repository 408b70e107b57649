package com.evletec.v8.im.utils;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 工具集（文本、文件、日期）
 */
public class Toolkit {

	public static class Text {

		/**
		 * 是否为空（null、空串或只有空白）
		 */
		public static boolean isBlank(String str) {
			return str == null || str.trim().isEmpty();
		}

		/**
		 * 提取[]中的内容，如 [classical,3]、[image,id]
		 */
		public static List<String> extractMessageByRegular(String msg) {
			List<String> list = new ArrayList<String>();
			Matcher matcher = Pattern.compile("\\[(.*?)\\]").matcher(msg);
			while (matcher.find()) {
				list.add(matcher.group(1));
			}
			return list;
		}
	}

	public static class File {

		public static void copy(java.io.File src, java.io.File dest) throws Exception {
			Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}

		/**
		 * 读取文件内容，文件不存在或读取失败返回null
		 */
		public static String transFileToStr(java.io.File file, String charset) {
			try {
				return new String(Files.readAllBytes(file.toPath()), Charset.forName(charset));
			} catch (Exception e) {
				return null;
			}
		}

		public static void writeFile(java.io.File file, String content, String charset) {
			try {
				Files.write(file.toPath(), content.getBytes(Charset.forName(charset)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static class Converter {

		public static class Date {

			/**
			 * 是否是今天
			 */
			public static boolean isNow(long time) {
				return dateFormat(time, "yyyyMMdd").equals(dateFormat(System.currentTimeMillis(), "yyyyMMdd"));
			}

			public static String dateFormat(long time, String pattern) {
				return new SimpleDateFormat(pattern).format(new java.util.Date(time));
			}
		}
	}
}
