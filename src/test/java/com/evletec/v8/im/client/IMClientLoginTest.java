package com.evletec.v8.im.client;

import static com.evletec.v8.im.client.ClientRun.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evletec.v8.im.ServerFixture;
import com.evletec.v8.im.client.ClientRun.Peer;
import com.evletec.v8.im.client.db.SQLLite;
import com.evletec.v8.im.client.template.bean.Message;
import com.evletec.v8.im.client.user.UserManager;
import com.evletec.v8.im.client.view.SideWindow;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * 从程序入口启动：记住密码与自动登录在下次启动时生效；切换账号后别人看到的是新登录的用户
 */
class IMClientLoginTest {
	static List<String> loggedIn = new ArrayList<String>();

	@AfterEach
	void restore() throws Exception {
		SQLLite.addBase("atloginck", "false");
		SQLLite.addBase("rembpasss", "false");
		SQLLite.addUserPass("zhangsan", "");
	}

	/**
	 * IMClient.start 启动；登录窗口准备好时依次以 users 登录（没有就等它自己登录，勾选 checks），
	 * 每个主窗口载入后切换账号，最后一个载入后退出。记下每次登录的用户
	 */
	static void start(String[] users, String... checks) throws Exception {
		ServerFixture.start();
		Display display = Display.getDefault();
		loggedIn.clear();
		IMClient.mainwin = null;
		display.timerExec(300, new Runnable() {
			int next;
			SideWindow last;

			public void run() {
				display.timerExec(300, this);
				Shell login = IMClient.getBaseShell();
				if (IMClient.mainwin != last && UserManager.getUser("GROUP01") != null) {
					last = IMClient.mainwin;
					loggedIn.add(UserManager.getCurrentUser().getId() + (IMClient.autoconn ? "" : "（不自动重连）"));
					if (loggedIn.size() == Math.max(users.length, 1)) {
						display.timerExec(-1, this);
						IMClient.stop(false);
					} else {
						last.logout();// 切换账号
					}
				} else if (next < users.length && login != null && !login.isDisposed() && login.getShells().length == 0
						&& !find(login, Combo.class).isEmpty()) {
					for (Button b : find(login, Button.class)) {
						b.setSelection(List.of(checks).contains(b.getText()));
					}
					ClientRun.login(login, users[next++], "123456");
				}
			}
		});
		Runnable watchdog = () -> IMClient.stop(false);
		display.timerExec(30000, watchdog);
		IMClient.start();
		display.timerExec(-1, watchdog);
		long end = System.currentTimeMillis() + 1000;// 让退出时的断开做完
		while (System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				Thread.sleep(20);
			}
		}
		ClientRun.closeAll();
	}

	@Test
	void rememberedPasswordLogsInByItselfOnTheNextStart() throws Exception {
		start(new String[] { "zhangsan" }, "记住密码", "自动登录");
		assertEquals("123456", SQLLite.getUserPass("zhangsan"));
		start(new String[0]);
		assertEquals(List.of("zhangsan"), loggedIn);
	}

	@Test
	void afterSwitchingAccountOthersSeeTheNewUser() throws Exception {
		ServerFixture.start();
		Peer zhaoliu = new Peer("zhaoliu");
		start(new String[] { "zhangsan", "wangwu" });
		assertEquals(List.of("zhangsan", "wangwu"), loggedIn);
		List<String> states = new ArrayList<String>();
		for (Message m : zhaoliu.inbox) {
			if ("onlinstate".equals(m.getContentType())) {
				states.add(m.getFrom() + " " + m.getContent());
			}
		}
		assertTrue(states.indexOf("wangwu online") > states.indexOf("zhangsan offline"), states.toString());
		assertTrue(states.indexOf("zhangsan offline") > states.indexOf("zhangsan online"), states.toString());
	}
}
