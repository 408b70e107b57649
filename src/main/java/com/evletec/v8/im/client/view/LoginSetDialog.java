/*
 * Lets the user edit the server host and the http, chat and socket ports. Each field starts from
 * ClientConfig, and the port fields are checked on every key release. Pressing OK writes all four
 * texts to local storage through SQLLite.addBase under fixed keys. getInstance hands out one
 * dialog at a time until it is closed.
 */
package com.evletec.v8.im.client.view;

import com.evletec.v8.im.ClientConfig;
import com.evletec.v8.im.client.db.SQLLite;
import com.evletec.v8.im.client.ui.Dialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 登录设置<br>
 * 
 */
public class LoginSetDialog extends Dialog {

	Text hosttext;
	Text httptext;
	Text chattext;
	Text sockettext;

	/**
	 * Shared by getInstance and replaced only once the held dialog is closed.
	 */
	private static LoginSetDialog instance;

	/**
	 * Returns the existing dialog while it is still open, ignoring the parent passed this time. A
	 * new dialog with this parent is made only if none exists or the last one is closed.
	 */
	public static LoginSetDialog getInstance(Shell parent) {
		if (instance == null || instance.isClosed()) {
			instance = new LoginSetDialog(parent);
		}
		return instance;
	}

	public LoginSetDialog(Shell parent) {
		super(parent, SWT.PRIMARY_MODAL | SWT.RESIZE);
	}

	protected String getTitle() {
		return "登录设置";
	}

	/**
	 * Fixed 500x300 starting size; the RESIZE style still lets the user change it.
	 */
	protected Point getInitialSize() {
		return new Point(500, 300);
	}

	protected Control createDialogArea(Composite parent) {

		Composite mainsite = new Composite(parent, 4);
		// Two columns put each label and its text field on one row. All labels share the 120x45
		// hint, and the text fields stretch horizontally.
		mainsite.setLayout(new GridLayout(2, false));

		GridData labellyd = new GridData();
		labellyd.widthHint = 120;
		labellyd.heightHint = 45;

		GridData textlyd = new GridData(GridData.FILL_HORIZONTAL);
		Label hostlabel = new Label(mainsite, SWT.NONE);
		hostlabel.setLayoutData(labellyd);
		hostlabel.setText("系统地址：");
		hosttext = new Text(mainsite, SWT.BORDER);
		hosttext.setLayoutData(textlyd);
		hosttext.setText(ClientConfig.getServerHost());

		Label httplabel = new Label(mainsite, SWT.NONE);
		httplabel.setLayoutData(labellyd);
		httplabel.setText("http端口：");
		httptext = new Text(mainsite, SWT.BORDER);
		httptext.setLayoutData(textlyd);
		httptext.setText("" + ClientConfig.getHttpPort());
		// Runs on every key release, so each keystroke that leaves a bad value opens a box. A
		// value of zero or less only warns and keeps the text. Text that does not parse as an int
		// throws NumberFormatException, shows an error and resets the field to 9001. This includes
		// an empty field, letters, or a number too large such as 3000000000. The OK or Cancel
		// choice in either box is never read.
		httptext.addKeyListener(new KeyListener() {
			public void keyReleased(KeyEvent e) {
				try {
					int s = Integer.parseInt(httptext.getText());
					if (s <= 0) {
						MessageBox alerts = new MessageBox(getShell(), SWT.ICON_INFORMATION | SWT.OK | SWT.CANCEL);
						alerts.setText("提醒");
						alerts.setMessage("必须是一个大于0的数字！");
						alerts.open();
					}
				} catch (Exception er) {
					MessageBox alerts = new MessageBox(getShell(), SWT.OK | SWT.CANCEL | SWT.ICON_WARNING);
					alerts.setText("错误");
					alerts.setMessage("必须是一个大于0的数字！");
					alerts.open();
					httptext.setText("9001");
				}
			}

			public void keyPressed(KeyEvent e) {
			}
		});

		Label chatlabel = new Label(mainsite, SWT.NONE);
		chatlabel.setLayoutData(labellyd);
		chatlabel.setText("Chat端口：");
		chattext = new Text(mainsite, SWT.BORDER);
		chattext.setLayoutData(textlyd);
		chattext.setText("" + ClientConfig.getChatPort());
		// Same checks as the http field, but a non-number resets this field to 9002.
		chattext.addKeyListener(new KeyListener() {
			public void keyReleased(KeyEvent e) {
				try {
					int s = Integer.parseInt(chattext.getText());
					if (s <= 0) {
						MessageBox alerts = new MessageBox(getShell(), SWT.ICON_INFORMATION | SWT.OK | SWT.CANCEL);
						alerts.setText("提醒");
						alerts.setMessage("必须是一个大于0的数字！");
						alerts.open();
					}
				} catch (Exception er) {
					MessageBox alerts = new MessageBox(getShell(), SWT.OK | SWT.CANCEL | SWT.ICON_WARNING);
					alerts.setText("错误");
					alerts.setMessage("必须是一个大于0的数字！");
					alerts.open();
					chattext.setText("9002");
				}
			}

			public void keyPressed(KeyEvent e) {
			}
		});

		Label socketlabel = new Label(mainsite, SWT.NONE);
		socketlabel.setLayoutData(labellyd);
		socketlabel.setText("Socket端口：");
		sockettext = new Text(mainsite, SWT.BORDER);
		sockettext.setLayoutData(textlyd);
		sockettext.setText("" + ClientConfig.getSocketPort());
		// Same checks again, resetting a non-number to 9003.
		sockettext.addKeyListener(new KeyListener() {
			public void keyReleased(KeyEvent e) {
				try {
					int s = Integer.parseInt(sockettext.getText());
					if (s <= 0) {
						MessageBox alerts = new MessageBox(getShell(), SWT.ICON_INFORMATION | SWT.OK | SWT.CANCEL);
						alerts.setText("提醒");
						alerts.setMessage("必须是一个大于0的数字！");
						alerts.open();
					}
				} catch (Exception er) {
					MessageBox alerts = new MessageBox(getShell(), SWT.OK | SWT.CANCEL | SWT.ICON_WARNING);
					alerts.setText("错误");
					alerts.setMessage("必须是一个大于0的数字！");
					alerts.open();
					sockettext.setText("9003");
				}
			}

			public void keyPressed(KeyEvent e) {
			}
		});

		return mainsite;
	}

	protected void buttonPressed(int buttonId) {
		// Only OK saves, and the texts are stored as typed, so a zero or negative port that the
		// key checks only warned about is saved too. If one addBase call throws, the remaining
		// ones are skipped and the trace is printed. The dialog still goes on to
		// super.buttonPressed.
		if (SWT.OK == buttonId) {
			try {
				SQLLite.addBase("ServerHost", hosttext.getText());
				SQLLite.addBase("ServerHttpPort", httptext.getText());
				SQLLite.addBase("ServerChatPort", chattext.getText());
				SQLLite.addBase("ServerSocketPort", sockettext.getText());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.buttonPressed(buttonId);
	}

}
