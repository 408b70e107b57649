package com.evletec.v8.im.client;

import com.evletec.v8.im.ServerFixture;
import com.evletec.v8.im.client.db.SQLLite;
import com.evletec.v8.im.client.template.bean.Message;
import com.evletec.v8.im.client.user.UserManager;
import com.evletec.v8.im.client.view.SideWindow;
import com.evletec.v8.im.net.chat.ChatClient;
import com.evletec.v8.im.net.chat.ChatClientHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.internal.Converter;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Assertions;

/**
 * 测试用：从程序自己的入口 IMClient.start 启动客户端，在登录窗口以 zhangsan 登录，
 * 主窗口打开后在事件循环里执行测试步骤，再像“退出”一样停止（不结束进程）；
 * 或者按登录窗口的流程直接登录（IMClient.clientLogin，再打开主窗口），在测试线程上处理事件。
 */
public class ClientRun {

	public interface Steps {
		void run(SideWindow mainwin) throws Exception;
	}

	public interface ShellSteps {
		void run(Shell shell) throws Exception;
	}

	/**
	 * 另一个用户的聊天连接（只用 ChatClient），收到的消息放进 inbox
	 */
	public static class Peer {
		public final BlockingQueue<Message> inbox = new LinkedBlockingQueue<>();
		public final ChatClient client;

		public Peer(String userid) {
			client = new ChatClient(userid, new ChatClientHandler(new ChatClientHandler.Callback() {
				public void connected() {
				}

				public void messageReceived(String message) {
					inbox.add(Message.jsonTo(message));
				}

				public void disconnected() {
				}
			}), true);
			Assertions.assertTrue(client.connect());
			client.login(userid, "PC");
		}

		// 等下一条这种类型的消息，期间处理界面事件（远程、语音等消息由界面线程发出）
		public Message next(String contentType) {
			Message[] got = new Message[1];
			waitFor(() -> (got[0] = inbox.poll()) != null && contentType.equals(got[0].getContentType()));
			return got[0];
		}
	}

	static Throwable error;// 事件循环里出现的失败

	public static void run(final Steps steps) throws Throwable {
		ServerFixture.start();
		SQLLite.addBase("atloginck", "false");
		SQLLite.addBase("taskremind", "true");
		final Display display = Display.getDefault();
		IMClient.mainwin = null;
		display.timerExec(300, new Runnable() {
			boolean sent;

			public void run() {
				try {
					if (IMClient.mainwin == null) {
						Shell login = IMClient.getBaseShell();
						if (!sent && login != null && !login.isDisposed() && !find(login, Combo.class).isEmpty()
								&& login.getShells().length == 0) {// 等登录窗口的等待框关闭（已填好上次的登录名）
							login(login, "zhangsan", "123456");
							sent = true;
						}
						display.timerExec(300, this);
						return;
					}
					waitFor(() -> UserManager.getUser("GROUP01") != null);// 主窗口在后台载入联系人和群组
					steps.run(IMClient.mainwin);
				} catch (Throwable t) {
					if (error == null) {// 对话框里的失败先发生，留下它
						error = t;
					}
				}
				IMClient.stop(false);
			}
		});
		// 卡住时（例如对话框没有关闭）关闭所有窗口并停止
		Runnable watchdog = new Runnable() {
			public void run() {
				error = new AssertionError("超时");
				closeAll();
				IMClient.stop(false);
			}
		};
		display.timerExec(60000, watchdog);
		IMClient.start();
		display.timerExec(-1, watchdog);
		// 让退出时断开聊天连接（异步）做完，断线回调在不运行时才不会自动重连
		long end = System.currentTimeMillis() + 1000;
		while (System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				Thread.sleep(20);
			}
		}
		closeAll();
		check();
	}

	/**
	 * 按程序的登录流程登录服务器替身，打开主窗口并等联系人、群组、离线消息和待办加载完
	 */
	public static void login(String username) throws Exception {
		ServerFixture.start();
		IMClient.display = Display.getDefault();
		IMClient.isrun = true;
		IMClient.username = username;
		IMClient.password = "123456";
		UserManager.init();
		Assertions.assertTrue(IMClient.clientLogin());
		// 待办在主窗口加载完成后最后取：清掉上次运行留下的，待办回来时登录流程已走完
		SQLLite.removeMessage("TASK001");
		SQLLite.removeMessage("TASK002");
		SideWindow win = new SideWindow(IMClient.imTitle);
		win.open();
		IMClient.setMainwin(win);
		waitFor(() -> IMClient.isonline && UserManager.getUser("GROUP01") != null && SQLLite.getMessage("TASK002") != null);
	}

	// IMClient.alert 是模态提示框：调用期间每隔一会儿按一次 Esc 把它关掉
	public static <T> T closingAlerts(Supplier<T> call) {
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

	/**
	 * 确认框（IMClient.confirm 等）是 GTK 的对话框，没有窗口管理器时按键到不了、位置也不定：
	 * 调用期间给打开的这种对话框回答“确定”
	 */
	static <T> T confirming(Supplier<T> call) {
		boolean[] done = { false };
		byte[] response = Converter.wcsToMbcs("response", true);
		IMClient.display.timerExec(300, new Runnable() {
			public void run() {
				if (!done[0]) {
					long list = GTK.gtk_window_list_toplevels();
					for (long l = list; l != 0; l = OS.g_list_next(l)) {
						long window = OS.g_list_data(l);
						if (OS.g_signal_lookup(response, OS.G_OBJECT_TYPE(window)) != 0) {
							OS.g_signal_emit_by_name(window, response, SWT.OK);
						}
					}
					OS.g_list_free(list);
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

	/**
	 * 下一个弹出的菜单显示时选它的一项（页面里的右键菜单不挂在控件上）
	 */
	public static void onMenu(final String text) {
		final Display display = Display.getDefault();
		display.addFilter(SWT.Show, new Listener() {
			public void handleEvent(Event e) {
				if (e.widget instanceof Menu) {
					display.removeFilter(SWT.Show, this);
					final Menu menu = (Menu) e.widget;
					display.asyncExec(() -> {
						menu.setVisible(false);
						choose(menu, text);
					});
				}
			}
		});
	}

	/**
	 * 选菜单项
	 */
	public static void choose(Menu menu, String text) {
		for (MenuItem item : menu.getItems()) {
			if (text.equals(item.getText())) {
				item.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new AssertionError("没有菜单项：" + text);
	}

	/**
	 * 抛出事件循环里记下的失败
	 */
	public static void check() throws Throwable {
		Throwable t = error;
		error = null;
		if (t != null) {
			throw t;
		}
	}

	/**
	 * 标题为 title 的对话框打开后执行操作；操作后对话框还开着就关闭它，免得模态循环不返回
	 */
	public static void onDialog(final String title, final ShellSteps steps) {
		final Display display = Display.getDefault();
		display.timerExec(100, new Runnable() {
			public void run() {
				final Shell shell = shell(title);
				if (shell == null) {
					display.timerExec(100, this);
					return;
				}
				// 计时器可能在 Shell.open 之中触发：等 open 返回后再操作
				display.asyncExec(() -> {
					try {
						steps.run(shell);
					} catch (Throwable t) {
						error = t;
					}
					if (!shell.isDisposed()) {
						shell.dispose();
					}
				});
			}
		});
	}

	/**
	 * 像用户那样在聊天页面的输入框里输入文字
	 */
	public static void type(Browser page, String text) {
		page.execute("document.getElementById('input').focus(); document.execCommand('insertText', false, '" + text + "');");
	}

	/**
	 * 左键单击自绘控件（ImageButton、CustomButton、CircularImage）
	 */
	public static void click(Control control) {
		Event e = new Event();
		e.button = 1;
		control.notifyListeners(SWT.MouseUp, e);
	}

	/**
	 * 按下对话框的按钮
	 */
	public static void press(Shell shell, String text) {
		for (Button b : find(shell, Button.class)) {
			if (text.equals(b.getText())) {
				b.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new AssertionError("没有按钮：" + text);
	}

	/**
	 * 在登录窗口填写登录名和密码，在密码框按回车
	 */
	public static void login(Shell loginShell, String name, String password) {
		find(loginShell, Combo.class).get(0).setText(name);
		for (Text text : find(loginShell, Text.class)) {
			if ((text.getStyle() & SWT.PASSWORD) != 0) {
				text.setText(password);
				Event e = new Event();
				e.keyCode = SWT.CR;
				text.notifyListeners(SWT.KeyUp, e);
			}
		}
	}

	static void closeAll() {
		for (Shell s : Display.getDefault().getShells()) {
			s.dispose();
		}
	}

	/**
	 * 处理事件直到条件成立（最多 15 秒）
	 */
	public static void waitFor(BooleanSupplier condition) {
		Display display = Display.getDefault();
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("等待超时");
			}
			if (!display.readAndDispatch()) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	/**
	 * 控件树中某类的全部控件
	 */
	public static <T> List<T> find(Control root, Class<T> type) {
		List<T> list = new ArrayList<T>();
		if (type.isInstance(root)) {
			list.add(type.cast(root));
		}
		if (root instanceof Composite) {
			for (Control c : ((Composite) root).getChildren()) {
				list.addAll(find(c, type));
			}
		}
		return list;
	}

	/**
	 * 按文字找树节点（含下级）
	 */
	public static TreeItem item(TreeItem[] items, String text) {
		for (TreeItem item : items) {
			TreeItem found = text.equals(item.getText().trim()) ? item : item(item.getItems(), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * 按标题找打开的窗口
	 */
	public static Shell shell(String text) {
		for (Shell s : Display.getDefault().getShells()) {
			if (!s.isDisposed() && text.equals(s.getText())) {
				return s;
			}
		}
		return null;
	}
}
