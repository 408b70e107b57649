package com.evletec.v8.im.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evletec.v8.im.ClientConfig;
import com.evletec.v8.im.client.remote.RemoteManager;
import com.evletec.v8.im.client.swt.Toolkits;
import com.evletec.v8.im.client.template.bean.Message;
import com.evletec.v8.im.client.user.UserManager;
import com.evletec.v8.im.client.view.ChatWindow;
import com.evletec.v8.im.em.ContentType;
import com.evletec.v8.im.net.chat.ChatClient;
import com.evletec.v8.im.net.chat.ChatClientHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 远程控制与远程协助：本进程的客户端登录为张三，李四、王五是经聊天服务器与远程中转的脚本对方。
 */
class RemoteControlTest {

	static Display display;
	static ChatClient lisi, wangwu;
	static BlockingQueue<String> lisiGot = new LinkedBlockingQueue<>(), wangwuGot = new LinkedBlockingQueue<>();

	@BeforeAll
	static void login() throws Exception {
		ClientRun.login("zhangsan");
		display = IMClient.display;
		lisi = peer("lisi", lisiGot);
		wangwu = peer("wangwu", wangwuGot);
	}

	// 张三请求控制李四，李四接受：张三看到李四的画面，点击与按键按李四的屏幕发过去；李四连接中王五的请求被拒绝；李四断开后张三复原
	@Test
	void controlsThePeersScreen() throws Exception {
		ChatWindow win = ChatWindowFactory.openChatWindow(UserManager.getUser("lisi"));
		win.requesttoControl();
		assertEquals("requestControl", next(lisiGot));
		send(lisi, "zhangsan", "receptionControl");
		until(RemoteManager::isConnected);
		Socket relay = relay("lisi", "zhangsan");
		DataOutputStream out = new DataOutputStream(relay.getOutputStream());
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
		out.writeInt(jpg.size());
		jpg.writeTo(out);
		Shell viewer = shell("远程控制 - 李四");
		Canvas canvas = (Canvas) viewer.getChildren()[0];
		Point size = canvas.getSize();
		DataInputStream in = new DataInputStream(relay.getInputStream());
		// 画面到达前不发送事件
		until(() -> {
			canvas.notifyListeners(SWT.MouseMove, new Event());
			return available(in) > 0;
		});
		Event click = new Event();
		click.x = size.x / 2;
		click.y = size.y / 2;
		click.button = 1;
		canvas.notifyListeners(SWT.MouseDown, click);
		Event key = new Event();
		key.keyCode = 'a';
		canvas.notifyListeners(SWT.KeyDown, key);
		int[] e = event(in);
		while (e[0] == 1) {
			e = event(in);
		}
		assertEquals(2, e[0]);
		assertTrue(Math.abs(e[1] - 200) <= 1 && Math.abs(e[2] - 150) <= 1, e[1] + "," + e[2]);
		assertEquals(1, e[3]);
		assertEquals(4, event(in)[0]);

		send(wangwu, "zhangsan", "requestControl");
		assertEquals("refuseControl", next(wangwuGot));

		send(lisi, "zhangsan", "interruptRemote");
		until(() -> !RemoteManager.isConnected() && viewer.isDisposed());
		assertTrue(normal(win));
		assertEquals(-1, in.read());
	}

	// 张三邀请李四远程协助，李四接受：张三的屏幕画面发给李四，李四的点击与按键在张三的屏幕上回放；张三断开，李四收到中断
	@Test
	void isControlledByTheAssistant() throws Exception {
		ChatWindow win = ChatWindowFactory.openChatWindow(UserManager.getUser("lisi"));
		win.requestRemoteAssistance();
		assertEquals("requaetRemote", next(lisiGot));
		send(lisi, "zhangsan", "acceptRemote");
		until(RemoteManager::isConnected);
		Socket relay = relay("lisi", "zhangsan");
		DataInputStream in = new DataInputStream(relay.getInputStream());
		until(() -> available(in) > 0); // 截屏在界面线程
		byte[] frame = new byte[in.readInt()];
		in.readFully(frame);
		assertEquals(Toolkits.getScreenSize().width, ImageIO.read(new ByteArrayInputStream(frame)).getWidth());

		Shell target = new Shell(display);
		target.setBounds(100, 100, 200, 80);
		Text text = new Text(target, SWT.BORDER);
		text.setBounds(0, 0, 200, 40);
		target.open();
		Point p = text.toDisplay(100, 20);
		DataOutputStream out = new DataOutputStream(relay.getOutputStream());
		for (int[] e : new int[][] { { 1, p.x, p.y, 0 }, { 2, p.x, p.y, 1 }, { 3, p.x, p.y, 1 }, { 4, 0, 0, 'a' }, { 5, 0, 0, 'a' } }) {
			for (int v : e) {
				out.writeInt(v);
			}
		}
		until(() -> "a".equals(text.getText()));
		target.dispose();

		((Button) field(win, "cancelbtn")).notifyListeners(SWT.Selection, new Event());
		assertEquals("interruptRemote", next(lisiGot));
		assertFalse(RemoteManager.isConnected());
		assertTrue(normal(win));
		while (in.read() != -1) {
		}
	}

	// 没有待回应的请求时关闭窗口不发远程消息；李四拒绝张三的控制请求，张三的窗口复原
	@Test
	void refusedRequestRestoresTheWindow() throws Exception {
		ChatWindow win = ChatWindowFactory.openChatWindow(UserManager.getUser("lisi"));
		// 关闭窗口（shellClosed）时执行的取消
		((SelectionAdapter) field(win, "cancelconnet")).widgetSelected(null);
		win.requesttoControl();
		assertEquals("requestControl", next(lisiGot)); // 之前没有发出别的远程消息
		assertFalse(normal(win));
		send(lisi, "zhangsan", "refuseControl");
		until(() -> normal(win));
	}

	// “关闭”按钮（dispose）收回待回应的请求：张三发出的控制请求被中断，李四发来的协助请求被拒绝
	@Test
	void closingTheWindowWithdrawsPendingRequests() throws Exception {
		ChatWindow win = ChatWindowFactory.openChatWindow(UserManager.getUser("lisi"));
		win.requesttoControl();
		assertEquals("requestControl", next(lisiGot));
		close(win);
		assertEquals("interruptControl", next(lisiGot));
		send(lisi, "zhangsan", "requaetRemote");
		until(() -> ChatWindowFactory.getChatWindow("lisi") != win);
		close(ChatWindowFactory.getChatWindow("lisi"));
		assertEquals("refuseRemote", next(lisiGot));
	}

	// 页面载入、窗口打开后的收尾（createCompletion 挂上关闭监听）都做完后再关闭（关闭时要读输入框）
	static void close(ChatWindow win) {
		until(() -> "function".equals(win.getMsgout().evaluate("return typeof getWaitSend")) && !display.readAndDispatch());
		win.dispose();
		assertTrue(win.isClosed());
	}

	static boolean normal(ChatWindow win) {
		try {
			return ((StackLayout) field(win, "stackLayout")).topControl == field(win, "rightsite")
					&& ((Control) field(win, "rqcontrol")).isEnabled();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static Object field(ChatWindow win, String name) throws Exception {
		Field f = ChatWindow.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(win);
	}

	// 脚本对方：登录聊天服务器，收到的远程命令放入队列
	static ChatClient peer(String id, BlockingQueue<String> got) {
		ChatClient c = new ChatClient(id, new ChatClientHandler(new ChatClientHandler.Callback() {
			public void connected() {
			}

			public void messageReceived(String msg) {
				Message m = Message.jsonTo(msg);
				if (m != null && ContentType.REMOTE.value().equals(m.getContentType())) {
					got.add(m.getContent());
				}
			}

			public void disconnected() {
			}
		}), true);
		assertTrue(c.connect());
		c.login(id, "PC");
		return c;
	}

	static void send(ChatClient from, String to, String command) {
		Message m = new Message();
		m.setId(Long.toString(System.nanoTime()));
		m.setContentType(ContentType.REMOTE.value());
		m.setContent(command);
		m.setFrom(from == lisi ? "lisi" : "wangwu");
		m.setTo(to);
		m.setSendTime(System.currentTimeMillis());
		from.sendMessage(m.toString());
	}

	// 对方连到远程中转并等到接通
	static Socket relay(String self, String peer) throws Exception {
		Socket s = new Socket("localhost", ClientConfig.getSocketPort());
		s.setSoTimeout(10000);
		s.getOutputStream().write((self + " " + peer + "\n").getBytes());
		assertEquals('\n', s.getInputStream().read());
		return s;
	}

	static int[] event(DataInputStream in) throws Exception {
		return new int[] { in.readInt(), in.readInt(), in.readInt(), in.readInt() };
	}

	static int available(DataInputStream in) {
		try {
			return in.available();
		} catch (Exception e) {
			return 0;
		}
	}

	static Shell shell(String title) {
		Shell[] found = new Shell[1];
		until(() -> {
			for (Shell s : display.getShells()) {
				if (title.equals(s.getText())) {
					found[0] = s;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	static String next(BlockingQueue<String> q) {
		String[] got = new String[1];
		until(() -> (got[0] = q.poll()) != null);
		return got[0];
	}

	static void until(BooleanSupplier ok) {
		long end = System.currentTimeMillis() + 10000;
		while (!ok.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "超时");
			if (!display.readAndDispatch()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
			}
		}
	}
}
