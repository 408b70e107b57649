package com.evletec.v8.im.client;

import static com.evletec.v8.im.client.ClientRun.choose;
import static com.evletec.v8.im.client.ClientRun.click;
import static com.evletec.v8.im.client.ClientRun.confirming;
import static com.evletec.v8.im.client.ClientRun.find;
import static com.evletec.v8.im.client.ClientRun.item;
import static com.evletec.v8.im.client.ClientRun.onDialog;
import static com.evletec.v8.im.client.ClientRun.press;
import static com.evletec.v8.im.client.ClientRun.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evletec.v8.im.client.head.HeadData;
import com.evletec.v8.im.client.template.bean.Message;
import com.evletec.v8.im.client.ui.CustomButton;
import com.evletec.v8.im.client.ui.ImageButton;
import com.evletec.v8.im.client.ui.list.CList;
import com.evletec.v8.im.client.user.Group;
import com.evletec.v8.im.client.user.Personal;
import com.evletec.v8.im.client.user.UserManager;
import com.evletec.v8.im.client.view.ChatWindow;
import com.evletec.v8.im.client.view.GroupListMenu;
import com.evletec.v8.im.net.GroupAction;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 添加参与者、参与者菜单、群聊窗口里改群名、群组管理中移除成员、退出与解散群聊、别人改群后本地跟着变
 */
class GroupChatTest {
	static ClientRun.Peer lisi;

	@BeforeAll
	static void login() throws Exception {
		ClientRun.login("zhangsan");
		lisi = new ClientRun.Peer("lisi");
	}

	// 点聊天窗口右侧“添加参与者”，在选人对话框中双击某人后确定
	static void addParticipant(ChatWindow win, String name) {
		onDialog("选择人员", shell -> {
			Tree tree = find(shell, Tree.class).get(0);
			tree.setSelection(item(tree.getItems(), name));
			tree.notifyListeners(SWT.MouseDoubleClick, new Event());
			press(shell, "确定");
		});
		label(win.getShell(), "添加参与者");
	}

	static void label(Shell shell, String text) {
		find(shell, Label.class).stream().filter(l -> text.equals(l.getText())).findFirst().ifPresent(ClientRun::click);
	}

	// 页面载入后才能关闭窗口（关闭时要问页面有没有没发的内容）
	static void loaded(ChatWindow win) {
		waitFor(() -> Boolean.TRUE.equals(win.getMsgout().evaluate("return typeof getWaitSend == 'function'")));
	}

	static int participants(ChatWindow win) {
		return find(win.getShell(), Table.class).get(0).getItemCount();
	}

	// 张三建的群（或 creator 的群），在群组页里显示
	static Group group(String name, String creator) {
		Group group = UserManager.createGroup(name, "8", Arrays.asList(UserManager.getCurrentUser(), (Personal) UserManager.getUser("lisi")));
		group.setCreator(creator);
		assertTrue(IMClient.onCreateGroup(group));
		UserManager.updateUser(group);
		IMClient.getMainwin().loadGroupList(false);
		return group;
	}

	// 李四发给群的群操作通知
	static void notice(Group group, String action) {
		Message ac = IMClientTest.text("lisi", group.getId(), "");
		ac.setContentType("groupac");
		ac.setContent(new JSONObject().put("action", action).put("groupid", group.getId()).toString());
		lisi.client.sendMessage(ac.toString());
	}

	static String action(Message groupac) {
		return new JSONObject(groupac.getContent()).getString("action");
	}

	@Test
	void addingParticipantsToAPrivateChatMakesAGroupThenAddsToIt() throws Throwable {
		ChatWindow chat = ChatWindowFactory.openChatWindow(UserManager.getUser("lisi"));
		loaded(chat);
		addParticipant(chat, "王五");
		waitFor(chat::isClosed);
		ClientRun.check();
		Group group = (Group) UserManager.getUser(new JSONObject(lisi.next("groupac").getContent()).getString("groupid"));
		assertEquals("李四..群聊", group.getName());
		ChatWindow groupchat = ChatWindowFactory.getChatWindow(group.getId());
		waitFor(() -> participants(groupchat) == 3);// 参与者在窗口打开后填入

		addParticipant(groupchat, "赵六");
		waitFor(() -> participants(groupchat) == 4);
		ClientRun.check();
		assertEquals(4, IMClient.onLoadGroup(group.getId()).getMemberList().size());
	}

	@Test
	void ownerRenamesTheGroupChangesItsIconAndRemovesAParticipantInItsWindow() throws Throwable {
		Group group = group("周会", "zhangsan");
		ChatWindow win = ChatWindowFactory.openChatWindow(group);
		onDialog("群组名称修改", shell -> {
			find(shell, Text.class).get(0).setText("周会改名");
			press(shell, "确定");
		});
		label(win.getShell(), "周会");
		ClientRun.check();
		assertEquals("周会改名", IMClient.onLoadGroup(group.getId()).getName());
		String[] head = { null };
		onDialog("头像设置", shell -> {
			CustomButton icon = find(shell, CustomButton.class).get(1);
			head[0] = ((HeadData) icon.getData()).getKey();
			click(icon);
			press(shell, "确定");
		});
		click(find(win.getShell(), ImageButton.class).stream().filter(b -> b.getSize().y == 70).findFirst().get());// 群图标（70 高，不是标题栏按钮）
		ClientRun.check();
		assertEquals(head[0], IMClient.onLoadGroup(group.getId()).getHead());

		Table table = find(win.getShell(), Table.class).get(0);
		table.setSelection(1);// 李四（群主在最前）
		confirming(() -> {
			choose(table.getMenu(), "删除成员");
			return null;
		});
		assertEquals(1, participants(win));
		while (!"removed".equals(action(lisi.next("groupac")))) {// 先收到改名的通知
		}
		assertEquals(1, IMClient.onLoadGroup(group.getId()).getMemberList().size());
	}

	@Test
	void memberRemovedInGroupManagementIsTold() throws Exception {
		Group group = group("管理的群", "zhangsan");
		Shell win = ManageWindowFactory.openGroupmWindow(group).getShell();
		Table table = find(win, Table.class).get(0);
		table.setSelection(1);
		lisi.inbox.clear();
		confirming(() -> {
			label(win, "移除成员");
			return null;
		});
		assertEquals(1, table.getItemCount());
		assertEquals("removed", action(lisi.next("groupac")));
		assertEquals(1, IMClient.onLoadGroup(group.getId()).getMemberList().size());
	}

	@Test
	void memberLeavesAndOwnerDissolvesFromTheGroupsTab() throws Exception {
		CList groups = find(IMClient.getMainwin().getShell(), CList.class).stream().filter(l -> l.getMenu() instanceof GroupListMenu).findFirst().get();
		for (String creator : new String[] { "lisi", "zhangsan" }) {
			Group group = group("要退的群", creator);
			Event e = new Event();
			e.button = 1;
			groups.getCListItem(group.getId()).notifyListeners(SWT.MouseUp, e);
			lisi.inbox.clear();
			confirming(() -> {
				choose(groups.getMenu(), "退出群聊");
				return null;
			});
			assertNull(groups.getCListItem(group.getId()));
			assertNull(UserManager.getUser(group.getId()));
			Message ac = lisi.next("groupac");
			if ("lisi".equals(creator)) {
				assertEquals("update", action(ac));
				assertEquals(1, IMClient.onLoadGroup(group.getId()).getMemberList().size());
			} else {
				assertEquals("delete", action(ac));
				assertNull(IMClient.onLoadGroup(group.getId()));
			}
		}
	}

	@Test
	void groupChangedByAnotherMemberUpdatesTheOpenWindowThenGoesAway() throws Exception {
		Group group = group("别人改的群", "lisi");
		ChatWindow win = ChatWindowFactory.openChatWindow(group);
		loaded(win);
		Group changed = IMClient.onLoadGroup(group.getId());
		changed.getMemberList().add((Personal) UserManager.getUser("wangwu"));
		assertTrue(GroupAction.updateGroup(changed));
		notice(group, "update");
		waitFor(() -> participants(win) == 3);
		notice(group, "delete");
		waitFor(win::isClosed);
		assertNull(UserManager.getUser(group.getId()));
	}
}
