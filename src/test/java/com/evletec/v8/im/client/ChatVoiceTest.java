package com.evletec.v8.im.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evletec.v8.im.ClientConfig;
import com.evletec.v8.im.client.template.bean.Message;
import com.evletec.v8.im.client.ui.ImageButton;
import com.evletec.v8.im.client.user.UserManager;
import com.evletec.v8.im.client.view.ChatWindow;
import com.evletec.v8.im.client.voice.VoiceManager;
import com.evletec.v8.im.em.ContentType;

import java.io.DataInputStream;
import java.io.InputStream;
import java.net.Socket;

import org.eclipse.swt.widgets.Button;
import org.junit.jupiter.api.Test;

/**
 * 聊天窗口里的语音聊天：张三（本进程）呼叫李四后断开；李四来电，张三应答，通话中关闭窗口。
 * 李四是脚本对方：登录聊天服务器收语音邀请，直接连语音中转收发声音。
 */
class ChatVoiceTest {

	@Test
	void callAnswerAndHangUpInTheChatWindow() throws Exception {
		ClientRun.login("zhangsan");
		ClientRun.Peer lisi = new ClientRun.Peer("lisi");
		ChatWindow win = ChatWindowFactory.openChatWindow(UserManager.getUser("lisi"));

		// 张三点“语音聊天”：连上中转并邀请李四，李四接通后收到张三的声音；张三断开，李四的连接也断开
		for (ImageButton b : ClientRun.find(win.getShell(), ImageButton.class)) {
			if ("语音聊天".equals(b.getToolTipText())) {
				ClientRun.click(b);
			}
		}
		assertEquals("zhangsan", lisi.next(ContentType.VOICE.value()).getFrom());
		assertTrue(VoiceManager.connected);
		Socket voice = talk();
		ClientRun.press(win.getShell(), "断开");
		assertFalse(VoiceManager.connected || shown(win, "断开"));
		hungUp(voice);

		// 李四来电：张三的窗口显示“应答”，应答后接通；通话中关闭聊天窗口即挂断
		Message call = IMClientTest.text("lisi", "zhangsan", "");
		call.setContentType(ContentType.VOICE.value());
		call.setContent(ContentType.VOICE.value());
		lisi.client.sendMessage(call.toString());
		ClientRun.waitFor(() -> shown(win, "应答"));
		ClientRun.press(win.getShell(), "应答");
		assertTrue(VoiceManager.connected && !shown(win, "应答"));
		voice = talk();
		win.dispose();
		assertFalse(VoiceManager.connected);
		hungUp(voice);
	}

	// 李四连到语音中转，听到张三的声音（替身声卡的音调）
	static Socket talk() throws Exception {
		Socket s = new Socket("localhost", ClientConfig.getVoicePort());
		s.setSoTimeout(5000);
		s.getOutputStream().write("lisi zhangsan\n".getBytes());
		new DataInputStream(s.getInputStream()).readFully(new byte[320]);
		return s;
	}

	static void hungUp(Socket s) throws Exception {
		InputStream in = s.getInputStream();
		while (in.read(new byte[1024]) != -1) {
		}
		s.close();
	}

	static boolean shown(ChatWindow win, String text) {
		for (Button b : ClientRun.find(win.getShell(), Button.class)) {
			if (text.equals(b.getText()) && b.isVisible()) {
				return true;
			}
		}
		return false;
	}
}
