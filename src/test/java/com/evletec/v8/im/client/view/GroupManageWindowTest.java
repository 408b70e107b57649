package com.evletec.v8.im.client.view;

import static com.evletec.v8.im.client.ClientRun.click;
import static com.evletec.v8.im.client.ClientRun.find;
import static com.evletec.v8.im.client.ClientRun.item;
import static com.evletec.v8.im.client.ClientRun.onDialog;
import static com.evletec.v8.im.client.ClientRun.press;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evletec.v8.im.client.ClientRun;
import com.evletec.v8.im.client.ManageWindowFactory;
import com.evletec.v8.im.client.user.Group;
import com.evletec.v8.im.client.user.Personal;
import com.evletec.v8.im.client.user.UserManager;
import com.evletec.v8.im.net.GroupAction;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.Test;

class GroupManageWindowTest {

	// 点群组管理窗口顶部的链接
	static void link(Shell shell, String text) {
		for (Label label : find(shell, Label.class)) {
			if (text.equals(label.getText())) {
				click(label);
			}
		}
	}

	@Test
	void renameThroughTheInputDialog() throws Throwable {
		ClientRun.run(mainwin -> {
			GroupManageWindow win = ManageWindowFactory.openGroupmWindow((Group) UserManager.getUser("GROUP01"));
			onDialog("群组名称修改", shell -> {
				Text input = find(shell, Text.class).get(0);
				assertEquals("研发交流群", input.getText());
				input.setText("研发一组");
				press(shell, "确定");
			});
			link(win.getShell(), "修改群名称");
			assertEquals("研发一组", UserManager.getUser("GROUP01").getName());
			assertEquals("研发一组", GroupAction.getGroupInfo("GROUP01").getName());
		});
	}

	@Test
	void addMemberChosenInTheTree() throws Throwable {
		ClientRun.run(mainwin -> {
			GroupManageWindow win = ManageWindowFactory.openGroupmWindow((Group) UserManager.getUser("GROUP01"));
			onDialog("选择人员", shell -> {
				Tree tree = find(shell, Tree.class).get(0);
				tree.setSelection(item(tree.getItems(), "赵六"));
				tree.notifyListeners(SWT.MouseDoubleClick, new Event());
				press(shell, "确定");
			});
			link(win.getShell(), "添加成员");
			assertEquals(4, find(win.getShell(), Table.class).get(0).getItemCount());
			boolean added = false;
			for (Personal p : GroupAction.getGroupInfo("GROUP01").getMemberList()) {
				added |= "zhaoliu".equals(p.getId());
			}
			assertTrue(added);
		});
	}
}
