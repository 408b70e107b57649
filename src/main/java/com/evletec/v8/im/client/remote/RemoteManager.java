package com.evletec.v8.im.client.remote;

import com.evletec.v8.im.ClientConfig;
import com.evletec.v8.im.client.IMClient;
import com.evletec.v8.im.client.swt.SWT_AWT;
import com.evletec.v8.im.client.swt.Toolkits;
import com.evletec.v8.im.client.template.bean.Message;
import com.evletec.v8.im.client.user.Personal;
import com.evletec.v8.im.client.user.User;
import com.evletec.v8.im.client.user.UserManager;
import com.evletec.v8.im.client.view.ChatWindow;
import com.evletec.v8.im.client.view.Toast;
import com.evletec.v8.im.em.ContentType;
import com.evletec.v8.im.em.RemoteCommand;
import com.evletec.v8.im.utils.IDUtils;

import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * 远程控制与远程协助
 * 请求、接受、拒绝、中断以REMOTE消息发送（内容为RemoteCommand）；
 * 画面与键鼠经服务器Socket端口中转：双方先发一行“自己ID 对方ID”，接通后中转发来一个字节，
 * 被控方发送屏幕画面（长度+JPEG），控制方发送键鼠事件（类型、x、y、按键）。
 */
public class RemoteManager {
	private static boolean connected = false;
	private static String connecteduser;

	//待回应或连接中的对方及其聊天窗口
	private static Map<String, ChatWindow> windows = new HashMap<>();
	//当前的画面连接
	private static Socket socket;
	//控制方显示对方屏幕的窗口
	private static Shell viewer;

	//键鼠事件类型
	private static final int MOVE = 1, DOWN = 2, UP = 3, KEYDOWN = 4, KEYUP = 5;

	public static boolean isConnected() {
		return connected;
	}

	public static void setConnected(boolean connected) {
		RemoteManager.connected = connected;
	}

	public static String getConnecteduser() {
		return connecteduser;
	}

	public static void setConnecteduser(String connecteduser) {
		RemoteManager.connecteduser = connecteduser;
	}

	//请求控制对方电脑
	public static boolean requesttoControl(Shell shell, User user, ChatWindow chatwin) {
		return request(shell, user, chatwin, RemoteCommand.requestControl);
	}

	//邀请对方远程协助
	public static boolean requestRemoteAssistance(Shell shell, User user, ChatWindow chatwin) {
		return request(shell, user, chatwin, RemoteCommand.requaetRemote);
	}

	//收到控制请求
	public static boolean onReciveRequestControl(String userid, ChatWindow chatwin) {
		windows.put(userid, chatwin);
		return true;
	}

	//收到协助请求
	public static boolean onReciveRequestRemote(String userid, ChatWindow chatwin) {
		windows.put(userid, chatwin);
		return true;
	}

	//接受对方控制
	public static void receptionControl(String userid) {
		accept(userid, RemoteCommand.receptionControl, RemoteCommand.refuseControl);
	}

	//接受为对方远程协助
	public static void acceptRemote(String userid) {
		accept(userid, RemoteCommand.acceptRemote, RemoteCommand.refuseRemote);
	}

	public static void refuseControl(String userid) {
		refuse(userid, RemoteCommand.refuseControl);
	}

	public static void refuseRemote(String userid) {
		refuse(userid, RemoteCommand.refuseRemote);
	}

	//控制方中断
	public static void interruptControl(String userid) {
		if (stop(userid)) {
			send(userid, RemoteCommand.interruptControl);
		}
	}

	//被控方中断
	public static void interruptRemote(String userid) {
		if (stop(userid)) {
			send(userid, RemoteCommand.interruptRemote);
		}
	}

	public static void reciveRefuseControl(String userid) {
		stop(userid);
	}

	public static void reciveRefuseRemote(String userid) {
		stop(userid);
	}

	public static void reciveInterruptControl(String userid) {
		stop(userid);
	}

	public static void reciveInterruptRemote(String userid) {
		stop(userid);
	}

	//控制方：显示对方屏幕，发送本地键鼠事件
	public static void startController(String userid) throws Exception {
		Socket s = open(userid);
		DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
		Display display = Display.getCurrent();
		Shell shell = new Shell(display, SWT.SHELL_TRIM);
		shell.setText("远程控制 - " + UserManager.getUser(userid).getName());
		shell.setImage(IMClient.sysicon);
		shell.setLayout(new FillLayout());
		org.eclipse.swt.graphics.Rectangle area = display.getPrimaryMonitor().getClientArea();
		shell.setBounds(area.x + area.width / 8, area.y + area.height / 8, area.width * 3 / 4, area.height * 3 / 4);
		Canvas canvas = new Canvas(shell, SWT.DOUBLE_BUFFERED);
		Image[] frame = new Image[1];
		canvas.addListener(SWT.Paint, e -> {
			if (frame[0] != null) {
				org.eclipse.swt.graphics.Rectangle b = frame[0].getBounds(), c = canvas.getClientArea();
				e.gc.drawImage(frame[0], 0, 0, b.width, b.height, 0, 0, c.width, c.height);
			}
		});
		canvas.addListener(SWT.Dispose, e -> {
			if (frame[0] != null) {
				frame[0].dispose();
			}
		});
		//鼠标位置按对方屏幕缩放
		Listener input = e -> {
			if (frame[0] == null) {
				return;
			}
			org.eclipse.swt.graphics.Rectangle b = frame[0].getBounds(), c = canvas.getClientArea();
			int x = e.x * b.width / Math.max(c.width, 1), y = e.y * b.height / Math.max(c.height, 1);
			try {
				if (e.type == SWT.KeyDown || e.type == SWT.KeyUp) {
					write(out, e.type == SWT.KeyDown ? KEYDOWN : KEYUP, 0, 0, e.keyCode);
				} else {
					write(out, e.type == SWT.MouseDown ? DOWN : e.type == SWT.MouseUp ? UP : MOVE, x, y, e.button);
				}
			} catch (IOException er) {
			}
		};
		for (int type : new int[] { SWT.MouseMove, SWT.MouseDown, SWT.MouseUp, SWT.KeyDown, SWT.KeyUp }) {
			canvas.addListener(type, input);
		}
		//Tab、Esc等也发给对方
		canvas.addListener(SWT.Traverse, e -> e.doit = false);
		shell.addListener(SWT.Close, e -> interruptControl(userid));
		viewer = shell;
		shell.open();
		canvas.setFocus();
		thread(s, userid, () -> {
			DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			in.readByte();
			while (true) {
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				ImageData image = new ImageData(new ByteArrayInputStream(data));
				display.asyncExec(() -> {
					if (!canvas.isDisposed()) {
						if (frame[0] != null) {
							frame[0].dispose();
						}
						frame[0] = new Image(display, image);
						canvas.redraw();
					}
				});
			}
		});
	}

	//被控方：发送本机屏幕画面，回放对方的键鼠事件
	public static void startContrilled(String userid) throws Exception {
		Socket s = open(userid);
		Robot robot = new Robot();
		Rectangle screen = new Rectangle(Toolkits.getScreenSize());
		thread(s, userid, () -> {
			DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			in.readByte();
			thread(s, userid, () -> {
				DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				BufferedImage[] image = new BufferedImage[1];
				while (true) {
					buf.reset();
					//在界面线程截屏：本进程的GTK归SWT所有，Robot在其他线程读屏幕会卡住
					Display.getDefault().syncExec(() -> image[0] = robot.createScreenCapture(screen));
					ImageIO.write(image[0], "jpg", buf);
					out.writeInt(buf.size());
					buf.writeTo(out);
					out.flush();
					Thread.sleep(200);
				}
			});
			while (true) {
				int type = in.readInt(), x = in.readInt(), y = in.readInt(), value = in.readInt();
				try {
					if (type == KEYDOWN) {
						robot.keyPress(SWT_AWT.akey(value));
					} else if (type == KEYUP) {
						robot.keyRelease(SWT_AWT.akey(value));
					} else {
						robot.mouseMove(x, y);
						if (type == DOWN) {
							robot.mousePress(InputEvent.getMaskForButton(value));
						} else if (type == UP) {
							robot.mouseRelease(InputEvent.getMaskForButton(value));
						}
					}
				} catch (IllegalArgumentException e) {
					//对应不上的按键（akey返回-1）或鼠标键
				}
			}
		});
	}

	private static boolean request(Shell shell, User user, ChatWindow chatwin, RemoteCommand command) {
		if (connected) {
			Toast.makeText(shell, "您正在进行远程连接，请先断开", Toast.LENGTH_LONG).show();
		} else if (send(user.getId(), command)) {
			windows.put(user.getId(), chatwin);
			return true;
		}
		chatwin.refuseControl();
		return false;
	}

	private static void accept(String userid, RemoteCommand command, RemoteCommand refuse) {
		if (connected) {
			refuse(userid, refuse);
		} else if (windows.containsKey(userid) && send(userid, command)) {
			connected = true;
			connecteduser = userid;
		}
	}

	//拒绝待回应的请求；连接中收到他人的请求时也拒绝
	private static void refuse(String userid, RemoteCommand command) {
		if (stop(userid) || connected && UserManager.getUser(userid) instanceof Personal) {
			send(userid, command);
		}
	}

	//结束与对方待回应的请求或连接，恢复聊天窗口；没有则返回false
	private static boolean stop(String userid) {
		ChatWindow chatwin = windows.remove(userid);
		boolean active = connected && userid.equals(connecteduser);
		if (active) {
			connected = false;
			connecteduser = null;
			try {
				socket.close();
			} catch (Exception e) {
			}
			socket = null;
			if (viewer != null && !viewer.isDisposed()) {
				viewer.dispose();
			}
			viewer = null;
		}
		if (chatwin != null && !chatwin.isClosed()) {
			chatwin.refuseControl();
		}
		return active || chatwin != null;
	}

	private static boolean send(String userid, RemoteCommand command) {
		Message message = new Message();
		message.setId(IDUtils.getGUID());
		message.setContentType(ContentType.REMOTE.value());
		message.setContent(command.value());
		message.setFrom(UserManager.getCurrentUser().getId());
		message.setTo(userid);
		message.setSendTime(new Date().getTime());
		return IMClient.onSendMessage(message);
	}

	//连接服务器的中转
	private static Socket open(String userid) throws IOException {
		if (!connected || !userid.equals(connecteduser)) {
			throw new IOException("没有与" + userid + "的远程连接");
		}
		Socket s = new Socket(ClientConfig.getServerHost(), ClientConfig.getSocketPort());
		s.getOutputStream().write((UserManager.getCurrentUser().getId() + " " + userid + "\n").getBytes(StandardCharsets.UTF_8));
		socket = s;
		return s;
	}

	private static void write(DataOutputStream out, int type, int x, int y, int value) throws IOException {
		out.writeInt(type);
		out.writeInt(x);
		out.writeInt(y);
		out.writeInt(value);
		out.flush();
	}

	private interface Task {
		void run() throws Exception;
	}

	//后台收发，连接断开时结束本地的远程连接
	private static void thread(Socket s, String userid, Task task) {
		Thread t = new Thread(() -> {
			try {
				task.run();
			} catch (Exception e) {
			}
			Display display = Display.getDefault();
			if (!display.isDisposed()) {
				display.asyncExec(() -> {
					if (socket == s) {
						stop(userid);
					}
				});
			}
		}, "remote");
		t.setDaemon(true);
		t.start();
	}
}
