package com.evletec.v8.im;

import com.evletec.v8.im.client.db.SQLLite;

import java.net.BindException;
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
		for (int attempt = 1;; attempt++) {
			// 四个端口同时占住再放开，免得取到同一个；刚放开的端口偶尔被别的连接占用，换一组再试
			ServerSocket[] sockets = new ServerSocket[KEYS.length];
			for (int i = 0; i < ports.length; i++) {
				sockets[i] = new ServerSocket(0);
				ports[i] = sockets[i].getLocalPort();
			}
			for (ServerSocket s : sockets) {
				s.close();
			}
			ImServer started = new ImServer(ports[0], ports[1], ports[2], ports[3]);
			try {
				started.start();
				server = started;
				break;
			} catch (BindException e) {
				started.stop();
				if (attempt == 5) {
					throw e;
				}
			}
		}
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
