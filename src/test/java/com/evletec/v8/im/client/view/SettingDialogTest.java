package com.evletec.v8.im.client.view;

import static com.evletec.v8.im.client.ClientRun.find;
import static com.evletec.v8.im.client.ClientRun.onDialog;
import static com.evletec.v8.im.client.ClientRun.press;
import static com.evletec.v8.im.client.ClientRun.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evletec.v8.im.client.ChatWindowFactory;
import com.evletec.v8.im.client.ClientRun;
import com.evletec.v8.im.client.IMClient;
import com.evletec.v8.im.client.db.SQLLite;
import com.evletec.v8.im.client.user.UserManager;
import com.evletec.v8.im.net.ChangePasswordAction;
import com.evletec.v8.im.net.LoginAction;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/**
 * 系统设置：待办提醒、发送快捷键在聊天窗口里生效、修改密码后重新登录
 */
class SettingDialogTest {

	static void openSettings(SideWindow mainwin) {
		for (MenuItem item : mainwin.sysmenu.getItems()) {
			if ("设置".equals(item.getText())) {
				item.notifyListeners(SWT.Selection, new Event());
				return;// 修改密码后菜单已随主窗口关闭
			}
		}
	}

	@Test
	void taskReminderTurnedOffStopsFetchingTasksAndKeepsTheInterval() throws Throwable {
		SQLLite.addBase("taskremindstep", "");
		try {
			ClientRun.run(mainwin -> {
				onDialog("系统设置", shell -> {
					Text interval = find(shell, Text.class).stream().filter(t -> "5".equals(t.getText())).findFirst().get();
					interval.setText("10");
					interval.notifyListeners(SWT.KeyUp, new Event());
					for (Button b : find(shell, Button.class)) {
						if ("开启".equals(b.getText())) {
							b.setSelection(false);
							b.notifyListeners(SWT.Selection, new Event());
						}
					}
					assertFalse(interval.getEnabled());
					press(shell, "确定");
				});
				openSettings(mainwin);
				assertEquals("10", SQLLite.getBaseValue("taskremindstep"));
				SQLLite.removeMessage("TASK001");
				IMClient.loadTaskExec();
				long end = System.currentTimeMillis() + 1000;
				waitFor(() -> System.currentTimeMillis() > end);
				assertNull(SQLLite.getMessage("TASK001"));
			});
		} finally {
			SQLLite.addBase("taskremind", "true");
			SQLLite.addBase("taskremindstep", "");
		}
	}

	@Test
	void zeroIntervalIsRefusedWithTheWarningAndNotSaved() throws Throwable {
		SQLLite.addBase("taskremindstep", "7");
		try {
			ClientRun.run(mainwin -> {
				onDialog("系统设置", shell -> {
					Text interval = find(shell, Text.class).stream().filter(t -> "7".equals(t.getText())).findFirst().get();
					interval.setText("0");
					boolean[] inKeyUp = { true }, warned = { false };
					Display.getDefault().timerExec(100, () -> warned[0] = inKeyUp[0]);// 只有提示框开着时按键处理才没返回
					ClientRun.closingAlerts(() -> {
						interval.notifyListeners(SWT.KeyUp, new Event());
						return inKeyUp[0] = false;
					});
					assertTrue(warned[0]);
					assertEquals("7", SQLLite.getBaseValue("taskremindstep"));
				});
				openSettings(mainwin);
			});
		} finally {
			SQLLite.addBase("taskremindstep", "");
		}
	}

	@Test
	void sendKeyDecidesWhetherEnterSendsInTheChatWindow() throws Throwable {
		ClientRun.run(mainwin -> {
			SettingDialog settings = new SettingDialog(mainwin.getShell());
			assertFalse(enter(SWT.NONE).doit);// 按 Enter 发送
			settings.setSendNeedCtrl(true);// 选中“Ctrl+Enter”
			try {
				assertTrue(enter(SWT.NONE).doit);// Enter 只是换行
				assertFalse(enter(SWT.CONTROL).doit);
			} finally {
				settings.setSendNeedCtrl(false);
			}
		});
	}

	@Test
	void sendKeyBoxesSaveWhatTheyShow() throws Throwable {
		SQLLite.addUserBase("zhangsan", "sendNeedCtrl", false);
		try {
			ClientRun.run(mainwin -> {
				onDialog("系统设置", shell -> {
					Button enter = box(shell, "Enter"), ctrl = box(shell, "Ctrl+Enter");
					click(ctrl);// 选中“Ctrl+Enter”
					assertTrue(IMClient.sendNeedCtrl);
					assertFalse(enter.getSelection());
					click(ctrl);// 再点一次取消，回到“Enter”
					assertTrue(enter.getSelection());
					assertFalse(IMClient.sendNeedCtrl);
					click(enter);// 取消“Enter”，回到“Ctrl+Enter”
					assertTrue(ctrl.getSelection());
					assertTrue(IMClient.sendNeedCtrl);
					assertEquals("true", SQLLite.getUserBaseValue("zhangsan", "sendNeedCtrl"));
					press(shell, "确定");
				});
				openSettings(mainwin);
			});
		} finally {
			SQLLite.addUserBase("zhangsan", "sendNeedCtrl", false);
		}
	}

	static Button box(Shell shell, String text) {
		return find(shell, Button.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
	}

	// 像用户点复选框：先切换选中，再发选择事件
	static void click(Button b) {
		b.setSelection(!b.getSelection());
		b.notifyListeners(SWT.Selection, new Event());
	}

	// 在新开的聊天窗口输入框里按回车，返回按键事件（doit 为 false 表示按键用于发送）
	static Event enter(int stateMask) {
		ChatWindow chat = ChatWindowFactory.openChatWindow(UserManager.getUser("lisi"));
		waitFor(() -> {
			try {
				return chat.getWaitSend() != null;
			} catch (Exception e) {
				return false;// 页面还没载入
			}
		});
		Event e = new Event();
		e.keyCode = SWT.CR;
		e.stateMask = stateMask;
		e.doit = true;
		chat.getMsgout().notifyListeners(SWT.KeyDown, e);
		chat.dispose();
		return e;
	}

	@Test
	void changedPasswordAsksForANewLogin() throws Throwable {
		boolean[] loginShown = { false };
		ClientRun.run(mainwin -> {
			onDialog("系统设置", shell -> {
				List<Text> pass = find(shell, Text.class).stream().filter(t -> (t.getStyle() & SWT.PASSWORD) != 0).toList();
				pass.get(0).setText("123456");
				pass.get(1).setText("654321");
				pass.get(2).setText("654321");
				Display.getDefault().timerExec(500, new Runnable() {// 提示后回到登录窗口
					public void run() {
						Shell login = IMClient.getBaseShell();
						loginShown[0] = login != mainwin.getShell() && login.isVisible();
						if (loginShown[0]) {
							IMClient.stop(false);
						} else {
							Display.getDefault().timerExec(300, this);
						}
					}
				});
				ClientRun.closingAlerts(() -> {
					press(shell, "修改密码");
					return null;
				});
			});
			openSettings(mainwin);
		});
		assertTrue(loginShown[0]);
		assertEquals("error", LoginAction.doLogin("zhangsan", "123456").getString("status"));
		assertEquals("success", LoginAction.doLogin("zhangsan", "654321").getString("status"));
		assertTrue(ChangePasswordAction.doChange("654321", "123456"));
	}
}
