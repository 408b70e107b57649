package com.evletec.v8.im.utils;

import java.util.UUID;

public class IDUtils {

	/**
	 * 生成唯一ID（32位十六进制，可用作页面元素id）
	 */
	public static String getGUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
