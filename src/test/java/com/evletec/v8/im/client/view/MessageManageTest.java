package com.evletec.v8.im.client.view;

import static com.evletec.v8.im.client.ClientRun.find;
import static com.evletec.v8.im.client.ClientRun.waitFor;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evletec.v8.im.client.ChatWindowFactory;
import com.evletec.v8.im.client.ClientRun;
import com.evletec.v8.im.client.IMClient;
import com.evletec.v8.im.client.IMClientTest;
import com.evletec.v8.im.client.ui.CustomButton;
import com.evletec.v8.im.client.user.UserManager;

import org.eclipse.swt.browser.Browser;
import org.junit.jupiter.api.Test;

class MessageManageTest {

	@Test
	void managerOpenedFromTheHistoryPanelShowsTheContactsHistoryFromTheServer() throws Exception {
		ClientRun.login("zhangsan");
		assertTrue(IMClient.onSendMessage(IMClientTest.text("zhangsan", "lisi", "周五交周报")));
		ChatWindow chat = ChatWindowFactory.openChatWindow(UserManager.getUser("lisi"));
		ChathistoryDialog history = new ChathistoryDialog(chat.getShell(), chat);// 聊天窗口的“聊天记录”
		history.open();
		waitFor(() -> holds(history.getMsgout(), "typeof loadChatHistory == 'function'"));// 用户先看到聊天记录
		for (int i = 0; i < 2; i++) {// 打开，关掉后再打开一次（再开时窗口建得快，页面还没载入完）
			ClientRun.click(find(history.getShell(), CustomButton.class).get(1));// “消息管理”
			MessageManage manage = MessageManage.getInstance();
			long end = System.currentTimeMillis() + 2000;// 像用户那样等着，不去碰页面
			waitFor(() -> System.currentTimeMillis() > end);
			waitFor(() -> holds(manage.msgout, "document.body.innerText.indexOf('周五交周报') >= 0"));
			manage.dispose();
		}
	}

	static boolean holds(Browser page, String condition) {
		try {
			return Boolean.TRUE.equals(page.evaluate("return " + condition));
		} catch (Exception e) {
			return false;// 页面还没载入
		}
	}
}
