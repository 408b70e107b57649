package com.evletec.v8.im.client.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

/**
 * 角标：图片铺满，文字居中显示在图片上
 */
public class CLabel extends Composite {

	private Image image;
	private String text;

	public CLabel(Composite parent, int style) {
		super(parent, SWT.NONE);
		addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				Rectangle rect = getClientArea();
				gc.setAdvanced(true);
				gc.setAntialias(SWT.ON);// 抗锯齿
				if (image != null) {
					Rectangle ib = image.getBounds();
					gc.drawImage(image, 0, 0, ib.width, ib.height, 0, 0, rect.width, rect.height);
				}
				if (text != null) {
					gc.setFont(getFont());
					gc.setForeground(getForeground());
					Point ts = gc.textExtent(text);
					gc.drawText(text, (rect.width - ts.x) / 2, (rect.height - ts.y) / 2, SWT.DRAW_TRANSPARENT);
				}
			}
		});
	}

	@Override
	protected void checkSubclass() {
	}

	public void setImage(Image image) {
		this.image = image;
		redraw();
	}

	public void setText(String text) {
		this.text = text;
		redraw();
	}
}
