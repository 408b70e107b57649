package com.evletec.v8.im.client.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * 图片显示画布：放大、缩小、适应窗口、原始大小、旋转，图片大于窗口时可滚动
 */
public class SWTImageCanvas extends Canvas {

	private static final double ZOOM_RATE = 1.25;// 每次缩放比例
	private Image image;
	private double scale = 1;// 当前缩放

	public SWTImageCanvas(Composite parent) {
		super(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.DOUBLE_BUFFERED);
		setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				if (image == null)
					return;
				Rectangle ca = getClientArea();
				Rectangle ib = image.getBounds();
				int w = (int) (ib.width * scale);
				int h = (int) (ib.height * scale);
				// 小于窗口时居中，否则按滚动条位置显示
				int x = w < ca.width ? (ca.width - w) / 2 : -getHorizontalBar().getSelection();
				int y = h < ca.height ? (ca.height - h) / 2 : -getVerticalBar().getSelection();
				e.gc.setAdvanced(true);
				e.gc.setInterpolation(SWT.HIGH);
				e.gc.drawImage(image, 0, 0, ib.width, ib.height, x, y, w, h);
			}
		});
		Listener scroll = new Listener() {
			@Override
			public void handleEvent(Event e) {
				if (e.type == SWT.Resize)
					syncScrollBars();
				else
					redraw();
			}
		};
		addListener(SWT.Resize, scroll);
		getHorizontalBar().addListener(SWT.Selection, scroll);
		getVerticalBar().addListener(SWT.Selection, scroll);
		addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				if (image != null)
					image.dispose();
			}
		});
	}

	/**
	 * 加载图片文件
	 */
	public void loadImage(String filepath) {
		if (image != null)
			image.dispose();
		try {
			image = new Image(getDisplay(), filepath);
		} catch (Exception e) {
			image = null;
		}
		scale = 1;
		syncScrollBars();
	}

	public void zoomIn() {
		zoom(scale * ZOOM_RATE);
	}

	public void zoomOut() {
		zoom(scale / ZOOM_RATE);
	}

	/**
	 * 适应窗口
	 */
	public void fitCanvas() {
		if (image == null)
			return;
		Rectangle ca = getClientArea();
		Rectangle ib = image.getBounds();
		zoom(Math.min((double) ca.width / ib.width, (double) ca.height / ib.height));
	}

	/**
	 * 原始大小
	 */
	public void showOriginal() {
		zoom(1);
	}

	/**
	 * 图片大于窗口时适应窗口，否则原始大小
	 */
	public void autoSize() {
		if (image == null)
			return;
		Rectangle ca = getClientArea();
		Rectangle ib = image.getBounds();
		if (ib.width > ca.width || ib.height > ca.height)
			fitCanvas();
		else
			showOriginal();
	}

	/**
	 * 逆时针旋转
	 */
	public void rotateLeft() {
		rotate(false);
	}

	/**
	 * 顺时针旋转
	 */
	public void rotateRight() {
		rotate(true);
	}

	private void rotate(boolean clockwise) {
		if (image == null)
			return;
		Rectangle ib = image.getBounds();
		Image rotated = new Image(getDisplay(), ib.height, ib.width);
		GC gc = new GC(rotated);
		Transform tr = new Transform(getDisplay());
		if (clockwise) {
			tr.translate(ib.height, 0);
			tr.rotate(90);
		} else {
			tr.translate(0, ib.width);
			tr.rotate(-90);
		}
		gc.setTransform(tr);
		gc.drawImage(image, 0, 0);
		tr.dispose();
		gc.dispose();
		image.dispose();
		image = rotated;
		syncScrollBars();
	}

	// 缩放并保持窗口中心点位置
	private void zoom(double newscale) {
		if (image == null || newscale <= 0)
			return;
		Rectangle ca = getClientArea();
		double cx = (getHorizontalBar().getSelection() + ca.width / 2.0) / scale;
		double cy = (getVerticalBar().getSelection() + ca.height / 2.0) / scale;
		scale = Math.max(0.02, Math.min(newscale, 20));
		syncScrollBars();
		ca = getClientArea();
		getHorizontalBar().setSelection((int) (cx * scale - ca.width / 2.0));
		getVerticalBar().setSelection((int) (cy * scale - ca.height / 2.0));
		redraw();
	}

	/**
	 * 按图片显示大小设置滚动条
	 */
	private void syncScrollBars() {
		Rectangle ca = getClientArea();
		int w = 0, h = 0;
		if (image != null) {
			w = (int) (image.getBounds().width * scale);
			h = (int) (image.getBounds().height * scale);
		}
		syncScrollBar(getHorizontalBar(), w, ca.width);
		syncScrollBar(getVerticalBar(), h, ca.height);
		redraw();
	}

	private void syncScrollBar(ScrollBar bar, int size, int view) {
		bar.setMaximum(Math.max(size, 1));
		bar.setThumb(Math.max(1, Math.min(size, view)));
		bar.setPageIncrement(Math.max(1, view));
		bar.setIncrement(20);
		bar.setEnabled(size > view);
	}
}
