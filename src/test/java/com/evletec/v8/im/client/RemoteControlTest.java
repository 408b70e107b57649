package com.evletec.v8.im.client;

import static com.evletec.v8.im.client.ClientRun.shell;
import static com.evletec.v8.im.client.ClientRun.waitFor;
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

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.net.Socket;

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
	static ClientRun.Peer lisi, wangwu;

	@BeforeAll
	static void login() throws Exception {
		ClientRun.login("zhangsan");
		display = IMClient.display;
		lisi = new ClientRun.Peer("lisi");
		wangwu = new ClientRun.Peer("wangwu");
	}

	// 张三请求控制李四，李四接受：张三看到李四的画面，点击与按键按李四的屏幕发过去；李四连接中王五的请求被拒绝；李四断开后张三复原
	@Test
	void controlsThePeersScreen() throws Exception {
		ChatWindow win = ChatWindowFactory.openChatWindow(UserManager.getUser("lisi"));
		win.requesttoControl();
		assertEquals("requestControl", next(lisi));
		send(lisi, "zhangsan", "receptionControl");
		waitFor(RemoteManager::isConnected);
		Socket relay = relay("lisi", "zhangsan");
		DataOutputStream out = new DataOutputStream(relay.getOutputStream());
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
		out.writeInt(jpg.size());
		jpg.writeTo(out);
		waitFor(() -> shell("远程控制 - 李四") != null);
		Shell viewer = shell("远程控制 - 李四");
		Canvas canvas = (Canvas) viewer.getChildren()[0];
		Point size = canvas.getSize();
		DataInputStream in = new DataInputStream(relay.getInputStream());
		// 画面到达前不发送事件
		waitFor(() -> {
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
		assertEquals("refuseControl", next(wangwu));

		send(lisi, "zhangsan", "interruptRemote");
		waitFor(() -> !RemoteManager.isConnected() && viewer.isDisposed());
		assertTrue(normal(win));
		assertEquals(-1, in.read());
	}

	// 张三邀请李四远程协助，李四接受：张三的屏幕画面发给李四，李四的点击与按键在张三的屏幕上回放；张三断开，李四收到中断
	@Test
	void isControlledByTheAssistant() throws Exception {
		ChatWindow win = ChatWindowFactory.openChatWindow(UserManager.getUser("lisi"));
		win.requestRemoteAssistance();
		assertEquals("requaetRemote", next(lisi));
		send(lisi, "zhangsan", "acceptRemote");
		waitFor(RemoteManager::isConnected);
		Socket relay = relay("lisi", "zhangsan");
		DataInputStream in = new DataInputStream(relay.getInputStream());
		waitFor(() -> available(in) > 0); // 截屏在界面线程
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
		waitFor(() -> "a".equals(text.getText()));
		target.dispose();

		((Button) field(win, "cancelbtn")).notifyListeners(SWT.Selection, new Event());
		assertEquals("interruptRemote", next(lisi));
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
		assertEquals("requestControl", next(lisi)); // 之前没有发出别的远程消息
		assertFalse(normal(win));
		send(lisi, "zhangsan", "refuseControl");
		waitFor(() -> normal(win));
	}

	// “关闭”按钮（dispose）收回待回应的请求：张三发出的控制请求被中断，李四发来的协助请求被拒绝
	@Test
	void closingTheWindowWithdrawsPendingRequests() throws Exception {
		ChatWindow win = ChatWindowFactory.openChatWindow(UserManager.getUser("lisi"));
		win.requesttoControl();
		assertEquals("requestControl", next(lisi));
		close(win);
		assertEquals("interruptControl", next(lisi));
		send(lisi, "zhangsan", "requaetRemote");
		waitFor(() -> ChatWindowFactory.getChatWindow("lisi") != win);
		close(ChatWindowFactory.getChatWindow("lisi"));
		assertEquals("refuseRemote", next(lisi));
	}

	// 页面载入、窗口打开后的收尾（createCompletion 挂上关闭监听）都做完后再关闭（关闭时要读输入框）
	static void close(ChatWindow win) {
		waitFor(() -> "function".equals(win.getMsgout().evaluate("return typeof getWaitSend")) && !display.readAndDispatch());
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

	static void send(ClientRun.Peer from, String to, String command) {
		Message m = IMClientTest.text(from == lisi ? "lisi" : "wangwu", to, "");
		m.setContentType(ContentType.REMOTE.value());
		m.setContent(command);
		from.client.sendMessage(m.toString());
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

	// 对方收到的下一条远程命令
	static String next(ClientRun.Peer peer) {
		return peer.next(ContentType.REMOTE.value()).getContent();
	}
}
