/*
 * A clickable image control that paints one Image stretched to its own bounds and fades it by
 * pointer state. Mouse listeners set the shared state field and call redraw, and the paint
 * listener reads that state to choose the alpha, drawing a gray copy while disabled. Selection
 * listeners are left-button mouse-up listeners that pass the image along. Preferred size is
 * clamped between minSize and maxSize, with maxSize starting at the image's own size.
 */
package com.evletec.v8.im.client.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * 图片按钮
 */
public class ImageButton extends Composite {

	/**
	 * Each state carries the GC alpha used when painting. 255 draws the image opaque at rest, 200
	 * dims it under the pointer, and 100 dims it further while the left button is held.
	 */
	private enum State {
		ACTIVE(200), DOWN(100), UNACTIVE(255);
		int alpha;

		State(int alpha) {
			this.alpha = alpha;
		}
	}// 激活状态

	/**
	 * 按钮图片，
	 */
	private Image image;
	/**
	 * 构造时若生成了新图片，释放控件时需一并释放该图片，
	 */
	private boolean disposeImage = false;
	/**
	 * 标识button的状态，
	 */
	private State active = State.UNACTIVE;
	/**
	 * 控制图标缩放的，最小值，
	 */
	private Point minSize = null;
	/**
	 * 控制图标缩放的，最大值，
	 */
	private Point maxSize = null;
	/*
	 * 手指形状，
	 */
	private final Cursor CURSOR_HAND = Display.getDefault().getSystemCursor(SWT.CURSOR_HAND);
	/**
	 * Set by setEnabled(false). While it is true, each paint builds a gray copy of the image and
	 * disposes that copy after drawing.
	 */
	private boolean needgray=false;

	/**
	 * 构造函数，
	 * 
	 * @param parent
	 * @param image
	 * @param makeTransparent
	 *            背景透明色，
	 * @param style
	 */
	public ImageButton(Composite parent, Image image, RGB makeTransparent, int style) {
		super(parent, SWT.TRANSPARENT | style);

		// When a colour is given, the button paints a new Image built from the source image data
		// and disposes it with the control. Both shorter constructors pass white, so they always
		// take this path.
		if (makeTransparent != null) {
			ImageData imageData = image.getImageData();
			image = new Image(parent.getDisplay(), imageData);
			this.disposeImage = true;
		}

		this.image = image;

		// Unless setMaxSize replaces it, computeSize never lets a hint exceed the image's pixel
		// size.
		this.maxSize = new Point(this.image.getBounds().width, this.image.getBounds().height);

		addMouseTrackListener(new MouseTrackAdapter() {
			final Cursor defCursor = getCursor();
			@Override
			public void mouseEnter(MouseEvent e) {
				active = State.ACTIVE;
				setCursor(CURSOR_HAND);
				redraw();
			}

			@Override
			public void mouseExit(MouseEvent e) {
				active = State.UNACTIVE;
				setCursor(defCursor);
				redraw();
			}
		});

		this.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				// Advanced mode is needed for antialiasing and alpha. It is switched back off in
				// finally only if it was off on entry.
				final boolean isAdvanced = e.gc.getAdvanced();
				try {
					if (!isAdvanced)
						e.gc.setAdvanced(true);
					e.gc.setAntialias(SWT.ON);//抗锯齿
					e.gc.setAlpha(active.alpha);
					Image newImage=ImageButton.this.image;
					if(needgray){
						newImage=new Image(Display.getCurrent(), ImageButton.this.image, SWT.IMAGE_GRAY);
					}
					// Scales the whole image to the control, so a 16x16 image in a 24x24 button is
					// drawn at 24x24.
					e.gc.drawImage(newImage, 0, 0, ImageButton.this.image.getBounds().width, ImageButton.this.image.getBounds().height, 0, 0,
							getBounds().width, getBounds().height);
					if (newImage != ImageButton.this.image)
						newImage.dispose();
				} catch (Exception e1) {
				} finally {
					if (!isAdvanced)
						e.gc.setAdvanced(isAdvanced);
				}
			}
		});

		this.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				// Only button 1 changes state. mouseUp returns to ACTIVE, and only mouseExit
				// returns to UNACTIVE.
				if (1 == e.button) {
					active = State.DOWN;
					redraw();
				}
			}

			@Override
			public void mouseUp(MouseEvent e) {
				if (1 == e.button) {
					active = State.ACTIVE;
					redraw();
				}
			}
		});
	}

	@Override
	public void setEnabled(boolean enabled) {
		needgray=!enabled;
		super.setEnabled(enabled);
	}

	public ImageButton(Composite parent, Image image, int style) {
		this(parent, image, new RGB(255, 255, 255), style);
	}

	public ImageButton(Composite parent, Image image) {
		this(parent, image, new RGB(255, 255, 255), SWT.NONE);
	}

	@Override
	protected void checkSubclass() {

	}

	@Override
	public void dispose() {
		// Only the image built in the constructor is owned here. One passed to setImage stays its
		// caller's.
		if (disposeImage)
			image.dispose();
		super.dispose();
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		if (maxSize != null) {// 设置了最大值时限制大小
			// A hint of SWT.DEFAULT passes through unclamped. With min (10,10) and max (32,32), a
			// wHint of 50 becomes 32 and a wHint of 4 becomes 10.
			if (wHint != SWT.DEFAULT) {
				if (minSize != null)
					wHint = Math.max(minSize.x, wHint); // 限制最小值
				wHint = Math.min(maxSize.x, wHint); // 限制最大值
			}
			if (hHint != SWT.DEFAULT) {
				if (minSize != null)
					hHint = Math.max(minSize.y, hHint); // 限制最小值
				hHint = Math.min(maxSize.y, hHint); // 限制最大值
			}
		}

		return super.computeSize(wHint, hHint, changed);
	}

	public Point getMinSize() {
		return minSize;
	}

	public ImageButton setMinSize(Point minSize) {
		this.minSize = minSize;
		return this;
	}

	public Point getMaxSize() {
		return maxSize;
	}

	public ImageButton setMaxSize(Point maxSize) {
		// A null value is ignored, and so is any value not larger than minSize on both axes. With
		// min (10,10), a max of (10,20) is ignored and the old maxSize is kept.
		if (maxSize != null && (minSize == null || (maxSize.x > minSize.x && maxSize.y > minSize.y)))
			this.maxSize = maxSize;
		return this;
	}

	public Image getImage() {
		return this.image;
	}

	public void setImage(Image image) {
		if (disposeImage)// 构造时生成的图片换下后释放，新图片归调用者
			this.image.dispose();
		disposeImage = false;
		this.image = image;
		redraw();
	}

	public void addSelectionListener(final SelectionListener listener) {
		checkWidget();
		if (listener != null)
			addListener(SWT.MouseUp, new Listener() {
				@Override
				public void handleEvent(final Event event) {
					if (1 == event.button) {
						final SelectionEvent e = new SelectionEvent(event);
						// Runs on every left-button release. data carries the current image and
						// item carries the button itself.
						e.data = image;
						e.item = ImageButton.this;
						listener.widgetSelected(e);
					}
				}
			});
	}
}
