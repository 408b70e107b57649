package com.evletec.v8.im.client.view;

import static com.evletec.v8.im.client.ClientRun.click;
import static com.evletec.v8.im.client.ClientRun.find;
import static com.evletec.v8.im.client.ClientRun.onDialog;
import static com.evletec.v8.im.client.ClientRun.press;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evletec.v8.im.client.ClientRun;
import com.evletec.v8.im.client.IMClient;
import com.evletec.v8.im.client.db.SQLLite;
import com.evletec.v8.im.client.head.HeadData;
import com.evletec.v8.im.client.ui.CustomButton;
import com.evletec.v8.im.client.ui.ImageButton;
import com.evletec.v8.im.client.ui.tree.CTree;
import com.evletec.v8.im.client.user.UserManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

class SideWindowScreensTest {

	@Test
	void avatarChoiceReachesTheCurrentUser() throws Throwable {
		final String[] chosen = new String[1];
		ClientRun.run(mainwin -> {
			onDialog("头像设置", shell -> {
				CustomButton head = find(shell, CustomButton.class).get(1);
				chosen[0] = ((HeadData) head.getData()).getKey();
				click(head);
				assertTrue(head.getSelection());
				press(shell, "确定");
			});
			click(mainwin.header);
			assertEquals(chosen[0], UserManager.getCurrentUser().getHead());
			assertEquals(chosen[0], SQLLite.getUser("zhangsan").getHead());
		});
	}

	@Test
	void skinChoiceRepaintsAndIsKept() throws Throwable {
		ClientRun.run(mainwin -> {
			onDialog("皮肤设置", shell -> {
				for (ImageButton skin : find(shell, ImageButton.class)) {
					if ("3".equals(skin.getData())) {
						click(skin);
						assertSame(skin.getImage(), mainwin.getShell().getBackgroundImage());
						assertSame(skin.getImage(), shell.getBackgroundImage());
					}
				}
				assertEquals("3", UserManager.getCurrentUser().getBgimg());
			});
			for (ImageButton b : find(mainwin.getShell(), ImageButton.class)) {
				if ("换皮肤".equals(b.getToolTipText())) {
					click(b);
				}
			}
			assertEquals("3", SQLLite.getUser("zhangsan").getBgimg());
		});
	}

	@Test
	void settingsPagesAndSendKey() throws Throwable {
		ClientRun.run(mainwin -> {
			onDialog("系统设置", shell -> {
				CTree menu = find(shell, CTree.class).get(0);
				for (TreeItem item : menu.getItems()) {
					if (item.getText().contains("修改密码")) {
						menu.setSelection(item);
						Event e = new Event();
						e.item = item;
						menu.notifyListeners(SWT.Selection, e);
					}
				}
				for (Label label : find(shell, Label.class)) {// 修改密码页在上，常规页隐去
					if (label.getText().startsWith("旧密码")) {
						assertTrue(label.isVisible());
					}
					if (label.getText().startsWith("发送消息快捷键")) {
						assertFalse(label.isVisible());
					}
				}
				for (Button b : find(shell, Button.class)) {
					if ("Ctrl+Enter".equals(b.getText())) {
						b.setSelection(true);
						b.notifyListeners(SWT.Selection, new Event());
					}
				}
				press(shell, "确定");
			});
			for (MenuItem item : mainwin.sysmenu.getItems()) {
				if ("设置".equals(item.getText())) {
					item.notifyListeners(SWT.Selection, new Event());
				}
			}
			assertTrue(IMClient.sendNeedCtrl);
			assertEquals("true", SQLLite.getUserBaseValue("zhangsan", "sendNeedCtrl"));
			SQLLite.addUserBase("zhangsan", "sendNeedCtrl", false);// 还原，免得影响以后的登录
		});
	}
}
