package com.evletec.v8.im.client;

import static com.evletec.v8.im.client.ClientRun.waitFor;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evletec.v8.im.ClientConfig;
import com.evletec.v8.im.ServerFixture;
import com.evletec.v8.im.client.ClientRun.Peer;
import com.evletec.v8.im.client.db.SQLLite;
import com.evletec.v8.im.client.template.bean.Message;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

import imserver.ImServer;

/**
 * 断线重连：服务器停下再在同一端口启动，客户端先离线，再自己上线，好友看到它上线，聊天照常；断线后注销的不再重连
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

		// 断线后注销：服务器在登录窗口打开后才回来，旧用户不再自己连上
		waitFor(() -> !IMClient.isonline);
		ImServer third = new ImServer(ClientConfig.getHttpPort(), ClientConfig.getChatPort(), ClientConfig.getSocketPort(),
				ClientConfig.getVoicePort());
		boolean[] back = { true };
		Display.getDefault().timerExec(300, () -> {
			try {
				third.start();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			Display.getDefault().timerExec(5000, () -> {// 重连每 3 秒一次
				back[0] = IMClient.isonline;
				IMClient.stop(false);
			});
		});
		try {
			IMClient.getMainwin().logout();
		} finally {
			third.stop();
		}
		assertFalse(back[0]);
	}
}
