package com.evletec.v8.im.client.ScrTools;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * 鼠标移入按钮时显示手形光标，移出时恢复
 */
public class MouseCursorChangeAdapter extends MouseAdapter {

	@Override
	public void mouseEntered(MouseEvent e) {
		e.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}

	@Override
	public void mouseExited(MouseEvent e) {
		e.getComponent().setCursor(Cursor.getDefaultCursor());
	}
}
