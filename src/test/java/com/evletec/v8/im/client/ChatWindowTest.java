package com.evletec.v8.im.client;

import static com.evletec.v8.im.client.ClientRun.closingAlerts;
import static com.evletec.v8.im.client.ClientRun.confirming;
import static com.evletec.v8.im.client.ClientRun.find;
import static com.evletec.v8.im.client.ClientRun.item;
import static com.evletec.v8.im.client.ClientRun.onDialog;
import static com.evletec.v8.im.client.ClientRun.onMenu;
import static com.evletec.v8.im.client.ClientRun.press;
import static com.evletec.v8.im.client.ClientRun.shell;
import static com.evletec.v8.im.client.ClientRun.type;
import static com.evletec.v8.im.client.ClientRun.waitFor;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evletec.v8.im.client.db.SQLLite;
import com.evletec.v8.im.client.template.bean.Message;
import com.evletec.v8.im.client.ui.SearchInput;
import com.evletec.v8.im.client.ui.list.CList;
import com.evletec.v8.im.client.ui.list.CListItem;
import com.evletec.v8.im.client.ui.tree.CTree;
import com.evletec.v8.im.client.user.UserManager;
import com.evletec.v8.im.client.view.ChatWindow;
import com.evletec.v8.im.utils.IDUtils;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 聊天窗口的其他工作：抖动、聊天记录搜索、关闭（“关闭”按钮即 dispose）、粘贴图片、取消发送文件、转发
 */
class ChatWindowTest {
	static ClientRun.Peer lisi;
	static ChatWindow chat;
	static Browser page;

	@BeforeAll
	static void open() throws Exception {
		ClientRun.login("zhangsan");
		lisi = new ClientRun.Peer("lisi");
		chat = ChatWindowFactory.openChatWindow(UserManager.getUser("lisi"));
		page = chat.getMsgout();
		chat.onMessage(IMClientTest.text("lisi", "zhangsan", "在吗"));
	}

	static String last(String script) {
		return (String) page.evaluate("var m = $('#msg-list .msg').last(); return " + script);
	}

	// 页面里的消息数，页面未载入时为 0
	static double count(Browser browser) {
		try {
			return (Double) browser.evaluate("return $('#msg-list .msg').length");
		} catch (SWTException e) {
			return 0;
		}
	}

	// 像用户那样输入并发送，等它存入本地
	static String send(String text) {
		type(page, text);
		chat.sendMessage();
		String id = last("m.attr('id')");
		waitFor(() -> SQLLite.getMessage(id) != null);
		return id;
	}

	// 在转发对话框里选群“研发交流群”，李四在群里收到转发的内容
	static Message forwardToGroup(Runnable trigger) throws Throwable {
		onDialog("转发", shell -> {
			chooseGroup(shell);
			press(shell, "确定");
		});
		lisi.inbox.clear();
		confirming(() -> {// 答掉“转发成功！”
			trigger.run();
			waitFor(() -> lisi.inbox.stream().anyMatch(m -> "GROUP01".equals(m.getTo())));
			return null;
		});
		ClientRun.check();
		return lisi.inbox.stream().filter(m -> "GROUP01".equals(m.getTo())).findFirst().get();
	}

	// 转发对话框里打开群组页，双击群“研发交流群”
	static void chooseGroup(Shell shell) {
		find(shell, CTabFolder.class).get(0).setSelection(1);
		CList groups = find(shell, CList.class).get(0);
		waitFor(() -> groups.getCListItem("GROUP01") != null);
		CListItem item = groups.getCListItem("GROUP01");
		Event e = new Event();
		e.button = 1;
		item.notifyListeners(SWT.MouseUp, e);
		item.notifyListeners(SWT.MouseDoubleClick, e);
	}

	@Test
	void forwardDialogTakesOnlyTheOpenTabsChoice() throws Throwable {
		String id = send("选谁转发");
		String[][] chosen = { null };
		onDialog("转发", shell -> {
			CTree tree = find(shell, CTree.class).get(0);
			tree.setSelection(item(tree.getItems(), "李四"));// 联系人页里点中李四（没有选入）
			chooseGroup(shell);
			chosen[0] = find(shell, org.eclipse.swt.widgets.List.class).get(0).getItems();
		});
		onMenu("转发");
		page.execute("$('#" + id + " .msg-content').trigger('contextmenu')");
		waitFor(() -> chosen[0] != null || ClientRun.error != null);
		ClientRun.check();
		assertArrayEquals(new String[] { "研发交流群" }, chosen[0]);
	}

	@Test
	void shakeGoesBothWays() throws Exception {
		page.execute("sendTwitterMessage()");
		waitFor(() -> last("m.text()").endsWith(" 你发送了一个窗口抖动"));
		assertEquals("jitter", lisi.next("jitter").getContent());
		Message shake = IMClientTest.text("lisi", "zhangsan", "jitter");
		shake.setContentType("jitter");
		lisi.client.sendMessage(shake.toString());
		waitFor(() -> last("m.text()").endsWith(" 李四给你发送了一个窗口抖动"));
	}

	@Test
	void historyDialogFindsTheMatchingMessages() throws Throwable {
		String word = IDUtils.getGUID();
		type(page, "苹果" + word);
		chat.sendMessage();
		type(page, "香蕉");
		chat.sendMessage();
		waitFor(() -> SQLLite.getMessage(last("m.attr('id')")) != null);
		String[] found = { null };
		onDialog("与李四的消息记录", shell -> {
			Browser history = find(shell, Browser.class).get(0);
			waitFor(() -> count(history) > 1);// 先显示全部记录
			find(shell, SearchInput.class).get(0).setText(word);
			Event enter = new Event();
			enter.keyCode = SWT.CR;
			find(shell, Text.class).get(0).notifyListeners(SWT.KeyDown, enter);
			waitFor(() -> count(history) == 1);
			found[0] = (String) history.evaluate("return $('#msg-list .msg-content').text()");
		});
		page.execute("historySelect()");
		waitFor(() -> found[0] != null);
		ClientRun.check();
		assertEquals("苹果" + word, found[0]);
	}

	// “关闭”按钮
	static Object close(ChatWindow win) {
		win.dispose();
		return null;
	}

	@Test
	void closingAsksOnlyWhenSomethingIsUnsent() {
		ChatWindow win = ChatWindowFactory.openChatWindow(UserManager.getUser("wangwu"));
		GroupChatTest.loaded(win);
		type(win.getMsgout(), "还没写完");
		closingAlerts(() -> close(win));// 取消
		assertFalse(win.isClosed());
		confirming(() -> close(win));
		assertTrue(win.isClosed());

		ChatWindow empty = ChatWindowFactory.openChatWindow(UserManager.getUser("wangwu"));
		GroupChatTest.loaded(empty);
		closingAlerts(() -> close(empty));
		assertTrue(empty.isClosed());
	}

	@Test
	void pastedImageIsSentAndOpensInTheViewer() throws Exception {
		BufferedImage image = new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB);
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { DataFlavor.imageFlavor };
			}

			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return DataFlavor.imageFlavor.equals(flavor);
			}

			public Object getTransferData(DataFlavor flavor) {
				return image;
			}
		}, null);
		Event ctrlv = new Event();
		ctrlv.stateMask = SWT.CONTROL;
		ctrlv.keyCode = 'v';
		page.notifyListeners(SWT.KeyDown, ctrlv);
		chat.sendMessage();
		Message sent;
		do {
			sent = lisi.next("content");
		} while (!sent.getContent().contains("\"image\""));
		String imageid = new JSONArray(sent.getContent()).getJSONObject(0).getString("image");
		page.execute("$('#" + imageid + "').click()");
		shell("图片查看").dispose();
	}

	@Test
	void cancelledFileIsTakenOffAndNeverSent() throws Exception {
		File file = Files.write(Files.createTempFile("chat-cancel", ".bin"), new byte[30 * 1024 * 1024]).toFile();
		file.deleteOnExit();
		chat.sendFileMessage(file.getAbsolutePath());
		String msgid = last("m.attr('id')");
		page.execute("$('#" + msgid + " .file-cancel').click()");
		waitFor(() -> !msgid.equals(last("m.attr('id')")));
		long end = System.currentTimeMillis() + 1500;
		waitFor(() -> System.currentTimeMillis() > end);
		assertNull(SQLLite.getMessage(msgid));
		assertFalse(lisi.inbox.stream().anyMatch(m -> msgid.equals(m.getId())));
	}

	@Test
	void textAndReceivedFilesAreForwarded() throws Throwable {
		String id = send("大家看看");
		onMenu("转发");
		Message text = forwardToGroup(() -> page.execute("$('#" + id + " .msg-content').trigger('contextmenu')"));
		assertEquals("[{\"text\":\"大家看看\"}]", text.getContent());

		File file = Files.write(Files.createTempFile("chat-forward", ".txt"), "转发的文件".getBytes("UTF-8")).toFile();
		String fileid = ChatPageTest.upload(file);
		JSONObject json = new JSONObject().put("fileID", fileid).put("filename", file.getName()).put("filesize", file.length());
		chat.onMessage(ChatPageTest.message("file", new JSONArray().put(new JSONObject().put("file", json.toString())).toString()));
		waitFor(() -> Boolean.TRUE.equals(page.evaluate("return $('#" + fileid + "').hasClass('active')")));
		Message forwarded = forwardToGroup(() -> page.execute("$('#" + fileid + " .file-forward').click()"));
		assertEquals("file", forwarded.getContentType());
		assertTrue(forwarded.getContent().contains(fileid));
	}
}
