/*
 * Shows a small, borderless, semi-transparent 50x50 window with an animated loading image over a
 * parent shell. open creates the window, centred on the parent unless a location was set first. It
 * also registers a listener that re-centres the window whenever the parent moves or is resized.
 * close removes that listener and disposes the window. getLocation needs open to have run.
 */
package com.evletec.v8.im.client.view;

import com.evletec.v8.im.client.ui.GIFViewer;
import com.evletec.v8.im.utils.SourceUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * 等待控件<br>
 * 
 */
public class LoadingView {

	private Shell parent;// 父窗体
	private Shell shell;
	private Point location;
	private final int winW = 50;
	private final int winH = 50;

	public LoadingView(Shell parent) {
		this.parent = parent;
	}

	/**
	 * Before open, the value is only stored for open to use; after open, it moves the window at
	 * once. A null value is stored but not applied.
	 */
	public void setLocation(Point location) {
		this.location = location;
		if (location != null && shell != null && !shell.isDisposed()) {
			shell.setLocation(location);
		}
	}
	/**
	 * shell is null until open runs, so calling this earlier throws NullPointerException.
	 */
	public Point getLocation() {
		return shell.getLocation();
	}

	/**
	 * Both handlers centre the window on the parent, with 25 being half of winW and winH. For
	 * example, a parent at (100, 200) with size 800x600 puts the window at (475, 475). Any
	 * location from setLocation is ignored here.
	 */
	ControlListener controllistener = new ControlListener() {
		public void controlResized(ControlEvent e) {
			Point ll = parent.getLocation();
			Point ss = parent.getSize();
			int x = ll.x + ss.x / 2 - 25;
			int y = ll.y + ss.y / 2 - 25;
			shell.setLocation(x, y);
		}

		public void controlMoved(ControlEvent e) {
			Point ll = parent.getLocation();
			Point ss = parent.getSize();
			int x = ll.x + ss.x / 2 - 25;
			int y = ll.y + ss.y / 2 - 25;
			shell.setLocation(x, y);
		}
	};

	public void open() {
		shell = new Shell(parent, SWT.NO_TRIM);
		shell.setBackgroundMode(SWT.INHERIT_FORCE);
		shell.setAlpha(150);
		Point ll = parent.getLocation();
		Point ss = parent.getSize();
		shell.setSize(winW, winH);
		int x = ll.x + ss.x / 2 - winW / 2;
		int y = ll.y + ss.y / 2 - winH / 2;
		// A location set before open replaces the centred position.
		if (location != null) {
			x = location.x;
			y = location.y;
		}
		shell.setLocation(x, y);
		shell.setLayout(new FillLayout());
		Composite mainsite = new Composite(shell, SWT.NONE);
		mainsite.setLayout(new FillLayout());
		mainsite.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		GIFViewer loadimg = new GIFViewer(mainsite, SWT.NULL);
		loadimg.setImageStream(SourceUtils.getLoadingStream());
		shell.open();
		shell.layout();
		// Registered only after shell exists, because both handlers call shell.setLocation.
		parent.addControlListener(controllistener);
	}

	public void close() {
		// If open never ran, shell is null and dispose throws; the empty catch swallows that.
		try {
			parent.removeControlListener(controllistener);
			shell.dispose();
		} catch (Exception ee) {
		}
	}
}
