package com.evletec.v8.im.client.ScrTools;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;

/**
 * 截图的保存与复制
 */
public class GraphicsUtils {

	/**
	 * 弹出保存对话框把截图存为png，取消或失败返回false
	 */
	public static boolean exportImage(BufferedImage image, Capturer capturer) {
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle("保存截图");
		chooser.setSelectedFile(new File(DateToStringUtil.getStringByDate()));
		if (chooser.showSaveDialog(capturer.getCaptureWindow()) != JFileChooser.APPROVE_OPTION) {
			return false;
		}
		try {
			return ImageIO.write(image, "png", chooser.getSelectedFile());
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 把截图放到系统剪贴板
	 */
	public static void setClipboardImage(final BufferedImage image) {
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { DataFlavor.imageFlavor };
			}

			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return DataFlavor.imageFlavor.equals(flavor);
			}

			public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
				if (!isDataFlavorSupported(flavor)) {
					throw new UnsupportedFlavorException(flavor);
				}
				return image;
			}
		}, null);
	}
}
