package com.evletec.v8.im.client.ui;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

/**
 * GIF 动画显示控件，设置图片后自动播放
 */
public class GIFViewer extends Composite {

	private Image[] frames;// 合成后的各帧
	private int[] delays;// 各帧停留时间（毫秒）
	private int index = 0;
	private boolean running = false;
	private int width;
	private int height;

	private Runnable animator = new Runnable() {
		@Override
		public void run() {
			if (isDisposed() || !running)
				return;
			index = (index + 1) % frames.length;
			redraw();
			getDisplay().timerExec(delays[index], this);
		}
	};

	public GIFViewer(Composite parent, int style) {
		super(parent, style | SWT.DOUBLE_BUFFERED);
		addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				if (frames == null)
					return;
				Rectangle rect = getClientArea();
				e.gc.drawImage(frames[index], (rect.width - width) / 2, (rect.height - height) / 2);
			}
		});
		addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				stopAnimationTimer();
				disposeFrames();
			}
		});
	}

	/**
	 * 读取 GIF 图片流，按帧合成后开始播放。
	 * 用 ImageIO 解码：GTK 下 SWT 的 ImageLoader 读取动画 GIF 时帧序和间隔不可靠。
	 */
	public void setImageStream(InputStream in) {
		stopAnimationTimer();
		disposeFrames();
		if (in == null)
			return;
		List<Image> images = new ArrayList<Image>();
		List<Integer> times = new ArrayList<Integer>();
		try (ImageInputStream stream = ImageIO.createImageInputStream(in)) {// 关闭时删去它的缓存文件
			ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
			reader.setInput(stream);
			IIOMetadataNode screen = (IIOMetadataNode) ((IIOMetadataNode) reader.getStreamMetadata()
					.getAsTree("javax_imageio_gif_stream_1.0")).getElementsByTagName("LogicalScreenDescriptor").item(0);
			BufferedImage canvas = null;
			for (int i = 0; i < reader.getNumImages(true); i++) {
				BufferedImage frame = reader.read(i);
				IIOMetadataNode meta = (IIOMetadataNode) reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
				IIOMetadataNode desc = (IIOMetadataNode) meta.getElementsByTagName("ImageDescriptor").item(0);
				IIOMetadataNode ctrl = (IIOMetadataNode) meta.getElementsByTagName("GraphicControlExtension").item(0);
				int x = Integer.parseInt(desc.getAttribute("imageLeftPosition"));
				int y = Integer.parseInt(desc.getAttribute("imageTopPosition"));
				if (canvas == null) {
					width = Math.max(Integer.parseInt(screen.getAttribute("logicalScreenWidth")), x + frame.getWidth());
					height = Math.max(Integer.parseInt(screen.getAttribute("logicalScreenHeight")), y + frame.getHeight());
					canvas = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
				}
				Graphics2D g = canvas.createGraphics();
				g.drawImage(frame, x, y, null);
				images.add(toImage(canvas));
				int delay = ctrl == null ? 0 : Integer.parseInt(ctrl.getAttribute("delayTime"));
				times.add(delay > 1 ? delay * 10 : 100);
				// 显示后恢复为背景
				if (ctrl != null && "restoreToBackgroundColor".equals(ctrl.getAttribute("disposalMethod"))) {
					g.setComposite(AlphaComposite.Clear);
					g.fillRect(x, y, frame.getWidth(), frame.getHeight());
				}
				g.dispose();
			}
			reader.dispose();
		} catch (Exception e) {
		}
		if (images.isEmpty())
			return;
		frames = images.toArray(new Image[images.size()]);
		delays = new int[times.size()];
		for (int i = 0; i < delays.length; i++)
			delays[i] = times.get(i);
		index = 0;
		redraw();
		startAnimationTimer();
	}

	private Image toImage(BufferedImage bi) {
		ImageData data = new ImageData(width, height, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int argb = bi.getRGB(x, y);
				data.setPixel(x, y, argb & 0xFFFFFF);
				data.setAlpha(x, y, argb >>> 24);
			}
		}
		return new Image(getDisplay(), data);
	}

	public void startAnimationTimer() {
		if (frames == null || frames.length < 2 || running)
			return;
		running = true;
		getDisplay().timerExec(delays[index], animator);
	}

	public void stopAnimationTimer() {
		running = false;
		getDisplay().timerExec(-1, animator);
	}

	private void disposeFrames() {
		if (frames == null)
			return;
		for (Image frame : frames)
			frame.dispose();
		frames = null;
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		return new Point(wHint == SWT.DEFAULT ? width : wHint, hHint == SWT.DEFAULT ? height : hHint);
	}
}
