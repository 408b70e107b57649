package com.evletec.v8.im.client.view;

import static com.evletec.v8.im.client.ClientRun.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evletec.v8.im.client.swt.SWTImageCanvas;

import java.io.File;
import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImageViewerTest {

	static final int RED = 0xFF0000, BLUE = 0x0000FF;

	ImageViewer viewer;
	SWTImageCanvas canvas;

	// 画布当前显示的像素
	ImageData shot() {
		Display display = Display.getDefault();
		long end = System.currentTimeMillis() + 500;
		while (System.currentTimeMillis() < end) {
			display.readAndDispatch();
		}
		Rectangle area = canvas.getClientArea();
		Image image = new Image(display, area.width, area.height);
		GC gc = new GC(canvas);
		gc.copyArea(image, 0, 0);
		gc.dispose();
		ImageData data = image.getImageData();
		image.dispose();
		return data;
	}

	static int color(ImageData data, int x, int y) {
		RGB rgb = data.palette.getRGB(data.getPixel(x, y));
		return rgb.red << 16 | rgb.green << 8 | rgb.blue;
	}

	// 中间一行上非白色像素的宽度
	static int width(ImageData data) {
		int w = 0;
		for (int x = 0; x < data.width; x++) {
			if (color(data, x, data.height / 2) != 0xFFFFFF) {
				w++;
			}
		}
		return w;
	}

	void press(String text) {
		for (ToolItem item : find(viewer.getShell(), ToolBar.class).get(0).getItems()) {
			if (text.equals(item.getText())) {
				item.notifyListeners(SWT.Selection, new Event());
			}
		}
	}

	@Test
	void zoomAndRotateThePicture(@TempDir Path dir) {
		// 上半红、下半蓝，200×100
		ImageData picture = new ImageData(200, 100, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		for (int y = 0; y < 100; y++) {
			for (int x = 0; x < 200; x++) {
				picture.setPixel(x, y, y < 50 ? RED : BLUE);
			}
		}
		ImageLoader loader = new ImageLoader();
		loader.data = new ImageData[] { picture };
		File file = dir.resolve("pic.png").toFile();
		loader.save(file.getPath(), SWT.IMAGE_PNG);

		viewer = new ImageViewer("图片查看", file.getPath());
		viewer.open();
		canvas = find(viewer.getShell(), SWTImageCanvas.class).get(0);
		ImageData data = shot();
		assertEquals(200, width(data));// 小于窗口：原始大小
		int cx = data.width / 2, cy = data.height / 2;
		assertEquals(RED, color(data, cx, cy - 20));
		assertEquals(BLUE, color(data, cx, cy + 20));

		press("放大");
		assertEquals(250, width(shot()), 2);

		press("顺时针旋转");
		data = shot();
		assertEquals(BLUE, color(data, cx - 20, cy));// 下半部分转到左边
		assertEquals(RED, color(data, cx + 20, cy));

		press("逆时针旋转");
		press("适应窗口");
		data = shot();
		assertTrue(width(data) > data.width - 4);// 宽度撑满画布
		assertEquals(RED, color(data, cx, cy - 20));
		viewer.dispose();
	}
}
