package com.evletec.v8.im.utils;

public class RGBUtils {

	/**
	 * RGB转十六进制颜色，如 #ff0000
	 */
	public static String rgb2Hex(int r, int g, int b) {
		return String.format("#%02x%02x%02x", r, g, b);
	}
}
