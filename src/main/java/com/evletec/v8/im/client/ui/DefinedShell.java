package com.evletec.v8.im.client.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * 无边框窗口，带 SWT.RESIZE 时可拖动边缘改变大小
 */
public class DefinedShell extends Shell {

	private static final int EDGE = 5;// 边缘可拖动宽度
	private boolean draging = false;// 正在改变大小

	public DefinedShell(int style) {
		super(style);
		init(style);
	}

	public DefinedShell(Shell parent, int style) {
		super(parent, style);
		init(style);
	}

	@Override
	protected void checkSubclass() {
	}

	/**
	 * 是否正在拖动边缘改变大小
	 */
	public boolean isDraging() {
		return draging;
	}

	// NO_TRIM 会去掉 RESIZE 样式，需按构造参数判断
	private void init(int style) {
		if ((style & SWT.RESIZE) == 0)
			return;
		Listener resizer = new Listener() {
			int dir;// 拖动方向
			Point start;
			Rectangle startBounds;

			@Override
			public void handleEvent(Event e) {
				if (e.type == SWT.MouseDown && e.button == 1) {
					dir = direction(e.x, e.y);
					if (dir != 0) {
						draging = true;
						start = toDisplay(e.x, e.y);
						startBounds = getBounds();
					}
				} else if (draging && (e.type == SWT.MouseMove || e.type == SWT.MouseUp)) {
					// 拖动中及松开时按鼠标位置改变大小
					Point p = toDisplay(e.x, e.y);
					Point min = getMinimumSize();
					Rectangle r = new Rectangle(startBounds.x, startBounds.y, startBounds.width, startBounds.height);
					if ((dir & SWT.RIGHT) != 0)
						r.width = Math.max(min.x, startBounds.width + p.x - start.x);
					if ((dir & SWT.BOTTOM) != 0)
						r.height = Math.max(min.y, startBounds.height + p.y - start.y);
					if ((dir & SWT.LEFT) != 0) {
						r.width = Math.max(min.x, startBounds.width - p.x + start.x);
						r.x = startBounds.x + startBounds.width - r.width;
					}
					if ((dir & SWT.TOP) != 0) {
						r.height = Math.max(min.y, startBounds.height - p.y + start.y);
						r.y = startBounds.y + startBounds.height - r.height;
					}
					setBounds(r);
					draging = e.type == SWT.MouseMove;
				} else if (e.type == SWT.MouseMove) {
					setCursor(getCursor(direction(e.x, e.y)));
				}
			}
		};
		addListener(SWT.MouseDown, resizer);
		addListener(SWT.MouseUp, resizer);
		addListener(SWT.MouseMove, resizer);
	}

	// 鼠标所在边缘
	private int direction(int x, int y) {
		Point size = getSize();
		int dir = 0;
		if (x < EDGE)
			dir |= SWT.LEFT;
		else if (x >= size.x - EDGE)
			dir |= SWT.RIGHT;
		if (y < EDGE)
			dir |= SWT.TOP;
		else if (y >= size.y - EDGE)
			dir |= SWT.BOTTOM;
		return dir;
	}

	private Cursor getCursor(int dir) {
		int cursor;
		switch (dir) {
		case SWT.LEFT: cursor = SWT.CURSOR_SIZEW; break;
		case SWT.RIGHT: cursor = SWT.CURSOR_SIZEE; break;
		case SWT.TOP: cursor = SWT.CURSOR_SIZEN; break;
		case SWT.BOTTOM: cursor = SWT.CURSOR_SIZES; break;
		case SWT.LEFT | SWT.TOP: cursor = SWT.CURSOR_SIZENW; break;
		case SWT.RIGHT | SWT.TOP: cursor = SWT.CURSOR_SIZENE; break;
		case SWT.LEFT | SWT.BOTTOM: cursor = SWT.CURSOR_SIZESW; break;
		case SWT.RIGHT | SWT.BOTTOM: cursor = SWT.CURSOR_SIZESE; break;
		default: return null;
		}
		return getDisplay().getSystemCursor(cursor);
	}
}
