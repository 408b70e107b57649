/*
 * Forwards a stored file to users picked in a dialog. Page script or FileCentextMenu passes a file
 * id. If the repository holds that file with a non-blank URL, a one-element JSON array describing
 * it becomes the content of a new FILE message sent to each selected user. Each successful send is
 * stored and shown, and one box reports the outcome. A file that is missing or has no URL gets an
 * expired notice instead.
 */
package com.evletec.v8.im.client.view.js;

import com.evletec.v8.im.bean.FileInfo;
import com.evletec.v8.im.client.IMClient;
import com.evletec.v8.im.client.chat.ChatManager;
import com.evletec.v8.im.client.db.SQLLite;
import com.evletec.v8.im.client.template.FileRepository;
import com.evletec.v8.im.client.template.bean.Message;
import com.evletec.v8.im.client.user.User;
import com.evletec.v8.im.client.user.UserManager;
import com.evletec.v8.im.client.view.TransferDialog;
import com.evletec.v8.im.em.ContentType;
import com.evletec.v8.im.utils.IDUtils;
import com.evletec.v8.im.utils.Toolkit;

import java.util.Collection;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.widgets.MessageBox;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JSTransferFileFunction extends BrowserFunction {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(JSTransferFileFunction.class);

	/**
	 * Kept because the dialog and message boxes need the page's shell as their parent.
	 */
	Browser browser;

	public JSTransferFileFunction(Browser browser, String name) {
		super(browser, name);
		this.browser = browser;
	}

	public Object function(Object[] arguments) {
		try {
			String fileid = (String) arguments[0];
			LOGGER.info("转发文件");
			FileInfo file = FileRepository.getInstance().getFileInfo(fileid);
			if (file != null && !Toolkit.Text.isBlank(file.getFileUrl())) {
				JSONArray json = new JSONArray();
				try {
					JSONObject jsonobj = new JSONObject();
					JSONObject filejson = new JSONObject();
					filejson.put("fileID", file.getId());
					filejson.put("filename", file.getName());
					filejson.put("filesize", file.getSize());
					// The file object is stored as its JSON text, so the content has the shape
					// [{"file":"{...}"}], with the inner object quoted as a string.
					jsonobj.put("file", filejson.toString());// 用双引号括起来了
					json.put(jsonobj);
				} catch (Exception e) {
				}
				String sendcontent = json.toString();
				LOGGER.info(sendcontent);
				TransferDialog seldialog = new TransferDialog(browser.getShell());
				int re = seldialog.open();
				// Cancelling the dialog ends the call without showing any message box.
				if (re == SWT.OK){
					Collection<User> selpsm = seldialog.getSelectedList();
					boolean issend = false;
					// Every selected user gets a separate message with its own id. issend becomes
					// true after the first accepted send, and later storage or display failures
					// are only logged.
					for (User person : selpsm) {
						try {
							Message msg = new Message();
							msg.setId(IDUtils.getGUID());
							msg.setContentType(ContentType.FILE.value());
							msg.setSendTime(new Date().getTime());
							msg.setFrom(UserManager.getCurrentUser().getId());
							msg.setTo(person.getId());
							msg.setContent(sendcontent);
							if(IMClient.onSendMessage(msg)){
								try {
									SQLLite.addMessage(msg);
									ChatManager.addChatHist(msg);
								} catch (Exception e) {
									LOGGER.warn(e.getMessage());
								}
								try {
									IMClient.addNewMessage(msg);
								} catch (Exception e) {
									LOGGER.warn(e.getMessage());
								}
								issend = true;
							}
						} catch (Exception e) {
							LOGGER.warn(e.getMessage());
						}
					}
					MessageBox alert = new MessageBox (browser.getShell (), SWT.ICON_INFORMATION);
					alert.setText("提示");
					if(issend)
						alert.setMessage("转发成功！");
					else
						alert.setMessage("转发失败！");
					alert.open();
				}
			} else {
				MessageBox alert = new MessageBox (browser.getShell (), SWT.ICON_INFORMATION);
				alert.setText("提示");
				alert.setMessage("文件已失效，无法转发！");
				alert.open();
			}
		} catch (Exception e) {
			LOGGER.warn(e.getMessage());
		}
		// Returns null to the page in every case; errors are logged.
		return null;
	}
}
