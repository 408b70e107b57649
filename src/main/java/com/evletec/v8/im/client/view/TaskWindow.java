/*
 * Shows a task reminder whose message content is a JSON object with taskID, taskTitle, surl and
 * scontent. The constructor parses those fields before the window opens, and createDialogArea lays
 * them out. The title appears read-only, a button opens surl through OpenExplorer.browse, and a
 * browser renders scontent as HTML. getInstance keeps a single window for as long as it stays
 * open.
 */
package com.evletec.v8.im.client.view;

import com.evletec.v8.im.client.swt.Toolkits;
import com.evletec.v8.im.client.template.bean.Message;
import com.evletec.v8.im.client.ui.CFont;
import com.evletec.v8.im.client.ui.Window;
import com.evletec.v8.im.utils.OpenExplorer;

import java.awt.Dimension;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.json.JSONObject;

/**
 * 任务提醒, 以浏览器显示任务内容
 * 
 */
public class TaskWindow extends Window{
	static Dimension d = Toolkits.getScreenSize();
	Message message;
	String taskID;
	private String taskTitle;
	private String surl;
	private String scontent;
	private static TaskWindow instance;//窗口单例

	/**
	 * The message only counts when a window is created; while one is open, a newer message is
	 * ignored and the existing window is returned.
	 */
	public static TaskWindow getInstance(Message message) {
		if(instance==null||instance.isClosed()){
			instance = new TaskWindow(message);
			instance.open();
		}
		return instance;
	}

	public TaskWindow(Message message) {
		super("任务提醒", Math.min(d.width * 3 / 4,800), Math.min(d.height * 4 / 5,400), SWT.NONE);
		this.message = message;//消息对象
		initData();
	}
	
	void initData(){
		try{
			// getString fails on a missing key and the exception is swallowed, so the fields after
			// the first missing one stay null; with no "surl", for example, taskTitle is set but
			// surl and scontent are not.
			JSONObject json = new JSONObject(message.getContent());
			taskID = json.getString("taskID");//任务id
			taskTitle = json.getString("taskTitle");//标题
			surl = json.getString("surl");//连接
			scontent = json.getString("scontent");//内容
		}catch(Exception e){}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite main = new Composite(parent, SWT.NONE);
		main.setBackground(new Color(getDisplay(), 240, 240, 240));
		// Three columns: label, wide field, button; the content row is a label plus a browser
		// spanning the last two columns.
		main.setLayout(new GridLayout(3, false));
		GridData lablay = new GridData();

		Label titlel = new Label(main, SWT.NONE);
		titlel.setLayoutData(lablay);
		titlel.setFont(CFont.bigfont);
		titlel.setText("任务标题:");
		
		Text title = new Text(main, SWT.BORDER);
		title.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		title.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		title.setFont(CFont.bigfont);
		title.setEditable(false);
		title.setText(taskTitle);

		Button btn = new Button(main, SWT.PUSH);
		btn.setLayoutData(new GridData());
		btn.setText("查看");
		btn.setToolTipText("查看任务详情");
		// Errors from opening the link are ignored.
		btn.addSelectionListener(new SelectionAdapter() {
		    public void widgetSelected(SelectionEvent e){
			    try{
			    	OpenExplorer.browse(surl);
			    }catch (Exception ex) {}
		    }
		});
		// A link that is missing from the JSON or empty leaves the view button disabled.
		if(surl==null||"".equals(surl)){
			btn.setEnabled(false);
		}

		Label contentl = new Label(main, SWT.NONE);
		contentl.setLayoutData(lablay);
		contentl.setFont(CFont.bigfont);
		contentl.setText("任务内容:");
		
		//以浏览器显示内容
		Browser content = new Browser(main, SWT.BORDER);
		content.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		GridData cententl = new GridData(GridData.FILL_BOTH);
		cententl.grabExcessHorizontalSpace = true;
		cententl.horizontalSpan = 2;
		content.setLayoutData(cententl);
		// An empty menu replaces the browser's own context menu.
		content.setMenu(new Menu(content));
		content.setText(scontent);

		return main;
	}

	/**
	 * Only brings the already built window to the front; the content is not reloaded.
	 */
	public void show() {
		this.setActive();
	    this.forceActive();
	}
}
