package com.evletec.v8.im.client.ScrTools;

import com.evletec.v8.im.client.view.ChatWindow;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * 屏幕截图：抓取全屏显示在置顶窗口中，拖动鼠标选取区域，选区旁显示控制面板
 */
public class Capturer {
	private static Capturer instance;
	private Robot robot;
	private JWindow captureWindow;
	private JPanel canvas;
	private ControlPanel controlPanel;
	private BufferedImage screenImage;
	private Rectangle selectedRectangle;
	//拖动起点
	private Point start;
	//截图完成后粘贴到的聊天窗口，可为空
	private ChatWindow target;

	private Capturer() throws Exception {
		robot = new Robot();
	}

	public static Capturer getInstance() throws Exception {
		if (instance == null) {
			instance = new Capturer();
		}
		return instance;
	}

	//开始截图
	public void beginCapture(ChatWindow target) {
		this.target = target;
		//稍等片刻，让隐藏的聊天窗口、关闭的菜单从屏幕上消失，露出的窗口重绘完毕
		Timer timer = new Timer(300, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (captureWindow == null) {
					createWindow();
				}
				Rectangle screen = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
				screenImage = robot.createScreenCapture(screen);
				selectedRectangle = null;
				controlPanel.setVisible(false);
				captureWindow.setBounds(screen);
				captureWindow.setAlwaysOnTop(true);
				captureWindow.setVisible(true);
				canvas.repaint();
			}
		});
		timer.setRepeats(false);
		timer.start();
	}

	private void createWindow() {
		captureWindow = new JWindow();
		canvas = new JPanel(null) {
			private static final long serialVersionUID = 1L;

			protected void paintComponent(Graphics g) {
				g.drawImage(screenImage, 0, 0, null);
				//选区外变暗
				g.setColor(new Color(0, 0, 0, 100));
				g.fillRect(0, 0, getWidth(), getHeight());
				Rectangle r = selectedRectangle;
				if (r != null) {
					g.drawImage(screenImage, r.x, r.y, r.x + r.width, r.y + r.height, r.x, r.y, r.x + r.width, r.y + r.height, null);
					g.setColor(new Color(0, 174, 255));
					g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
				}
			}
		};
		canvas.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
		MouseAdapter select = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				//右键退出截图
				if (SwingUtilities.isRightMouseButton(e)) {
					exitCapturer();
					return;
				}
				start = e.getPoint();
				selectedRectangle = null;
				controlPanel.setVisible(false);
				canvas.repaint();
			}

			public void mouseDragged(MouseEvent e) {
				if (start == null) {
					return;
				}
				Point p = e.getPoint();
				selectedRectangle = new Rectangle(Math.min(start.x, p.x), Math.min(start.y, p.y), Math.abs(p.x - start.x), Math.abs(p.y - start.y))
						.intersection(canvas.getBounds());
				canvas.repaint();
			}

			public void mouseReleased(MouseEvent e) {
				start = null;
				Rectangle r = selectedRectangle;
				if (r == null || r.isEmpty()) {
					selectedRectangle = null;
					return;
				}
				//控制面板放在选区右下方，放不下时放在上方或选区内
				int w = controlPanel.getWidth(), h = controlPanel.getHeight();
				int x = Math.max(0, Math.min(r.x + r.width - w, canvas.getWidth() - w));
				int y = r.y + r.height + 2;
				if (y + h > canvas.getHeight()) {
					y = r.y - h - 2 >= 0 ? r.y - h - 2 : r.y + r.height - h - 2;
				}
				controlPanel.setLocation(x, y);
				controlPanel.setVisible(true);
			}
		};
		canvas.addMouseListener(select);
		canvas.addMouseMotionListener(select);
		controlPanel = new ControlPanel(this);
		canvas.add(controlPanel);
		captureWindow.setContentPane(canvas);
	}

	//把剪贴板中的截图粘贴到聊天窗口
	public void callBackPaste() {
		if (target != null && !target.isClosed()) {
			target.doPasteFunction();
		}
	}

	//退出截图
	public void exitCapturer() {
		captureWindow.setVisible(false);
		controlPanel.setVisible(false);
		selectedRectangle = null;
		screenImage = null;
	}

	public Window getCaptureWindow() {
		return captureWindow;
	}

	public BufferedImage getScreenImage() {
		return screenImage;
	}

	public Rectangle getSelectedRectangle() {
		return selectedRectangle;
	}
}
