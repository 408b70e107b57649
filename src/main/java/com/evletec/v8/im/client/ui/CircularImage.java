package com.evletec.v8.im.client.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * 圆形头像，禁用时显示为灰色
 */
public class CircularImage extends Composite {

	private Image image;
	private int size;// 直径
	private Color ringColor;// 外圈颜色，未设置则不画
	private final Cursor CURSOR_HAND = Display.getDefault().getSystemCursor(SWT.CURSOR_HAND);

	public CircularImage(Composite parent, int size) {
		super(parent, SWT.DOUBLE_BUFFERED);
		this.size = size;
		addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				Rectangle rect = getClientArea();
				int d = Math.min(CircularImage.this.size, Math.min(rect.width, rect.height)) - 2;
				if (d <= 0)
					return;
				int x = (rect.width - d) / 2;
				int y = (rect.height - d) / 2;
				gc.setAdvanced(true);
				gc.setAntialias(SWT.ON);// 抗锯齿
				gc.setInterpolation(SWT.HIGH);
				if (image != null) {
					Image drawimg = isEnabled() ? image : new Image(getDisplay(), image, SWT.IMAGE_GRAY);
					Path path = new Path(getDisplay());
					path.addArc(x, y, d, d, 0, 360);
					gc.setClipping(path);
					Rectangle ib = drawimg.getBounds();
					gc.drawImage(drawimg, 0, 0, ib.width, ib.height, x, y, d, d);
					gc.setClipping((Rectangle) null);
					path.dispose();
					if (drawimg != image)
						drawimg.dispose();
				}
				if (ringColor != null) {
					gc.setForeground(ringColor);
					gc.setLineWidth(2);
					gc.drawOval(x, y, d, d);
				}
			}
		});
	}

	@Override
	protected void checkSubclass() {
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		return new Point(wHint == SWT.DEFAULT ? size : wHint, hHint == SWT.DEFAULT ? size : hHint);
	}

	/**
	 * 设置头像，可为 null
	 */
	public void setImage(Image image) {
		this.image = image;
		redraw();
	}

	@Override
	public void setForeground(Color color) {
		super.setForeground(color);
		this.ringColor = color;
		redraw();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		redraw();
	}

	public void addSelectionListener(final SelectionListener listener) {
		checkWidget();
		if (listener != null) {
			setCursor(CURSOR_HAND);
			addListener(SWT.MouseUp, new Listener() {
				@Override
				public void handleEvent(Event event) {
					if (1 == event.button) {
						SelectionEvent e = new SelectionEvent(event);
						e.item = CircularImage.this;
						e.data = image;
						listener.widgetSelected(e);
					}
				}
			});
		}
	}
}
