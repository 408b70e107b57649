package com.evletec.v8.im.client.view;

import static com.evletec.v8.im.client.ClientRun.click;
import static com.evletec.v8.im.client.ClientRun.find;
import static com.evletec.v8.im.client.ClientRun.shell;
import static com.evletec.v8.im.client.ClientRun.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evletec.v8.im.client.ClientRun;
import com.evletec.v8.im.client.ClientRun.Peer;
import com.evletec.v8.im.client.IMClient;
import com.evletec.v8.im.client.IMClientTest;
import com.evletec.v8.im.client.db.SQLLite;
import com.evletec.v8.im.client.template.bean.Message;
import com.evletec.v8.im.client.ui.CLabel;
import com.evletec.v8.im.client.ui.ImageButton;
import com.evletec.v8.im.client.ui.SearchInput;
import com.evletec.v8.im.client.ui.list.CListItem;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 主窗口的搜索、会话列表菜单、在线状态和托盘菜单：张三用整个客户端，李四只用聊天连接
 */
class SideWindowListsTest {
	static SideWindow mainwin;
	static Peer lisi;

	@BeforeAll
	static void login() throws Exception {
		ClientRun.login("zhangsan");
		mainwin = IMClient.getMainwin();
		lisi = new Peer("lisi");
	}

	// 李四发来一条消息，等它作为待读消息进了会话列表
	static CListItem fromLisi(String text) {
		lisi.client.sendMessage(IMClientTest.text("lisi", "zhangsan", text).toString());
		waitFor(() -> mainwin.msgList.getCListItem("lisi") != null && !mainwin.msgList.getCListItem("lisi").getWaitMessage().isEmpty());
		return mainwin.msgList.getCListItem("lisi");
	}

	static void select(Menu menu, String text) {
		for (MenuItem item : menu.getItems()) {
			if (item.getText().equals(text)) {
				item.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new AssertionError("没有菜单项：" + text);
	}

	@Test
	void searchAfterAReloadListsEachContactGroupAndChatOnce() {
		fromLisi("研发例会改到三点");
		SQLLite.removeMessage("TASK002");
		mainwin.online();// 重新加载联系人，如同改了在线状态
		waitFor(() -> SQLLite.getMessage("TASK002") != null);

		SearchInput search = find(mainwin.getShell(), SearchInput.class).get(0);
		Text input = find(search, Text.class).get(0);
		input.setText("研");
		Event enter = new Event();
		enter.keyCode = SWT.CR;
		input.notifyListeners(SWT.KeyDown, enter);
		waitFor(() -> mainwin.mainstack.topControl == mainwin.searchsite && mainwin.searchList.getLength() > 0);
		List<String> sections = new ArrayList<String>();
		for (Control c : mainwin.searchList.getBody().getChildren()) {
			if (c instanceof Label && !((Label) c).getText().isBlank()) {
				sections.add(((Label) c).getText().trim());
			}
		}
		assertEquals(List.of("联系人", "群组", "聊天记录"), sections);
		assertEquals(3, mainwin.searchList.getLength());// 张三、李四（含聊天记录）、研发交流群
		assertNotNull(mainwin.searchList.getCListItem("GROUP01"));

		click(find(search, ImageButton.class).get(0));// 清除
		assertEquals("", input.getText());
		assertTrue(mainwin.mainstack.topControl == mainwin.tabFolder);
	}

	@Test
	void chatListMenuOpensSetsTopAndRemoves() {
		CListItem item = fromLisi("在吗");
		CLabel count = find(item, CLabel.class).get(0);
		assertTrue(count.getVisible());
		click(item);
		Menu menu = mainwin.msgList.getMenu();
		select(menu, "打开聊天窗");
		assertNotNull(shell("与 李四 的对话"));
		assertTrue(item.getWaitMessage().isEmpty());
		assertFalse(count.getVisible());

		select(menu, "设为置顶");
		waitFor(() -> mainwin.msgList.getCListItem("lisi").isTop());
		click(mainwin.msgList.getCListItem("lisi"));
		menu.notifyListeners(SWT.Show, new Event());
		select(menu, "取消置顶");
		waitFor(() -> !mainwin.msgList.getCListItem("lisi").isTop());

		select(menu, "查看资料");
		assertNotNull(shell("李四的资料"));
		select(menu, "消息记录");
		assertNotNull(shell("与李四的消息记录"));

		select(menu, "从会话列表移除");
		waitFor(() -> mainwin.msgList.getCListItem("lisi") == null);
	}

	@Test
	void eachPresenceItemReachesTheOtherUser() throws Exception {
		String[][] states = { { "隐身", "invisible" }, { "请勿打扰", "mute" }, { "忙碌", "busy" }, { "离开", "away" },
				{ "离线", "offline" }, { "我在线上", "online" } };
		for (String[] state : states) {
			lisi.inbox.clear();
			select(mainwin.traymenu, state[0]);// 托盘菜单里的在线状态菜单
			Message msg = lisi.next("onlinstate");
			assertEquals("zhangsan", msg.getFrom());
			assertEquals(state[1], msg.getContent());
		}
		waitFor(() -> IMClient.isonline);
	}

	@Test
	void trayMenuHidesAndShowsTheMainPanel() {
		select(mainwin.traymenu, "显示/掩藏主面板");
		assertFalse(mainwin.getShell().isVisible());
		select(mainwin.traymenu, "显示/掩藏主面板");
		assertTrue(mainwin.getShell().isVisible());
	}
}
