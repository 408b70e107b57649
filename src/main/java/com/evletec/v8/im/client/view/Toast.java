/*
 * Shows a short, translucent black message box. makeText fills the fields and setGravity
 * optionally picks TOP or BOTTOM. show sizes the box from font metrics, places it, and runs the
 * SWT event loop until a timer disposes it. show therefore blocks its caller for 2 or 5 seconds
 * and must run on the UI thread.
 */
package com.evletec.v8.im.client.view;

import com.evletec.v8.im.client.swt.Toolkits;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class Toast {
	public static int LENGTH_LONG = 1;
	public static int LENGTH_SHORT = 0;

	public static int TOP = 11;
	public static int CENTER = 12;
	public static int BOTTOM = 13;
	
	private Shell parent;
	private String text;
	private int showtime;
	private int location;

	public static Toast makeText(Shell parent, String text, int time) {
		Toast toast = new Toast();
		toast.parent = parent;
		toast.text = text;
		toast.showtime = time;
		return toast;
	}
	
	// 默认居中
	public Toast setGravity(int location) {
		this.location = location;
		return this;
	}

	public void show() {
		// Text width plus 40 and height plus 10: a 100x19 measurement gives a 140x29 box, placed
		// at left (1920-140)/2=890 on a 1920 wide screen.
		int[] wh = getWaidth(text);
		final int w = wh[0] + 40;
		final int h = wh[1] + 10;
		
		Dimension d = Toolkits.getScreenSize();
		int left = (d.width - w) / 2;
		
		int top = (d.height - h) / 2;

		// Only a visible, non-minimised parent moves the box vertically, and horizontally it stays
		// centred on the screen. With the parent at y=100 and 600 high, BOTTOM gives 660 and the
		// centre gives 100+(600-29)/2=385.
		if(parent!=null && parent.isVisible() && !parent.getMinimized()){
			if(TOP == location){
				top = parent.getLocation().y + 40;
			}else if (BOTTOM == location){
				top = parent.getLocation().y + parent.getSize().y - 40;
			}else {
				top = parent.getLocation().y + (parent.getSize().y - h) / 2;
			}
		}
		
		final Display display = Display.getDefault();
		final Shell shell = new Shell(parent, SWT.ON_TOP | SWT.NO_TRIM);
		shell.setBackgroundMode(SWT.INHERIT_FORCE);
		shell.setBackground(display.getSystemColor(SWT.COLOR_BLACK));
		shell.setForeground(display.getSystemColor(SWT.COLOR_WHITE));
		shell.setAlpha(150);
		shell.setSize(w, h);
		shell.setLocation(left, top);
		shell.setLayout(new FillLayout());
		shell.open();
		
		Label label = new Label(shell, SWT.CENTER);
		label.setForeground(display.getSystemColor(SWT.COLOR_WHITE));
		label.setText(text);
		// The label is added after open, so layout is needed for the fill layout to size it.
		shell.layout();
		
		int showt = 2000;
		// Any value other than LENGTH_LONG counts as short.
		if(LENGTH_LONG == showtime)showt = 5000;
		// timerExec是执行一段后时间后执行，且只执行一次
		display.timerExec(showt, new Runnable() {
			public void run() {
				shell.dispose();
			}
		});

		// Dispatches events until the timer disposes the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}
	
	public static int[] getWaidth(String str){
		// Measures on a 1x1 image's graphics with the 14 point bold font named here, so the box is
		// sized from this font rather than from the label's own.
		Font f = new java.awt.Font("宋体", Font.BOLD, 14);
		final BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		final Graphics2D g = image.createGraphics();
		final FontMetrics fm = g.getFontMetrics(f);
		return new int[]{fm.stringWidth(str), fm.getHeight()};
	}

}
