package com.evletec.v8.im.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evletec.v8.im.ServerFixture;
import com.evletec.v8.im.client.db.SQLLite;
import com.evletec.v8.im.client.user.UserManager;
import com.evletec.v8.im.client.view.SideWindow;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

/**
 * 测试用：按程序自己的流程登录服务器替身（IMClient.clientLogin，再打开主窗口加载联系人、群组、离线消息和待办），
 * 并在界面线程上处理事件直到条件成立。
 */
class ClientRun {

	static void login(String username) throws Exception {
		ServerFixture.start();
		IMClient.display = Display.getDefault();
		IMClient.isrun = true;
		IMClient.username = username;
		IMClient.password = "123456";
		UserManager.init();
		assertTrue(IMClient.clientLogin());
		// 待办在主窗口加载完成后最后取：清掉上次运行留下的，待办回来时登录流程已走完
		SQLLite.removeMessage("TASK001");
		SQLLite.removeMessage("TASK002");
		SideWindow win = new SideWindow(IMClient.imTitle);
		win.open();
		IMClient.setMainwin(win);
		waitFor(() -> IMClient.isonline && UserManager.getUser("GROUP01") != null && SQLLite.getMessage("TASK002") != null);
	}

	// IMClient.alert 是模态提示框：调用期间每隔一会儿按一次 Esc 把它关掉
	static <T> T closingAlerts(Supplier<T> call) {
		boolean[] done = { false };
		IMClient.display.timerExec(300, new Runnable() {
			public void run() {
				if (!done[0]) {
					Event e = new Event();
					e.type = SWT.KeyDown;
					e.keyCode = e.character = SWT.ESC;
					IMClient.display.post(e);
					e.type = SWT.KeyUp;
					IMClient.display.post(e);
					IMClient.display.timerExec(300, this);
				}
			}
		});
		try {
			return call.get();
		} finally {
			done[0] = true;
		}
	}

	static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "等待超时");
			if (!IMClient.display.readAndDispatch()) {
				IMClient.display.timerExec(20, () -> {
				});
				IMClient.display.sleep();
			}
		}
	}
}
