/*
 * A search box that swaps two pages in a StackLayout. The resting page holds a find icon and a tip
 * label; the input page holds the icon, a text field and a clear button. Clicking the tip shows
 * the input page and focuses the field, which calls beforSearch, and Enter with text calls
 * doSearch. The input icon and the clear button call cancelSearch and return to the resting page,
 * and the clear button also empties the field. One SearchListener is held at a time, and key
 * listeners are forwarded to the field.
 */
package com.evletec.v8.im.client.ui;

import com.evletec.v8.im.utils.SourceUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class SearchInput extends Composite {

	public SearchInput(Composite parent, int style) {
		super(parent, style);
		_createBody();
	}

	private SearchListener searchlistener;
	
	/**
	 * beforSearch runs when the field gains focus, doSearch runs on Enter with non-empty text, and
	 * cancelSearch runs from the icons or the clear button.
	 */
	public interface SearchListener {
		void beforSearch();
		void doSearch(String text);
		void cancelSearch();
	}

	StackLayout stackLayout;
	
	Composite dfcompsite;//默认状态
	Composite ipcompsite;//搜索状态
	Label bsearch;//搜索按钮
	Text search;//搜索
	ImageButton cimg;
	
	String tipText = "";

	FocusListener focuslistener = new FocusListener() {
		@Override
		public void focusLost(FocusEvent e) {
			_viewclose();
		}

		@Override
		public void focusGained(FocusEvent e) {
			if (searchlistener != null)
				searchlistener.beforSearch();//获得焦点时准备搜索
		}
	};

	void _createBody() {
		stackLayout = new StackLayout();
		this.setLayout(stackLayout);
		
		// Both pages share this layout, and each GridData below is shared by two controls, so
		// editing one affects both.
		GridLayout bodylay = new GridLayout(3, false);
		bodylay.marginWidth=10;
		bodylay.verticalSpacing=1;
		
		dfcompsite = new Composite(this,SWT.NONE);
		dfcompsite.setLayout(bodylay);
		dfcompsite.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		
		Label dimg = new Label(dfcompsite, SWT.NONE);
		GridData imglay = new GridData();
		imglay.widthHint=24;
		imglay.heightHint=24;
		dimg.setLayoutData(imglay);
		dimg.setImage(SourceUtils.getImage("/image/main/find.png"));
		// On the resting page, the icon only reports cancelSearch and does not switch pages.
		dimg.addListener(SWT.MouseUp, new Listener() {
			@Override
			public void handleEvent(Event e) {
				if (searchlistener != null && e.button==1)
					searchlistener.cancelSearch();//取消搜索
			}
		});

		GridData textlay = new GridData(GridData.FILL_HORIZONTAL);
		
		bsearch = new Label(dfcompsite, SWT.NONE);
		bsearch.setLayoutData(textlay);
		bsearch.setCursor(this.getDisplay().getSystemCursor(SWT.CURSOR_IBEAM));
		bsearch.setFont(CFont.defaultfont);
		bsearch.addListener(SWT.MouseUp, new Listener() {
			public void handleEvent(Event e) {
				if(e.button==1){
					// Shows the input page, lays it out so it becomes visible, then focuses the
					// field, which fires beforSearch through the focus listener.
					stackLayout.topControl = ipcompsite;
					layout();
					search.setFocus();
				}
			}
		});
		
		ipcompsite = new Composite(this,SWT.NONE);
		ipcompsite.setLayout(bodylay);
		ipcompsite.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		
		Label simg = new Label(ipcompsite, SWT.NONE);
		simg.setLayoutData(imglay);
		simg.setImage(SourceUtils.getImage("/image/main/find.png"));
		simg.addListener(SWT.MouseUp, new Listener() {
			@Override
			public void handleEvent(Event e) {
				if(e.button!=1)
					return;
				if (searchlistener != null)
					searchlistener.cancelSearch();//取消搜索
				stackLayout.topControl = dfcompsite;
				layout();
			}
		});

		search = new Text(ipcompsite, SWT.NONE);
		search.setLayoutData(textlay);
		search.setFont(CFont.defaultfont);
		search.setText(tipText);
		search.setToolTipText("输入内容后，按回车键开始搜索。");
		// 添加输入框事件监听
		search.addFocusListener(focuslistener);
		search.addKeyListener(new KeyListener() {
			@Override
			public void keyReleased(KeyEvent e) {
				_viewclose();
			}

			@Override
			public void keyPressed(KeyEvent e) {
				// Enter on an empty field does nothing, because _viewclose returns false before
				// the listener is reached.
				if ((e.keyCode == SWT.KEYPAD_CR || e.keyCode == SWT.CR)
						&& _viewclose() && searchlistener != null)
					searchlistener.doSearch(search.getText());//开始搜索
			}
		});
		
		cimg = new ImageButton(ipcompsite,SourceUtils.getImage("/image/chat/delete.png"));
		GridData cimglay = new GridData();
		cimglay.widthHint=20;
		cimglay.heightHint=20;
		cimg.setLayoutData(cimglay);
		cimg.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				search.setText("");
				if (searchlistener != null)
					searchlistener.cancelSearch();//取消搜索
				stackLayout.topControl = dfcompsite;
				layout();
			}
		});
		
		// The control starts on the resting page.
		stackLayout.topControl = dfcompsite;
		
		layout();//显示

	}

	/**
	 * 输入框是否有内容
	 */
	boolean _viewclose() {
		// Any non-empty text counts as content, whitespace included.
		if (search.getText() == null || "".equals(search.getText()))
			return false;
		return true;
	}

	public void setText(String text) {
		search.setText(text);
	}

	public String getText() {
		return search.getText();
	}
	
	public String getTipText() {
		return tipText;
	}

	public void setTipText(String tipText) {
		this.tipText = tipText;
		// The tip appears in the resting page's label, not inside the field.
		bsearch.setText(tipText);
	}
	
	@Override
	public void setToolTipText(String text) {
		// The tooltip is also put on the label because it covers most of the resting page.
		bsearch.setToolTipText(text);
		super.setToolTipText(text);
	}


	public void removeSearchlistener() {
		this.searchlistener = null;
	}

	public void addSearchlistener(SearchListener searchlistener) {
		// Replaces any earlier listener rather than adding a second one.
		this.searchlistener = searchlistener;
	}
	
	public void addKeyListener(KeyListener keylinstner) {
		if (keylinstner != null)
			search.addKeyListener(keylinstner);
	}

	public void removeKeyListener(KeyListener keylinstner) {
		if (keylinstner != null)
			search.removeKeyListener(keylinstner);
	}
	
	@Override
	public void addListener(int listentype, Listener linstner) {
		// KeyUp listeners go to the inner Text, where keys are typed, and are also registered on
		// this composite.
		if(listentype==SWT.KeyUp){
			search.addListener(listentype, linstner);
		}
		super.addListener(listentype, linstner);
	}
	
	@Override
	public void removeListener(int listentype, Listener linstner) {
		if(listentype==SWT.KeyUp){
			search.removeListener(listentype, linstner);}
		super.removeListener(listentype, linstner);
	}
	
}
