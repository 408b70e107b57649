/*
 * Builds and runs the login window of the instant messaging client. It lays out an avatar, a
 * user-name combo, a password field, two checkboxes and a login button, then drives login through
 * a registered LoginListener. On show, the combo is filled from the local SQLLite store, and
 * setFocus restores the last user, the saved password and possibly an automatic login. doLogin
 * disables the inputs and calls the listener in a deferred UI task. On success, saveClientData
 * writes the flags, password and last user back to the store, and gotoMainWin replaces this window
 * with a SideWindow.
 */
package com.evletec.v8.im.client.view;

import com.evletec.v8.im.ClientConfig;
import com.evletec.v8.im.client.IMClient;
import com.evletec.v8.im.client.db.SQLLite;
import com.evletec.v8.im.client.head.HeadStore;
import com.evletec.v8.im.client.swt.Toolkits;
import com.evletec.v8.im.client.ui.CFont;
import com.evletec.v8.im.client.ui.CircularImage;
import com.evletec.v8.im.client.ui.CustomButton;
import com.evletec.v8.im.client.user.Personal;
import com.evletec.v8.im.client.user.UserManager;
import com.evletec.v8.im.client.view.listener.LoginListener;
import com.evletec.v8.im.utils.OpenExplorer;
import com.evletec.v8.im.utils.SourceUtils;
import com.evletec.v8.im.utils.Toolkit;

import java.awt.Dimension;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Text;

/**
 * A listener must be given through addLoginlistener before doLogin can proceed; without one,
 * doLogin shows an error box and stops.
 */
public class LoginWindow extends com.evletec.v8.im.client.ui.Window{
	
	/**
	 * Screen size is read once when the class loads and is shared by every instance to size the
	 * window.
	 */
	static Dimension d = Toolkits.getScreenSize();
	
	/**
	 * Single listener slot, so a second addLoginlistener call replaces the first.
	 */
	private LoginListener loginlistener;
	
	/**
	 * Kept so gotoMainWin can pass the same title to the SideWindow.
	 */
	private String title;
	
	/**
	 * createDialogArea assigns these widgets, and the other methods use them without null checks,
	 * so they rely on it having run first.
	 */
	CircularImage header;
	Combo name;
	Text password;
	Button remebpass;
	Button autologin;
	CustomButton loginbtn;
	
	Image closebtnp = SourceUtils.getCloseNormImage();
	Image closebtnh = SourceUtils.getCloseHoverImage();
	
	public LoginWindow(String title){
		// The window is 3/7 of the screen, capped at 580 by 380. On a 1920x1080 screen, 822 and
		// 462 are capped; a 1280x720 screen gives 548 by 308.
		super(title, Math.min(d.width*3/7, 580), Math.min(d.height*3/7, 380), SWT.NONE ,false);
		this.title = title;
	}
	
	public void addLoginlistener(LoginListener loginlistener) {
		this.loginlistener = loginlistener;
	}

	/**
	 * Builds a header strip with the round avatar and a centre area of five equal columns holding
	 * a blank cell and a three-column login box. A bottom row holds optional web links and the
	 * settings button, and the outer composite is returned.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Display display = getDisplay();
		GridLayout mainbdlay = new GridLayout();
		mainbdlay.marginWidth = 0;
		mainbdlay.marginHeight = 0;
		mainbdlay.verticalSpacing = 0;
		Composite composite = new Composite(parent,SWT.NONE);
		composite.setLayout(mainbdlay);
		// The same inherited listener is attached for mouse down and mouse move on this composite
		// and on the header strip, so presses on those background areas reach it.
		composite.addListener(SWT.MouseDown, listener);
		composite.addListener(SWT.MouseMove, listener);
		
		Composite headsite = new Composite(composite,SWT.NONE);
		headsite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		headsite.addListener(SWT.MouseDown, listener);
		headsite.addListener(SWT.MouseMove, listener);
		Rectangle shellbounds = getShell().getBounds();
		int headsize = 78;
		header = new CircularImage(headsite,headsize);
		// The avatar is centred by absolute bounds from the shell width: with a 580-wide shell it
		// starts at (580 - 78) / 2 = 251.
		header.setBounds((shellbounds.width - headsize)/2, 0, headsize, headsize);
		
		Composite centersite = new Composite(composite,SWT.NONE);
		centersite.setBackground(new Color(display, 252, 252, 252));
		centersite.setLayoutData(new GridData(GridData.FILL_BOTH));
		centersite.setLayout(new FillLayout());
		
		
		Composite bodysite = new Composite(centersite,SWT.NONE);
		// Five equal columns: one blank label and the login box spanning three leave the fifth
		// cell empty, and the settings row below spans all five.
		bodysite.setLayout(new GridLayout(5,true));
		
		new Label(bodysite,SWT.NONE).setLayoutData(new GridData());
		Composite loginbox = new Composite(bodysite,SWT.NONE);
		GridData loingbxlay = new GridData(GridData.FILL_BOTH);
		loingbxlay.grabExcessHorizontalSpace = true;
		loingbxlay.horizontalSpan = 3;
		loginbox.setLayoutData(loingbxlay);
		GridLayout loginbxlay = new GridLayout(2, false);
		loginbxlay.marginHeight = 20;
		loginbox.setLayout(loginbxlay);
		
		// labely, sp2ly and texty are shared by several controls below: labely sizes both labels,
		// sp2ly gives the two 10-pixel spacer rows across both columns, and texty gives the
		// 25-pixel input rows.
		GridData labely = new GridData();
		labely.widthHint = 65;
		labely.heightHint = 25;
		
		GridData sp2ly = new GridData(GridData.FILL_HORIZONTAL);
		sp2ly.grabExcessHorizontalSpace = true;
		sp2ly.horizontalSpan = 2;
		sp2ly.heightHint = 10;
		
		GridData texty = new GridData(GridData.FILL_HORIZONTAL);
		texty.heightHint = 25;

		Label label = new Label(loginbox,SWT.NONE);
		label.setLayoutData(labely);
		label.setFont(CFont.defaultfont);
		label.setText("登录名：");
		
		name = new Combo(loginbox,SWT.BORDER);
		name.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
		name.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
		name.setLayoutData(texty);
		name.setFont(CFont.defaultfont);
		name.addListener(SWT.KeyUp, new Listener() {
			@Override
			public void handleEvent(Event event) {
				if(event.keyCode == SWT.CR||event.keyCode == SWT.KEYPAD_CR){
					password.setFocus();
				}
				// Runs on every key release, not only Enter, so the avatar and stored password
				// follow each edit of the name; Enter also moves focus to the password field.
				setHead();
			}
		});
		
		name.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setHead();
			}
		});
		
		new Label(loginbox,SWT.NONE).setLayoutData(sp2ly);
		
		Label label_1 = new Label(loginbox,SWT.NONE);
		label_1.setFont(CFont.defaultfont);
		label_1.setText("密  码：");
		label_1.setLayoutData(labely);
		
		password = new Text(loginbox,SWT.PASSWORD|SWT.BORDER);
		password.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
		password.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
		password.setLayoutData(texty);
		password.setFont(CFont.defaultfont);
		// Enter in the password field submits, the same as clicking the login button.
		password.addListener(SWT.KeyUp, new Listener() {
			@Override
			public void handleEvent(Event event) {
				if(event.keyCode == SWT.CR||event.keyCode == SWT.KEYPAD_CR){
					doLogin();
				}
			}
		});
		
		GridData cklbty = new GridData(GridData.FILL_HORIZONTAL);
		cklbty.grabExcessHorizontalSpace = true;
		cklbty.horizontalSpan = 2;
		cklbty.heightHint = 30;
		Composite chsite = new Composite(loginbox,SWT.NONE);
		chsite.setLayoutData(cklbty);
		// Two equal columns 78 pixels apart hold the checkboxes; the same layout and layout data
		// are reused for the link row below.
		GridLayout chbtl = new GridLayout(2, true);
		chbtl.horizontalSpacing = 78;
		chsite.setLayout(chbtl);
		
		remebpass = new Button(chsite,SWT.CHECK);
		remebpass.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		remebpass.setFont(CFont.remarkfont);
		remebpass.setForeground(new Color(getDisplay(),0,0,0));
		remebpass.setText("记住密码");
		
		autologin = new Button(chsite,SWT.CHECK);
		autologin.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		autologin.setFont(CFont.remarkfont);
		autologin.setForeground(new Color(getDisplay(),0,0,0));
		autologin.setText("自动登录");
		
		new Label(loginbox,SWT.NONE).setLayoutData(sp2ly);
		
		GridData lbty = new GridData(GridData.FILL_HORIZONTAL);
		lbty.grabExcessHorizontalSpace = true;
		lbty.horizontalSpan = 2;
		lbty.heightHint = 45;
		loginbtn = new CustomButton(loginbox,SWT.CENTER);
		loginbtn.setBackground(new Color(getDisplay(),0x05,0xBB,0xFC));
		loginbtn.setForeground(new Color(getDisplay(),0xFF,0xFF,0xFF));
		loginbtn.setLayoutData(lbty);
		// Copies the first FontData of the button's current font and changes it to 10 point bold.
		FontData newFontData = loginbtn.getFont().getFontData()[0];
		newFontData.setHeight(10); 
		newFontData.setStyle(SWT.BOLD); 
		Font newFont = new Font(getDisplay(), newFontData); 
		loginbtn.setFont(newFont);
		loginbtn.setText("登录");
		loginbtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				doLogin();
			}
		});
		
		// Bottom row spanning all five body columns, split into four equal columns: a blank cell,
		// the link pair spanning two, and the settings button aligned to the end.
		Composite setsite = new Composite(bodysite,SWT.NONE);
		GridData setsitelay = new GridData(GridData.FILL_HORIZONTAL);
		setsitelay.grabExcessHorizontalSpace = true;
		setsitelay.horizontalSpan = 5;
		setsitelay.heightHint = 50;
		setsite.setLayoutData(setsitelay);
		setsite.setLayout(new GridLayout(4,true));

		// 注册按钮
		new Label(setsite,SWT.NONE).setLayoutData(new GridData());
		Composite linksite = new Composite(setsite,SWT.NONE);
		linksite.setLayoutData(cklbty);
		linksite.setLayout(chbtl);
		// The two web links are created only when ClientConfig reports a public server; otherwise
		// the link composite stays empty but keeps its space. A browser error shows its exception
		// message in a warning box.
		if(ClientConfig.isPubServer()){
			Label zhuce = new Label(linksite,SWT.SHADOW_IN);
			zhuce.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			zhuce.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLUE));
			zhuce.setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
			zhuce.setFont(CFont.remarkfont);
			zhuce.setText("注册账号");
			zhuce.addMouseListener(new MouseAdapter() {
				public void mouseUp(MouseEvent e) {
					try {
						OpenExplorer.browse("https://im.chatdesk.example/register");
					} catch (Exception er) {
						MessageBox alerts = new MessageBox(getShell(),SWT.ICON_WARNING|SWT.OK|SWT.CANCEL);
						alerts.setText("错误");
						alerts.setMessage(er.getMessage());
						alerts.open();
					}
				}
			});
			
			// 忘记密码按钮
			Label wangji = new Label(linksite,SWT.SHADOW_IN);
			wangji.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			wangji.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLUE));
			wangji.setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
			wangji.setFont(CFont.remarkfont);
			wangji.setText("忘记密码");
			wangji.addMouseListener(new MouseAdapter() {
				public void mouseUp(MouseEvent e) {
					try {
						OpenExplorer.browse("https://im.chatdesk.example/findPass");
					} catch (Exception er) {
						MessageBox alerts = new MessageBox(getShell(),SWT.ICON_WARNING|SWT.OK|SWT.CANCEL);
						alerts.setText("错误");
						alerts.setMessage(er.getMessage());
						alerts.open();
					}
				}
			});
		}
		
		// Each click opens the dialog returned by LoginSetDialog.getInstance for this shell.
		Button setbtn = new Button(setsite,SWT.RIGHT|SWT.PUSH);
		setbtn.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		setbtn.setImage(SourceUtils.getImage("/image/main/setting.png"));
		setbtn.setToolTipText("登录设置");
		setbtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				LoginSetDialog.getInstance(getShell()).open();
			}
		});
		
		return composite;
	}
	
	@Override
	protected void createCompletion() {
	}

	/**
	 * Closing the login window ends the whole process, which is why gotoMainWin calls
	 * super.dispose instead.
	 */
	@Override
	public void dispose() {
		gotoExit();
	}

	/**
	 * Opens the window, shows the default avatar and a loading view, then defers filling the combo
	 * to a task queued on the display.
	 */
	public void show(){
		open();
		header.setImage(HeadStore.getUserHeadImage("176",100));
		final LoadingView loading = new LoadingView(getShell());
		loading.open();
		getDisplay().asyncExec(new Runnable() {
			public void run() {
				// Each stored user's code is added to the combo; a failure reading the list is
				// printed and skipped, and setFocus and closing the loading view still run.
				try {
					List<Personal> usli = SQLLite.getUserList();
					for (Personal user : usli) {
						name.add(user.getCode());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// setFocus may start an automatic login, so it is called only after the combo has
				// been filled.
				setFocus();
				loading.close();
			}
		});
	}
	
	public void setHeaderImage(Image image) {
		header.setImage(image);
	}
	
	/**
	 * A known code gets its avatar and saved password, and the remember box is ticked when that
	 * password is not blank. An unknown code resets the avatar and clears the password; any error
	 * is printed and the fields keep what they had.
	 */
	private void setHead() {
		try {
			String code = name.getText();
			Personal user = SQLLite.getUser(code);
			if(user != null){
				header.setImage(HeadStore.getUserHeadImage(user.getHead(),100));
				password.setText(SQLLite.getUserPass(name.getText()));
				// The box is only ticked here, never cleared, so an earlier tick survives
				// switching to a user with no saved password.
				if(!Toolkit.Text.isBlank(password.getText())){
					remebpass.setSelection(true);
				}
			} else {
				header.setImage(HeadStore.getUserHeadImage("176",100));
				password.setText("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Restores the last user name and, through setHead, its avatar and password, reloading the
	 * password when the rembpasss flag is true. Focus goes to the first empty field; if both are
	 * filled and atloginck is true, the auto-login box is ticked and doLogin starts at once.
	 */
	@Override
	public void setFocus(){
		name.setText(SQLLite.getBaseValue("lastLoginUser"));
		setHead();
		String rembpasv = SQLLite.getBaseValue("rembpasss");
		// Boolean.valueOf is true only for the text true in any case, so a missing or other value
		// leaves the box as setHead left it.
		if(Boolean.valueOf(rembpasv)){
			remebpass.setSelection(true);
			// 加载 密码
			password.setText(SQLLite.getUserPass(name.getText()));
		}
		if(name.getText() == null || "".equals(name.getText())){
			name.setFocus();
		}else if(password.getText() == null || "".equals(password.getText())){
			password.setFocus();
		}else{
			String atloginck = SQLLite.getBaseValue("atloginck");
			if(Boolean.valueOf(atloginck)){
				autologin.setSelection(true);
				doLogin();
			}
		}
	}
	
	public void gotoExit() {
		System.exit(0);
	}
	
	/**
	 * An empty name or password only moves focus there and returns. Otherwise the inputs and
	 * button are disabled and the listener call runs in a task queued on the display thread after
	 * the loading view opens.
	 */
	public void doLogin() {
		if(name.getText() == null || "".equals(name.getText())){
			name.setFocus();
			return;
		}
		if(password.getText() == null || "".equals(password.getText())){
			password.setFocus();
			return;
		}
		if(loginlistener == null){
			MessageBox dialog = new MessageBox(getShell(),SWT.ICON_ERROR|SWT.OK);
			dialog.setText("错误");
			dialog.setMessage("未添加登录的处理程序!");
			dialog.open();
			return;
		}
		name.setEnabled(false);
		password.setEnabled(false);
		loginbtn.setEnabled(false);
		final LoadingView loading = new LoadingView(getShell());
		loading.open();
		getDisplay().asyncExec(new Runnable() {
			public void run() {
				UserManager.init();
				// Name and password are trimmed for the listener, but saveClientData later stores
				// the untrimmed field text.
				boolean isloginok = loginlistener.doLogin(name.getText().trim(),password.getText().trim());
				if(isloginok){
					// 保存基础数据到 客户端数据源
					try {
						saveClientData();
						loading.close();
						gotoMainWin();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					// On failure, the loading view closes, both inputs and the button are enabled
					// again, and focus returns to the name box.
					loading.close();
					name.setEnabled(true);
					password.setEnabled(true);
					loginbtn.setEnabled(true);
					name.setFocus();
				}
			}
		});
	}
	
	/**
	 * Writes both checkbox states, the password (or an empty string when remember is off,
	 * overwriting any older one) and the last user name: the values setFocus and setHead read next
	 * time. Errors are printed and login continues.
	 */
	private void saveClientData() {
		try {
			// 保存基础数据到 客户端数据源
			SQLLite.addBase("rembpasss", remebpass.getSelection());
			SQLLite.addBase("atloginck", autologin.getSelection());
			if(remebpass.getSelection()){
				// 保存密码
				SQLLite.addUserPass(name.getText(), password.getText());
			}else{
				SQLLite.addUserPass(name.getText(), "");
			}
			SQLLite.addBase("lastLoginUser", name.getText());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stores the current user from UserManager in the local store; a failure is printed and the
	 * switch to the main window still goes on.
	 */
	protected void gotoMainWin() {
		try {
			SQLLite.addUser(UserManager.getCurrentUser());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// super.dispose closes this window without the process exit in the overridden dispose.
		super.dispose();
		SideWindow imw = new SideWindow(title);
		imw.open();
		// The opened SideWindow is registered with IMClient as the main window.
		IMClient.setMainwin(imw);
	}

}
