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
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * 扁平按钮：背景色或背景图，文字居中；SWT.CHECK 样式点击切换选中状态
 */
public class CustomButton extends Composite {

	private int style;
	private String text;
	private Image bgimage;// 背景图
	private Image hoverimage;// 悬停背景图
	private Image downimage;// 按下背景图
	private boolean ishover = false;
	private boolean isdown = false;
	private boolean isselected = false;

	private Color hvborderColor;// 悬停边框
	private Color seborderColor;// 选中边框
	private final Cursor CURSOR_HAND = Display.getDefault().getSystemCursor(SWT.CURSOR_HAND);

	public CustomButton(Composite parent, int style) {
		super(parent, SWT.DOUBLE_BUFFERED);
		this.style = style;
		hvborderColor = new Color(getDisplay(), 0xCC, 0xCC, 0xCC);
		seborderColor = new Color(getDisplay(), 0x05, 0xBB, 0xFC);
		setCursor(CURSOR_HAND);

		addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				Rectangle rect = getClientArea();
				gc.setAdvanced(true);
				gc.setAntialias(SWT.ON);// 抗锯齿
				Image img = bgimage;
				if (isdown && downimage != null)
					img = downimage;
				else if (ishover && hoverimage != null)
					img = hoverimage;
				if (img != null) {
					Rectangle ib = img.getBounds();
					gc.drawImage(img, 0, 0, ib.width, ib.height, 0, 0, rect.width, rect.height);
				} else {
					gc.setBackground(getBackground());
					gc.fillRectangle(rect);
				}
				// 悬停、按下时加深
				if (img == bgimage && (ishover || isdown) && isEnabled()) {
					gc.setAlpha(isdown ? 50 : 20);
					gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
					gc.fillRectangle(rect);
					gc.setAlpha(255);
				}
				if (isselected) {
					gc.setLineWidth(3);
					gc.setForeground(seborderColor);
					gc.drawRectangle(1, 1, rect.width - 3, rect.height - 3);
				} else if (ishover && isEnabled()) {
					gc.setForeground(hvborderColor);
					gc.drawRectangle(0, 0, rect.width - 1, rect.height - 1);
				}
				if (text != null) {
					gc.setFont(getFont());
					gc.setForeground(isEnabled() ? getForeground() : getDisplay().getSystemColor(SWT.COLOR_GRAY));
					Point ts = gc.textExtent(text, SWT.DRAW_MNEMONIC);
					gc.drawText(text, (rect.width - ts.x) / 2, (rect.height - ts.y) / 2, SWT.DRAW_TRANSPARENT | SWT.DRAW_MNEMONIC);
				}
			}
		});

		Listener statelistener = new Listener() {
			@Override
			public void handleEvent(Event e) {
				switch (e.type) {
				case SWT.MouseEnter:
					ishover = true;
					break;
				case SWT.MouseExit:
					ishover = false;
					isdown = false;
					break;
				case SWT.MouseDown:
					if (e.button == 1)
						isdown = true;
					break;
				case SWT.MouseUp:
					if (e.button == 1) {
						isdown = false;
						// 复选样式：先切换状态，再通知监听
						if ((CustomButton.this.style & SWT.CHECK) != 0)
							isselected = !isselected;
					}
					break;
				}
				redraw();
			}
		};
		addListener(SWT.MouseEnter, statelistener);
		addListener(SWT.MouseExit, statelistener);
		addListener(SWT.MouseDown, statelistener);
		addListener(SWT.MouseUp, statelistener);
	}

	@Override
	protected void checkSubclass() {
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		GC gc = new GC(this);
		gc.setFont(getFont());
		Point ts = gc.textExtent(text == null ? "" : text, SWT.DRAW_MNEMONIC);
		gc.dispose();
		return new Point(wHint == SWT.DEFAULT ? ts.x + 24 : wHint, hHint == SWT.DEFAULT ? ts.y + 12 : hHint);
	}

	public void setText(String text) {
		this.text = text;
		redraw();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		redraw();
	}

	@Override
	public void setBackgroundImage(Image image) {
		this.bgimage = image;
		redraw();
	}

	public void setHoverBackgroundImage(Image image) {
		this.hoverimage = image;
	}

	public void setDownBackgroundImage(Image image) {
		this.downimage = image;
	}

	public boolean getSelection() {
		return isselected;
	}

	public void setSelection(boolean selected) {
		this.isselected = selected;
		redraw();
	}

	public void addSelectionListener(final SelectionListener listener) {
		checkWidget();
		if (listener != null)
			addListener(SWT.MouseUp, new Listener() {
				@Override
				public void handleEvent(Event event) {
					if (1 == event.button) {
						SelectionEvent e = new SelectionEvent(event);
						e.item = CustomButton.this;
						listener.widgetSelected(e);
					}
				}
			});
	}
}
