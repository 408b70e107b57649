/*
 * Shows the stored message history with one user in an embedded browser page, with a search box
 * that filters it and a button that opens message management. Each load queries SQLLite on the UI
 * thread through asyncExec, stores the result list in SearchChatHistoryFunction.SMSG under a fresh
 * GUID, and calls the page's loadChatHistory with only that key. When the dialog is built from a
 * ChatWindow it docks to that window's right edge. The window is shifted left by half the dialog
 * width on open, a listener keeps the dialog attached while the window moves or resizes, and close
 * shifts the window back.
 */
package com.evletec.v8.im.client.view;

import com.evletec.v8.im.client.db.SQLLite;
import com.evletec.v8.im.client.template.bean.Message;
import com.evletec.v8.im.client.ui.CustomButton;
import com.evletec.v8.im.client.ui.Dialog;
import com.evletec.v8.im.client.ui.SearchInput;
import com.evletec.v8.im.client.user.Personal;
import com.evletec.v8.im.client.user.User;
import com.evletec.v8.im.client.view.js.DataTranseFunction;
import com.evletec.v8.im.client.view.js.FileCentextMenu;
import com.evletec.v8.im.client.view.js.JSTransferFileFunction;
import com.evletec.v8.im.client.view.js.JSopenFileUrl;
import com.evletec.v8.im.client.view.js.JSshowImageFunction;
import com.evletec.v8.im.client.view.js.OpenFolderFunction;
import com.evletec.v8.im.client.view.js.SearchChatHistoryFunction;
import com.evletec.v8.im.client.view.js.TextCentextMenu;
import com.evletec.v8.im.client.view.listener.DProgressListener;
import com.evletec.v8.im.utils.IDUtils;
import com.evletec.v8.im.utils.SourceUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;

/**
 * 消息会话视图窗口
 *
 */
public class ChathistoryDialog extends Dialog {
	/**
	 * Folder holding the chat page templates, resolved once and shared by every instance.
	 */
	private static String basecUrl=SourceUtils.getSourceAbsPath("/template/chat/");
	
	ChatWindow chatwindow;
	User user;
	
	SearchInput searchinput;
	Browser msgout;
	
	int width=900;
	int height=700;
	
	/**
	 * True only when the dialog is opened from a chat window; it switches on docking, the window
	 * shift and the undo of that shift in close.
	 */
	boolean dfchat=false;

	public Browser getMsgout() {
		return msgout;
	}

	/**
	 * 跟当前聊天窗口无缝连接
	 * @param parent
	 * @param chatwindow
	 */
	public ChathistoryDialog(Shell parent,ChatWindow chatwindow) {
		super(parent, SWT.MAX | SWT.RESIZE, false);
		this.chatwindow =chatwindow;
		this.user=chatwindow.getUser();
		dfchat=true;
	}
	
	public ChathistoryDialog(Shell parent,User user) {
		super(parent, SWT.MAX | SWT.RESIZE, false);
		this.user=user;
		dfchat=false;
	}

	@Override
	protected String getTitle() {
		return new StringBuilder("与").append(user.getName()).append("的消息记录").toString();
	}
	
	@Override
	protected Point getInitialSize() {
		// In the docked case the size is 500 wide and as tall as the chat window. The minimum
		// width is set to the same 500 because close reads it back to undo the shift. Example: a
		// window at x=400 moves to x=150 (400 - 500/2).
		if(dfchat){
			Point plocal=getParent().getLocation();
			Point psize=getParent().getSize();
			int w=500,h=psize.y;
			getShell().setMinimumSize(w,h);
			getParent().setLocation((plocal.x-w/2),plocal.y);
			return new Point(w,h);
		}else{
			return new Point(width,height);
		}
	}
	
	/**
	 * 重新定位
	 */
	void relocation(){
		if(dfchat){
			Point plocal=getParent().getLocation();
			Point psize=getParent().getSize();
			// Places the dialog flush against the parent's right edge at the same top. Example: a
			// parent at x=150 that is 600 wide puts the dialog at x=750. Nothing moves when the
			// dialog is not docked.
			getShell().setLocation((plocal.x+psize.x),plocal.y);
		}
	}
	

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		// The layout has two columns: the search box and button, then the browser and separator
		// each spanning both columns, then a filler and the management button.
		GridLayout mainlay=new GridLayout(2, false);
		composite.setLayout(mainlay);
		
		searchinput=new SearchInput(composite,SWT.BORDER);
		searchinput.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		searchinput.addKeyListener(new KeyListener() {
			@Override
			public void keyReleased(KeyEvent e) {
			}
			@Override
			public void keyPressed(KeyEvent e) {
				// Enter on either the main or the keypad key runs the same search as the button.
				if(e.keyCode==SWT.CR || e.keyCode==SWT.KEYPAD_CR){
					doSearchHistory();
				}
			}
		});
		
		CustomButton searbutton=new CustomButton(composite, SWT.NONE);
		searbutton.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		searbutton.setText("搜索");
		GridData btnlay=new GridData();
		btnlay.widthHint=80;
		btnlay.heightHint=40;
		searbutton.setLayoutData(btnlay);
		searbutton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				doSearchHistory();
			}
		});
		
		msgout=new Browser(composite,SWT.NONE);
		GridData msglay=new GridData(GridData.FILL_BOTH);
		msglay.grabExcessHorizontalSpace=true;
		msglay.horizontalSpan=2;
		msgout.setLayoutData(msglay);
		msgout.setJavascriptEnabled(true);
		msgout.setUrl(basecUrl+"chat-show.html");
		
		//挂接js方法
		new DataTranseFunction(msgout,"WinGetSendData");
		// Each object binds a Java callback into this browser under the given JavaScript function
		// name.
		new JSopenFileUrl(msgout, "JavaopenFileUrl");
		new OpenFolderFunction(msgout,"JavaopenFolderUrl");
		new JSTransferFileFunction(msgout, "JavaTransferFile");
		new JSshowImageFunction(msgout, "JavashowImage");
		new SearchChatHistoryFunction(msgout, "JavaLoadChatHistory");
		
		new FileCentextMenu(this, msgout, "ClientShowFileNemu");
		new TextCentextMenu(this,msgout, "ClientShowTextNemu");
		
		msgout.addProgressListener(new DProgressListener() {
			@Override
			public void completed(ProgressEvent e) {
				// Every finished page load runs an unfiltered load, so the list is filled again
				// after any reload of the page.
				loadHistory("");
			}
		});
		// An empty SWT menu is set on the browser in place of its native context menu.
		msgout.setMenu(new Menu(getShell()));
		
		GridData linelay=new GridData(GridData.FILL_HORIZONTAL);
		linelay.grabExcessHorizontalSpace=true;
		linelay.horizontalSpan=2;
		Label downlab = new Label(composite, SWT.HORIZONTAL | SWT.SEPARATOR | SWT.SHADOW_IN);
		downlab.setLayoutData(linelay);

		// An empty filler label takes the first column so the management button sits in the right
		// column.
		new Label(composite, SWT.NONE).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridData msbtnlay=new GridData();
		msbtnlay.widthHint=90;
		msbtnlay.heightHint=35;
		CustomButton msgmng=new CustomButton(composite, SWT.NONE);
		msgmng.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		msgmng.setText("消息管理");
		msgmng.setLayoutData(msbtnlay);
		msgmng.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e){
				MessageManage.getInstance().show(user);
			}
		});
		
		return composite;
	}
	
	/**
	 * This listener is attached to the parent in createCompletion so that the docked dialog
	 * follows every move and resize of the chat window.
	 */
	ControlListener controllistener=new ControlListener() {
		@Override
		public void controlResized(ControlEvent e) {
			relocation();
		}
		@Override
		public void controlMoved(ControlEvent e) {
			relocation();
		}
	};
	
	
	@Override
	protected void createCompletion() {
		relocation();
		getParent().addControlListener(controllistener);
		// Runs an unfiltered load once the dialog is built. The page-load listener also loads when
		// the page finishes.
		loadHistory("");
	}
	
	
	public void doSearchHistory() {
		loadHistory(searchinput.getText());
	}

	/**
	 * 异步加载聊天记录
	 */
	void loadHistory(final String text) {
		final LoadingView loading=new LoadingView(getShell());
		loading.open();
		getDisplay().asyncExec(new Runnable(){
			@Override
			public void run() {
				try{
					List<Message>  list=new ArrayList<Message>();
					// A Personal user's list comes from getMessageFromList and any other user's
					// from getMessageToList; text is the search filter and is empty for a full
					// load.
					if(user instanceof Personal){
						list=SQLLite.getMessageFromList(user.getId(), text);
					}else{
						list=SQLLite.getMessageToList(user.getId(), text);
					}
					// The list is not passed through the script call; the page gets only the GUID
					// key into SMSG. A new key per load keeps overlapping loads from overwriting
					// each other's lists.
					String id=IDUtils.getGUID();
					SearchChatHistoryFunction.SMSG.put(id, list);
					msgout.execute(new StringBuilder("loadChatHistory('").append(id).append("')").toString());
					loading.close();
				}catch(Exception e){
					e.printStackTrace();
					// The loading view is closed on success and also on any exception.
					loading.close();
				}
			}
		});
	}
	
	@Override
	protected Button createButton(Composite parent, int id, String label,
			boolean defaultButton) {
		return null;
	}
	
	
	@Override
	public void close() {
		if(dfchat){
			Point plocal=getParent().getLocation();
			// Example: a window at x=150 with a minimum dialog width of 500 goes back to x=400.
			// The listener is removed before super.close so relocation does not run against the
			// closing shell.
			getParent().setLocation((plocal.x+getShell().getMinimumSize().x/2),plocal.y);//移回打开时移动的宽度（最小宽度即初始宽度）
			getParent().removeControlListener(controllistener);
		}
		super.close();
	}
}
