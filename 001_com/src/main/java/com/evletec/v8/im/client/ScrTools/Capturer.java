package com.evletec.v8.im.client.ScrTools;

import com.evletec.v8.im.client.view.ChatWindow;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.image.BufferedImage;

/**
 * 屏幕截图
 */
public class Capturer {
	private static Capturer instance;
	private Window captureWindow;
	private BufferedImage screenImage;
	private Rectangle selectedRectangle;

	public static Capturer getInstance() throws Exception {
		if (instance == null) {
			instance = new Capturer();
		}
		return instance;
	}

	public void beginCapture(ChatWindow target) {
	}

	public void callBackPaste() {
	}

	public void exitCapturer() {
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
