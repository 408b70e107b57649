/*
 * A vertically scrolling list of text rows. addItem only records strings, and update disposes the
 * current rows and builds one padded row with a label per stored string, then resizes the content
 * area. Hovering shades a row unless it is the selected one. Any mouse-up marks a row selected and
 * reports it to the single selection listener.
 */
package com.evletec.v8.im.client.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

/**
 *	显示文本列表控件
 */
public class TextList extends Composite {

	private List<String> items = new ArrayList<String>();

	Composite parent;

	int style;
	ScrolledComposite sc;
	Composite cc;
	/**
	 * The row last clicked, or null. It is reset whenever rows are disposed, so it never points at
	 * a disposed row.
	 */
	Composite slitem;//当前选中的item
	
	
	private Color bgcolor;
	private Color hvcolor;
	private Color secolor;

	/**
	 * One GridData and one GridLayout instance are shared by every row.
	 */
	private GridData itemlay;
	private GridLayout itemld;


	public TextList(Composite parent, int style) {
		super(parent, style);
		this.parent = parent;
		this.style = style;
		this.itemlay =  new GridData(GridData.FILL_HORIZONTAL);
		this.itemld =  new GridLayout();
		this.itemld.marginHeight=8;
		_createBody();
	}

	void _createBody() {
		this.setLayout(new FillLayout());

		sc = new ScrolledComposite(this, SWT.V_SCROLL);//仅使用纵向滚动条
		sc.setLayout(new FillLayout());		
		sc.setBackground(getBgcolor());

		cc = new Composite(sc, SWT.NONE);
		GridLayout cclay = new GridLayout();
		cclay.marginWidth=0;
		cclay.marginHeight=0;
		cclay.verticalSpacing=0;
		cc.setLayout(cclay);

		sc.setContent(cc);
	}

	public void addItem(String text) {
		items.add(text);
	}
	
	/**
	 * 清除列表中显示的所有元素
	 */
	public void clearAll(){
		// Only the displayed rows are removed. The stored strings stay, so a later update shows
		// them again.
		for(Control c:cc.getChildren()){
			c.dispose();
		}
		slitem = null;//选中项已随之释放
		cc.layout();
		resize();
	}

	/**
	 * 更新列表内容
	 */
	@Override
	public void update() {
		// 清除元素
		for(Control c:cc.getChildren()){
			c.dispose();
		}
		slitem = null;//选中项已随之释放
		
		// 添加元素
		for (final String lab: items) {
			// update overrides Control.update, so calling it rebuilds every row from items instead
			// of flushing pending paints.
			final Composite item = new Composite(cc, SWT.NONE);			
			item.setLayoutData(itemlay);
			item.setLayout(itemld);
			final Label iteml = new Label(item, SWT.NONE);
			iteml.setFont(CFont.defaultfont);
			iteml.setText(lab);
 
			// 添加鼠标滑过事件
			Listener hoverlistener = new Listener() {
				@Override
				public void handleEvent(Event event) {
					// The selected row keeps its selection colour, and only other rows take the
					// hover colour.
					if (slitem != item)// 如果当前组件不是选中状态的，设置样式
					item.setBackground(getHvcolor());
				}
			};
			iteml.addListener(SWT.MouseHover, hoverlistener);
			item.addListener(SWT.MouseHover, hoverlistener);

			// 添加鼠标离开事件
			Listener mexitlistener = new Listener() {
				@Override
				public void handleEvent(Event event) {
					if (slitem != item)//如果当前组件不是选中状态的，恢复样式
						item.setBackground(getBgcolor());//背景
				}

			};
			item.addListener(SWT.MouseExit, mexitlistener);
			iteml.addListener(SWT.MouseExit, mexitlistener);
			// 事件添加
			Listener muplistener = new Listener() {
				@Override
				public void handleEvent(Event event) {
					//如果之前项目不为空，同时恢复之前项目的样式
					if (slitem != null)
						slitem.setBackground(getBgcolor());
					
					//设置当前项目选中后的样式
					item.setBackground(getSecolor());
					// The previous row was given the plain colour first, so only one row ever
					// shows as selected.
					slitem = item;
					
					//返回选中项
					if (TextList.this.selectionlistener != null) {
						final SelectionEvent e = new SelectionEvent(event);
						e.widget = item;
						e.text = lab;
						// detail is the first index of the row's text. With the items [a, b, a],
						// clicking the third row reports 0.
						e.detail = items.indexOf(lab);
						TextList.this.selectionlistener.widgetSelected(e);
					}
				}
				
			};
			item.addListener(SWT.MouseUp, muplistener);
			iteml.addListener(SWT.MouseUp, muplistener);

		}

		cc.layout();

		resize();

	}
	
	/**
	 * 按窗口宽度和内容高度重新设置内容区大小.
	 */
	public void resize() {
		// The width follows the shell minus 2 pixels, and the height is the content's preferred
		// height, which lets the ScrolledComposite scroll when the content is taller than it.
		cc.setSize(this.getShell().getSize().x - 2, cc.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
	}

	public Color getBgcolor() {
		// The colour is created on first use unless setBgcolor supplied one first. Rows built
		// after a change pick up the new colour.
		if(bgcolor==null){
			bgcolor=new Color(getDisplay(), 0xf0, 0xf0, 0xf0);
		}
		return bgcolor;
	}

	public void setBgcolor(Color bgcolor) {
		this.bgcolor = bgcolor;
	}

	public Color getHvcolor() {
		if(hvcolor==null){
			hvcolor=new Color(getDisplay(), 0xe1, 0xe6, 0xeb);
		}
		return hvcolor;
	}

	public void setHvcolor(Color hvcolor) {
		this.hvcolor = hvcolor;
	}

	public Color getSecolor() {
		if(secolor==null){
			secolor=new Color(getDisplay(), 0xff,0xff,0xff);
		}
		return secolor;
	}

	public void setSecolor(Color secolor) {
		this.secolor = secolor;
	}

	
	private SelectionListener selectionlistener;
	public void addSelectionListener(SelectionListener listener){
		// Holds one listener, so a second call replaces the first.
		this.selectionlistener=listener;
	}
	
	public Composite getSelection(){
		return slitem;
	}
}
