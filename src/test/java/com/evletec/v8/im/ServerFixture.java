package com.evletec.v8.im;

import com.evletec.v8.im.client.db.SQLLite;

import java.net.ServerSocket;

import imserver.ImServer;

/**
 * 测试用：在本进程内启动服务器替身（空闲端口），并把客户端的服务器设置指向它；进程结束时恢复设置。
 */
public class ServerFixture {
	private static final String[] KEYS = { "ServerHttpPort", "ServerChatPort", "ServerSocketPort", "ServerVoicePort" };
	private static ImServer server;

	public static synchronized ImServer start() throws Exception {
		if (server != null) {
			return server;
		}
		int[] ports = new int[KEYS.length];
		for (int i = 0; i < ports.length; i++) {
			try (ServerSocket s = new ServerSocket(0)) {
				ports[i] = s.getLocalPort();
			}
		}
		server = new ImServer(ports[0], ports[1], ports[2], ports[3]);
		server.start();
		SQLLite.addBase("ServerHost", "localhost");
		for (int i = 0; i < KEYS.length; i++) {
			SQLLite.addBase(KEYS[i], ports[i]);
		}
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				for (String key : KEYS) {
					SQLLite.addBase(key, "");
				}
				SQLLite.addBase("ServerHost", "");
			} catch (Exception e) {
			}
			server.stop();
		}));
		return server;
	}
}
