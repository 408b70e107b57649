package com.evletec.v8.im.client.ScrTools;

import java.awt.image.BufferedImage;

/**
 * 截图编辑
 */
public class SnapShoot {

	public static SnapShoot getInstance(BufferedImage image, Capturer capturer) {
		return new SnapShoot();
	}

	public void showFrame() {
	}
}
