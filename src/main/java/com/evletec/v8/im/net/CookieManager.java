package com.evletec.v8.im.net;

/**
 * 与服务器的会话信息和网络超时设置
 */
public class CookieManager {

	/** 登录后服务器返回的会话cookie(name=value) */
	public static String httpsessionid = "";

	/** 连接超时(毫秒) */
	public static int NET_CONN_TIMEOUT = 10 * 1000;

	/** 读取超时(毫秒) */
	public static int NET_READ_TIMEOUT = 30 * 1000;

}
