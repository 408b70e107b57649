package com.evletec.v8.im.client.ScrTools;

import static com.evletec.v8.im.client.ClientRun.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evletec.v8.im.bean.ImageInfo;
import com.evletec.v8.im.client.ChatContext;
import com.evletec.v8.im.client.db.SQLLite;
import com.evletec.v8.im.client.user.Personal;
import com.evletec.v8.im.client.user.UserManager;
import com.evletec.v8.im.client.view.ChatWindow;
import com.evletec.v8.im.utils.ClipboardUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.function.Supplier;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * 截图：像聊天窗口那样开始截图，用鼠标拖出选区，再点控制面板的按钮
 */
class CapturerTest {
	static Display display;
	static ChatWindow chat;
	static Robot robot;
	Capturer capturer;
	Rectangle area;

	@BeforeAll
	static void openChat() throws Exception {
		display = Display.getDefault();
		UserManager.initUserInfo(person("capturer-test"));
		chat = new ChatWindow(person("capturer-peer"));
		chat.open();
		robot = new Robot();
	}

	static Personal person(String id) {
		Personal p = new Personal();
		p.setId(id);
		p.setName(id);
		UserManager.addUser(p);
		return p;
	}

	@BeforeEach
	void chatArea() throws Exception {
		capturer = Capturer.getInstance();
		org.eclipse.swt.graphics.Rectangle b = chat.getShell().getBounds();
		area = new Rectangle(b.x + 10, b.y + 5, 200, 60);
		pump(300);
	}

	//像聊天窗口那样开始截图并拖出选区
	BufferedImage select(ChatWindow target) throws Exception {
		BufferedImage before = robot.createScreenCapture(area);
		capturer.beginCapture(target);
		waitFor(() -> capturer.getCaptureWindow() != null && capturer.getCaptureWindow().isShowing());
		pump(300);
		robot.mouseMove(area.x, area.y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseMove(area.x + area.width / 2, area.y + area.height / 2);
		robot.mouseMove(area.x + area.width, area.y + area.height);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		waitFor(() -> button(capturer.getCaptureWindow(), "完成截图") != null);
		assertEquals(area.getSize(), capturer.getSelectedRectangle().getSize());
		pump(300);// 控制面板刚显示，等它能接收点击
		return before;
	}

	//按提示文字点按钮
	void click(Container in, String tip) {
		Point p = button(in, tip).getLocationOnScreen();
		robot.mouseMove(p.x + 10, p.y + 10);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
	}

	static AbstractButton button(Container in, String tip) {
		for (Component c : in.getComponents()) {
			if (c instanceof AbstractButton && c.isShowing() && (tip.equals(((AbstractButton) c).getToolTipText()) || tip.equals(((AbstractButton) c).getText()))) {
				return (AbstractButton) c;
			}
			if (c instanceof Container && button((Container) c, tip) != null) {
				return button((Container) c, tip);
			}
		}
		return null;
	}

	//在显示着的窗口里找某类窗口或组件
	static <T> T find(Class<T> type) {
		for (java.awt.Window w : java.awt.Window.getWindows()) {
			T t = w.isShowing() ? findIn(w, type) : null;
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	static <T> T findIn(Component c, Class<T> type) {
		if (type.isInstance(c)) {
			return type.cast(c);
		}
		if (c instanceof Container) {
			for (Component k : ((Container) c).getComponents()) {
				T t = findIn(k, type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	static void pump(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		waitFor(() -> System.currentTimeMillis() >= end);
	}

	static int[] pixels(BufferedImage img) {
		return img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
	}

	//截图粘贴后写入的图片
	static Supplier<File> pasted(int known) {
		return () -> {
			java.util.List<ImageInfo> list = SQLLite.getImageInfoList();
			return list.size() > known ? new File(list.get(list.size() - 1).getFileUrl()) : null;
		};
	}

	@Test
	void finishPastesSelectionIntoChat() throws Exception {
		int known = SQLLite.getImageInfoList().size();
		BufferedImage before = select(chat);
		click(capturer.getCaptureWindow(), "完成截图");
		waitFor(() -> pasted(known).get() != null);
		File file = pasted(known).get();
		assertTrue(file.getName().startsWith("cut_"));
		assertTrue(Arrays.equals(pixels(before), pixels(ImageIO.read(file))));
		assertFalse(capturer.getCaptureWindow().isShowing());
		//图片插在聊天输入框里，等待发送
		String id = SQLLite.getImageInfoList().get(known).getId();
		waitFor(() -> ChatContext.splitNodes(chat.getWaitSend()).stream().anyMatch(n -> id.equals(n[1])));
	}

	@Test
	void saveWritesSelectionToChosenFile() throws Exception {
		BufferedImage before = select(chat);
		click(capturer.getCaptureWindow(), "保存截图");
		waitFor(() -> find(JFileChooser.class) != null);
		JFileChooser chooser = find(JFileChooser.class);
		assertTrue(chooser.getSelectedFile().getName().matches("截图\\d{14}\\.png"));
		File file = File.createTempFile("capturer-test", ".png");
		SwingUtilities.invokeLater(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		waitFor(() -> !capturer.getCaptureWindow().isShowing());
		assertTrue(Arrays.equals(pixels(before), pixels(ImageIO.read(file))));
		file.delete();
	}

	@Test
	void editThenFinishPastesDrawing() throws Exception {
		int known = SQLLite.getImageInfoList().size();
		select(chat);
		click(capturer.getCaptureWindow(), "编辑截图");
		waitFor(() -> find(SnapShoot.class) != null && !capturer.getCaptureWindow().isShowing());
		SnapShoot editor = find(SnapShoot.class);
		pump(300);
		//在截图中间画一条横线
		Point p = ((JScrollPane) editor.getContentPane().getComponent(0)).getViewport().getView().getLocationOnScreen();
		robot.mouseMove(p.x + 20, p.y + 30);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseMove(p.x + 100, p.y + 30);
		robot.mouseMove(p.x + 180, p.y + 30);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		pump(300);
		click(editor, "完成");
		waitFor(() -> pasted(known).get() != null);
		BufferedImage img = ImageIO.read(pasted(known).get());
		assertEquals(area.getSize(), new java.awt.Dimension(img.getWidth(), img.getHeight()));
		assertEquals(Color.RED.getRGB(), img.getRGB(100, 30));
		waitFor(() -> !editor.isShowing());
	}

	@Test
	void cancelLeavesNothing() throws Exception {
		int known = SQLLite.getImageInfoList().size();
		ClipboardUtils.setSysClipboardText("capturer-test");
		select(chat);
		click(capturer.getCaptureWindow(), "退出截图");
		waitFor(() -> !capturer.getCaptureWindow().isShowing());
		pump(300);
		assertEquals(known, SQLLite.getImageInfoList().size());
		assertEquals("capturer-test", ClipboardUtils.getSysClipboardText());
	}

	@Test
	void hotkeyWithoutChatLeavesPictureOnClipboard() throws Exception {
		int known = SQLLite.getImageInfoList().size();
		BufferedImage before = select(null);
		click(capturer.getCaptureWindow(), "完成截图");
		waitFor(() -> !capturer.getCaptureWindow().isShowing());
		pump(300);
		BufferedImage img = (BufferedImage) ClipboardUtils.getImageFromClipboard();
		assertTrue(Arrays.equals(pixels(before), pixels(img)));
		assertEquals(known, SQLLite.getImageInfoList().size());
	}

	@Test
	void windowHiddenWhileCapturingIsOutOfThePicture() throws Exception {
		BufferedImage withChat = robot.createScreenCapture(area);
		capturer.beginCapture(chat);
		//窗口管理器稍后才把最小化的聊天窗口移开
		pump(50);
		chat.getShell().setVisible(false);
		waitFor(() -> capturer.getCaptureWindow() != null && capturer.getCaptureWindow().isShowing());
		BufferedImage grab = capturer.getScreenImage().getSubimage(area.x, area.y, area.width, area.height);
		SwingUtilities.invokeAndWait(() -> capturer.exitCapturer());
		pump(300);
		BufferedImage behind = robot.createScreenCapture(area);
		chat.getShell().setVisible(true);
		assertFalse(Arrays.equals(pixels(withChat), pixels(behind)));
		assertTrue(Arrays.equals(pixels(behind), pixels(grab)));
	}
}
