package com.evletec.v8.im.client;

import static com.evletec.v8.im.client.ClientRun.confirming;
import static com.evletec.v8.im.client.ClientRun.onMenu;
import static com.evletec.v8.im.client.ClientRun.waitFor;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evletec.v8.im.client.db.SQLLite;
import com.evletec.v8.im.client.face.FaceRepository;
import com.evletec.v8.im.client.template.bean.Message;
import com.evletec.v8.im.client.user.UserManager;
import com.evletec.v8.im.client.view.ChatWindow;
import com.evletec.v8.im.utils.ClipboardUtils;
import com.evletec.v8.im.utils.IDUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 聊天页面里消息的右键菜单：撤回、删除、清屏、复制后粘贴；再次右键时换下上次的菜单
 */
class ChatMenuTest {
	static ClientRun.Peer lisi;
	static ChatWindow chat;
	static Browser page;

	@BeforeAll
	static void open() throws Exception {
		ClientRun.login("zhangsan");
		lisi = new ClientRun.Peer("lisi");
		chat = ChatWindowFactory.openChatWindow(UserManager.getUser("lisi"));
		page = chat.getMsgout();
		// 收到的消息等页面加载完才显示
		chat.onMessage(IMClientTest.text("lisi", "zhangsan", "在吗"));
	}

	// 像用户那样输入并发送，等它存入本地
	static String send(String text) {
		ClientRun.type(page, text);
		chat.sendMessage();
		String id = (String) page.evaluate("return $('#msg-list .msg').last().attr('id')");
		waitFor(() -> SQLLite.getMessage(id) != null);
		return id;
	}

	static void rightClick(String msgid) {
		page.execute("$('#" + msgid + " .msg-content').trigger('contextmenu')");
	}

	static boolean shown(String msgid) {
		return (Boolean) page.evaluate("return $('#" + msgid + "').length > 0");
	}

	@Test
	void withdrawTakesTheMessageAwayOnBothSides() throws Exception {
		String id = send("说错了");
		onMenu("撤回");
		rightClick(id);
		waitFor(() -> !shown(id));
		assertEquals(id, lisi.next("withdraw").getContent());
		assertNull(SQLLite.getMessage(id));
		assertTrue(((String) page.evaluate("return $('#msg-list .msg-sys').last().text()")).endsWith(" 你撤回了一条消息"));

		Message wrong = IMClientTest.text("lisi", "zhangsan", "发错了");
		lisi.client.sendMessage(wrong.toString());
		waitFor(() -> shown(wrong.getId()));
		Message withdraw = IMClientTest.text("lisi", "zhangsan", "");
		withdraw.setContentType("withdraw");
		withdraw.setContent(wrong.getId());
		lisi.client.sendMessage(withdraw.toString());
		waitFor(() -> !shown(wrong.getId()));
		assertNull(SQLLite.getMessage(wrong.getId()));
	}

	@Test
	void deleteTakesOneMessageOffAndClearScreenTheRest() {
		String kept = send("留着");
		String gone = send("删掉");
		onMenu("删除");
		confirming(() -> {
			rightClick(gone);
			waitFor(() -> SQLLite.getMessage(gone) == null);
			return null;
		});
		waitFor(() -> !shown(gone) && shown(kept));

		onMenu("清屏");
		rightClick(kept);
		waitFor(() -> (Boolean) page.evaluate("return $('#msg-list .msg').length == 0"));
		chat.loadChatHistory();
		assertEquals(0.0, page.evaluate("return $('#msg-list .msg').length"));
	}

	@Test
	void anotherRightClickOnAFileReleasesTheLastMenu() throws Exception {
		File file = Files.write(Files.createTempFile("chat-menu", ".txt"), "菜单".getBytes("UTF-8")).toFile();
		file.deleteOnExit();
		chat.sendFileMessage(file.getAbsolutePath());
		String fileid = (String) page.evaluate("return $('#msg-list .chat-file').last().attr('id')");
		List<Menu> shown = new ArrayList<>();
		Listener hide = e -> {
			if (e.widget instanceof Menu) {
				shown.add((Menu) e.widget);
				Display.getDefault().asyncExec(() -> ((Menu) e.widget).setVisible(false));
			}
		};
		Display.getDefault().addFilter(SWT.Show, hide);
		try {
			page.execute("$('#" + fileid + "').trigger('contextmenu')");
			waitFor(() -> shown.size() == 1 && !shown.get(0).isVisible());
			page.execute("$('#" + fileid + "').trigger('contextmenu')");
			waitFor(() -> shown.size() == 2);
		} finally {
			Display.getDefault().removeFilter(SWT.Show, hide);
		}
		assertTrue(shown.get(0).isDisposed());
		assertFalse(shown.get(1).isDisposed());
	}

	@Test
	void copiedTextPastesBackWithItsFace() {
		String text = "笑一个" + IDUtils.getGUID();
		ClientRun.type(page, text);
		chat.insertFacetoInput(FaceRepository.getInstance().getFaceInfoByName("classical,3"));
		chat.sendMessage();
		String id = (String) page.evaluate("return $('#msg-list .msg').last().attr('id')");
		waitFor(() -> SQLLite.getMessage(id) != null);
		onMenu("复制(&C)");
		rightClick(id);
		waitFor(() -> (text + "[classical,3]").equals(ClipboardUtils.getSysClipboardText()));

		Event ctrlv = new Event();
		ctrlv.stateMask = SWT.CONTROL;
		ctrlv.keyCode = 'v';
		page.notifyListeners(SWT.KeyDown, ctrlv);
		List<String[]> nodes = ChatContext.splitNodes(chat.getWaitSend());
		page.execute("clearBody()");
		assertEquals(2, nodes.size());
		assertArrayEquals(new String[] { "text", text }, nodes.get(0));
		assertArrayEquals(new String[] { "face", "classical,3" }, nodes.get(1));
	}
}
