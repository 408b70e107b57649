package com.evletec.v8.im.client.ui.list;

import com.evletec.v8.im.client.template.bean.Message;
import com.evletec.v8.im.client.ui.CLabel;
import com.evletec.v8.im.client.ui.CircularImage;
import com.evletec.v8.im.utils.SourceUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

public class CListItem extends Composite {

	private CList parent;
	
	private Image image;
	private String id;
	private String title;
	private String text;
	private String date;
	private long dtime;
	private boolean top = false; // 置顶
	private int index;
	
	CircularImage img;
	Label ltitle;		// 标题
	Label ldate;		// 时间
	Label ltext;		// 简介
	CLabel ltips;		// 提示
	
	static Font titlefont = new Font(Display.getCurrent(), "", 10, SWT.BOLD); //标题字体大小
	static Font contentfont = new Font(Display.getCurrent(), "", 10, SWT.NORMAL) ;// 内容字体大小
	static Font timefont = new Font(Display.getCurrent(), "",9, SWT.NORMAL) ;// 时间字体大小
	static Font tipsfont = new Font(Display.getCurrent(), "",8, SWT.NORMAL);
	
	Color HOVER_COLOR = new Color(getDisplay(), 242, 242, 242); // 悬停
	Color CHECK_COLOR = new Color(getDisplay(), 235, 235, 235); // 选中
	Color DEFAULT_COLOR = new Color(getDisplay(), 255, 255, 255); // 默认
	boolean isselected = false;
	
	boolean msgshowing = false;
	
	private List<Message> waitMessage = new ArrayList<Message>(); // 待处理消息
	
	public CListItem(CList parent, int style) {
		super(parent.getBody(), style);
		this.parent = parent;
		
		addListener(SWT.MouseEnter, mouseEnter);
		addListener(SWT.MouseExit, mouseExit);
		addListener(SWT.MouseUp, mouseUp);
		addListener(SWT.MouseDoubleClick, mouseDBClick);

		setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		_create();
		
		layout();
	}
	
	void _create() {
		GridLayout listlay = new GridLayout(3, false);
		listlay.marginWidth = 5;
		listlay.marginHeight = 5;
		listlay.marginLeft = 10;
		listlay.marginRight = 15;
		setLayout(listlay);

		// 头像
		img = new CircularImage(this, 60);
		img.setImage(image);
		
		GridData imgly = new GridData(GridData.FILL_VERTICAL);
		imgly.grabExcessVerticalSpace = true;
		imgly.verticalSpan = 2;
		imgly.widthHint = 60;
		imgly.heightHint = 60;
		
		img.setLayoutData(imgly);
		img.addListener(SWT.MouseEnter, mouseEnter);
		img.addListener(SWT.MouseExit, mouseExit);
		img.addListener(SWT.MouseUp, mouseUp);
		img.addListener(SWT.MouseDoubleClick, mouseDBClick);

		ltitle = new Label(this, SWT.NONE);
		ltitle.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		ltitle.setFont(titlefont);
		ltitle.addListener(SWT.MouseEnter, mouseEnter);
		ltitle.addListener(SWT.MouseExit, mouseExit);
		ltitle.addListener(SWT.MouseUp, mouseUp);
		ltitle.addListener(SWT.MouseDoubleClick, mouseDBClick);
		

		ldate = new Label(this, SWT.NONE);
		ldate.setFont(timefont);
		GridData ldlay = new GridData();
		ldlay.widthHint = 50;
		ldate.setLayoutData(ldlay);
		ldate.addListener(SWT.MouseEnter, mouseEnter);
		ldate.addListener(SWT.MouseExit, mouseExit);
		ldate.addListener(SWT.MouseUp, mouseUp);
		ldate.addListener(SWT.MouseDoubleClick, mouseDBClick);
		
		ltext = new Label(this, SWT.NONE);
		ltext.setFont(contentfont);
		
		GridData textlay = new GridData(GridData.FILL_HORIZONTAL);
		ltext.setLayoutData(textlay);
		ltext.addListener(SWT.MouseEnter, mouseEnter);
		ltext.addListener(SWT.MouseExit, mouseExit);
		ltext.addListener(SWT.MouseUp, mouseUp);
		ltext.addListener(SWT.MouseDoubleClick, mouseDBClick);
		
		GridData tiplay = new GridData();
		tiplay.widthHint = 20;
		tiplay.heightHint = 20;
		ltips = new CLabel(this, SWT.CENTER);
		ltips.setLayoutData(tiplay);
		ltips.setFont(tipsfont);
		ltips.setForeground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		ltips.setImage(SourceUtils.getImage("/image/msg/button_red.png"));
		ltips.setVisible(false);
		
	}
	
	/***
	 * 校验消息条数
	 */
	public void checkTips(){
		int tt = waitMessage.size();
		if(tt > 0){
			ltips.setVisible(true);
			String tip = tt + "";
			if(tt > 9){
				tip = "9+";
			}
			ltips.setText(tip);
		} else {
			ltips.setVisible(false);
		}
	}
	
	@Override
	public void dispose() {
		
		removeListener(SWT.MouseEnter, mouseEnter);
		removeListener(SWT.MouseExit, mouseExit);
		removeListener(SWT.MouseUp, mouseUp);
		removeListener(SWT.MouseDoubleClick, mouseDBClick);
		
		img.removeListener(SWT.MouseEnter, mouseEnter);
		img.removeListener(SWT.MouseExit, mouseExit);
		img.removeListener(SWT.MouseUp, mouseUp);
		img.removeListener(SWT.MouseDoubleClick, mouseDBClick);
		
		ltitle.removeListener(SWT.MouseEnter, mouseEnter);
		ltitle.removeListener(SWT.MouseExit, mouseExit);
		ltitle.removeListener(SWT.MouseUp, mouseUp);
		ltitle.removeListener(SWT.MouseDoubleClick, mouseDBClick);
		
		ldate.removeListener(SWT.MouseEnter, mouseEnter);
		ldate.removeListener(SWT.MouseExit, mouseExit);
		ldate.removeListener(SWT.MouseUp, mouseUp);
		ldate.removeListener(SWT.MouseDoubleClick, mouseDBClick);
		
		ltext.removeListener(SWT.MouseEnter, mouseEnter);
		ltext.removeListener(SWT.MouseExit, mouseExit);
		ltext.removeListener(SWT.MouseUp, mouseUp);
		ltext.removeListener(SWT.MouseDoubleClick, mouseDBClick);
		
		super.dispose();
	}

	@Override
	public CList getParent() {
		checkWidget();
		return parent;
	}

	public void setImage(Image image) {
		this.image = image;
		img.setImage(image);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
		if(title != null){
			ltitle.setText(title);
		} else {
			ltitle.setText("");
		}
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		if(text != null){
			ltext.setText(text);
		} else {
			ltext.setText("");
		}
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
		if(date != null){
			ldate.setText(date);
		} else {
			ldate.setText("");
		}
	}
	
	public void setSelection(boolean selected) {
		isselected = selected;
		if (isselected) {
			setBackground(CHECK_COLOR);
		} else {
			setBackground(DEFAULT_COLOR);
		}
	}
	
	public boolean getSelection() {
		return isselected;
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public List<Message> getWaitMessage() {
		return waitMessage;
	}

	public void addWaitMessage(Message msg) {
		this.waitMessage.add(msg);
		this.checkTips();
	}
	
	public void removeWaitMessage(Message msg) {
		this.waitMessage.remove(msg);
		this.checkTips();
	}
	
	/***
	 * 设置消息闪烁
	 * @param show
	 */
	public void onMessage(boolean show){
		checkWidget();
		if(show){
			if(msgshowing){
				return;
			}
			
			msgshowing = true;
			
			getDisplay().timerExec(600, new Runnable() {
				boolean swk = false;
				@Override
				public void run() {

					if(!img.isDisposed()){
						if(!swk){
							img.setImage(SourceUtils.getEmptyImage()); 
						} else{
							img.setImage(image); 
						}
						swk = !swk;
						if (msgshowing) {
							getDisplay().timerExec(swk ? 200 : 600, this);
						} else {
							img.setImage(image);
						}
					}
				}
			});
		} else {
			msgshowing = false;
			img.setImage(image);
		}
		
		checkTips();
	}
	
	Listener mouseEnter = new Listener() {
		
		@Override
		public void handleEvent(Event e) {
			if(!isselected){
				setBackground(HOVER_COLOR);
			}
		}
	};
	
	Listener mouseExit = new Listener() {
		
		@Override
		public void handleEvent(Event e) {
			if(!isselected){
				setBackground(DEFAULT_COLOR);
			}
		}
	};
	
	Listener mouseUp = new Listener() {
		
		@Override
		public void handleEvent(Event e) {
			parent.onselect(CListItem.this, e);
			setSelection(true);
			if (e.button == 3 && parent.getMenu() != null){
				parent.getMenu().setVisible(true);
			}
			parent.onitemclick(CListItem.this, e);
		}
	};
	
	Listener mouseDBClick = new Listener() {
		
		@Override
		public void handleEvent(Event event) {
			
			if (event.button == 1){
				parent.ondbclick(CListItem.this, event);
				onMessage(false);
			}
		}
	};

	public long getDtime() {
		return dtime;
	}

	public void setDtime(long dtime) {
		this.dtime = dtime;
	}

	public boolean isTop() {
		return top;
	}

	public void setTop(boolean top) {
		this.top = top;
	}
	
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
