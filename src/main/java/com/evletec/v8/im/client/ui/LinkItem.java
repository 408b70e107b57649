/*
 * A text link control that paints its own string. It draws a gray rounded border while hovered,
 * uses a default text colour, and switches to a second colour while selected. Each left-button
 * release toggles selection and redraws, and added selection listeners fire on the same release.
 * Text is placed left, right or centred by the SWT.LEFT or SWT.RIGHT bit of the construction
 * style.
 */
package com.evletec.v8.im.client.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

/**
 * 
 *	超链接
 */
public class LinkItem extends Composite {
	
	int style;
	private Color dfborderColor;//默认颜色
	private Color seborderColor;//选择颜色
	/**
	 * When true, hovering draws the border, and the default colour is set before the selection
	 * colour may override it.
	 */
	boolean isdefault=true;//默认模式
	boolean ishover=false;//鼠标放入事件

	boolean isselected=false;//选中状态
	
	private String text;
	
	private final Cursor CURSOR_HAND = Display.getDefault().getSystemCursor(SWT.CURSOR_HAND);
	
	public LinkItem(Composite parent, int style) {
		super(parent, style);
		this.style=style;
		dfborderColor = new Color(getDisplay(), 0x21, 0x21, 0x21);
		seborderColor = new Color(getDisplay(), 0x00, 0x6E, 0x75);
		this.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				final Rectangle rect = LinkItem.this.getBounds();
				final int x = 0;
				final int y = 0;
				final int width = rect.width;
				final int height = rect.height;
				GC gc = e.gc;
				gc.setAdvanced(true);
				gc.setAntialias(SWT.ON);//抗锯齿
				
				if(isdefault){
					//鼠标悬停时绘制边框
					if(ishover){
						gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_GRAY));
						// Width and height minus one keep the right and bottom edges of the stroke
						// inside the client area.
						gc.drawRoundRectangle(0, 0, width-1, height-1, 2, 2);
					}
					//默认文字颜色
					gc.setForeground(dfborderColor);
				}
			
				//选中时文字颜色
				if(isselected){
					// This is applied after the default colour, so a selected item shows the
					// selection colour even while hovered.
					gc.setForeground(seborderColor);
				}
				
				String text=LinkItem.this.getText();
				if(text!=null){
					Font font = getFont();
					gc.setFont(LinkItem.this.getFont());
					//内容
					int bd=4;
					
					// Centring splits the spare space evenly, so a width of 100 and a text width
					// of 40 give an x of 30.
					int fw=getWidth(text,font);
					
					int ximg = (x + width - fw) / 2;
					int yimg = (y + height - getHeight(text,font)) / 2;

					// LEFT and RIGHT keep a 4-pixel inset from their edge. With neither bit set,
					// the text is centred.
					if((style&SWT.LEFT)!=0){
						gc.drawText(text, bd, yimg, SWT.DRAW_TRANSPARENT | SWT.DRAW_MNEMONIC); 
					}else if((style&SWT.RIGHT)!=0){
						gc.drawText(text, width-fw-bd, yimg, SWT.DRAW_TRANSPARENT | SWT.DRAW_MNEMONIC); 
					}else{//居中
						gc.drawText(text, ximg, yimg, SWT.DRAW_TRANSPARENT | SWT.DRAW_MNEMONIC); 
					}	
					
				}
				
				gc.dispose();
				
			}
		});
		this.addMouseTrackListener(new MouseTrackAdapter() {
			public void mouseEnter(MouseEvent e) {
				ishover = true;
				redraw();
			}

			public void mouseExit(MouseEvent e) {
				ishover = false;
				redraw();
			}
		});
		// A second left click deselects. Because this listener is registered in the constructor,
		// it runs before any listener added through addSelectionListener, which then sees the
		// toggled state.
		this.addListener(SWT.MouseUp, new Listener() {
			@Override
			public void handleEvent(Event event) {
				if(event.button==1)
					setSelection(!getSelection());
			}
		});
		setCursor(CURSOR_HAND);
	}
	
	private int getWidth(String t,Font font){
		// Each call creates, sizes and disposes a Label in the parent, measured with this
		// control's font. A paint calls this and getHeight once each.
		Label text=new Label(getParent(),SWT.NONE);
		text.setFont(getFont());
		text.setText(t);
		int width=text.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
		text.dispose();
		return width;
	}
	private int getHeight(String t,Font font){
		Label text=new Label(getParent(),SWT.NONE);
		text.setFont(getFont());
		text.setText(t);
		int height=text.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
		text.dispose();
		return height;
	}

	@Override
	protected void checkSubclass() {
	}
	
	@Override
	public void setForeground(Color color) {
		super.setForeground(color);
		// The colour set here also becomes the default text colour used by the paint listener.
		this.dfborderColor=color;
	}

	public void setSelection(boolean selected){
		this.isselected=selected;
		redraw();
	}
	
	public boolean getSelection(){
		return this.isselected;
	}

	public void addSelectionListener(final SelectionListener listener) {
		checkWidget();
		if(listener!=null)
			addListener(SWT.MouseUp,new Listener() {
				@Override
				public void handleEvent(Event event) {
					if(event.button==1){
						SelectionEvent e = new SelectionEvent(event);
						e.item=LinkItem.this;
						listener.widgetSelected(e);
					}
				}
			});
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		// Only stores the text, which appears on the next redraw.
		this.text = text;
	}
}
