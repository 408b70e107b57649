package com.evletec.v8.im.client;

import static com.evletec.v8.im.client.ClientRun.waitFor;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evletec.v8.im.ClientConfig;
import com.evletec.v8.im.ServerFixture;
import com.evletec.v8.im.client.ClientRun.Peer;
import com.evletec.v8.im.client.db.SQLLite;
import com.evletec.v8.im.client.template.bean.Message;

import org.junit.jupiter.api.Test;

import imserver.ImServer;

/**
 * 断线重连：服务器停下再在同一端口启动，客户端先离线，再自己上线，好友看到它上线，聊天照常
 */
class IMClientReconnectTest {

	@Test
	void afterTheServerRestartsTheClientComesBackOnlineAndChatsAgain() throws Exception {
		ImServer server = ServerFixture.start();
		ClientRun.login("zhangsan");
		server.stop();
		waitFor(() -> !IMClient.isonline);
		ImServer again = new ImServer(ClientConfig.getHttpPort(), ClientConfig.getChatPort(), ClientConfig.getSocketPort(),
				ClientConfig.getVoicePort());
		again.start();
		try {
			Peer lisi = new Peer("lisi");
			// 重连时主窗口在界面线程上重新加载，等待时要处理事件
			waitFor(() -> lisi.inbox.stream().anyMatch(m -> "onlinstate".equals(m.getContentType())
					&& "zhangsan".equals(m.getFrom()) && "online".equals(m.getContent())));

			Message msg = IMClientTest.text("lisi", "zhangsan", "重连后还能收到");
			lisi.client.sendMessage(msg.toString());
			waitFor(() -> SQLLite.getMessage(msg.getId()) != null);
			Message reply = IMClientTest.text("zhangsan", "lisi", "收到");
			assertTrue(IMClient.onSendMessage(reply));
			waitFor(() -> lisi.inbox.stream().anyMatch(m -> reply.getId().equals(m.getId())));
		} finally {
			again.stop();
		}
	}
}
