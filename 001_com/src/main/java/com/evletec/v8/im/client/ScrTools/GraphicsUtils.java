package com.evletec.v8.im.client.ScrTools;

import java.awt.image.BufferedImage;

/**
 * 截图的保存与复制
 */
public class GraphicsUtils {

	public static boolean exportImage(BufferedImage image, Capturer capturer) {
		return false;
	}

	public static void setClipboardImage(BufferedImage image) {
	}
}
