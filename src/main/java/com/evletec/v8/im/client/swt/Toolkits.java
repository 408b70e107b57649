/*
 * Reports the screen size in pixels, choosing where to measure it by how many screen devices the
 * local graphics environment has.
 */
package com.evletec.v8.im.client.swt;

import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;

public class Toolkits {

	/**
	 * 返回屏幕尺寸
	 */
	public static Dimension getScreenSize(){
		GraphicsEnvironment gpe = GraphicsEnvironment.getLocalGraphicsEnvironment();
		// With zero or one device, the default device's current display mode gives the width and
		// height. With several devices, AWT's toolkit screen size is used instead.
		if(gpe.getScreenDevices().length<=1){
			GraphicsDevice graphDevice = gpe.getDefaultScreenDevice();
			DisplayMode disMode= graphDevice.getDisplayMode();
			int sw=disMode.getWidth();
			int sh=disMode.getHeight();
			return new Dimension(sw, sh);
		}else{
			return Toolkit.getDefaultToolkit().getScreenSize();
		}
	}
}
