/*
 * Switches a pending file upload, identified by the file id that page script passes, and sends its
 * message once that upload completes. The work is queued with asyncExec so that page scripts run
 * after the callback returns. The message id comes from the file element's parent, and the stored
 * message is loaded before the switch starts.
 */
package com.evletec.v8.im.client.view.js;

import com.evletec.v8.im.bean.FileInfo;
import com.evletec.v8.im.client.IMClient;
import com.evletec.v8.im.client.chat.ChatManager;
import com.evletec.v8.im.client.db.SQLLite;
import com.evletec.v8.im.client.template.FileRepository;
import com.evletec.v8.im.client.template.bean.Message;
import com.evletec.v8.im.client.view.listener.FileUploadAdapter;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

public class JSswitchTsFileFunction extends BrowserFunction {
	
	public JSswitchTsFileFunction(Browser browser, String name) {
		super(browser, name);
	}
	
	public Object function(Object[] arguments) {
		getBrowser().getDisplay().asyncExec(new Runnable() { public void run() { // WebKit 回调中不能执行页面脚本，返回后再处理
		try {
			final String fileid = (String)arguments[0];
			String msgid = (String) getBrowser().evaluate(new StringBuilder("return $('#").append(fileid)
							.append("').parent().attr('msgid');").toString());
			// Loaded now and captured by the listener, so the message sent on completion is the
			// one stored before the switch.
			final Message msg = SQLLite.getMessage(msgid);
			FileInfo fileinfo = FileRepository.getInstance().getFileInfo(fileid);
			if(fileinfo != null){
				Browser msgout = getBrowser();
				IMClient.switchUploadFile(fileinfo, new FileUploadAdapter(msgout){
					public void onCompleted(FileInfo fileinfo) {
						super.onCompleted(fileinfo);
						
						// syncExec runs the send on the browser's display thread and waits for it
						// to finish; the message is stored and added to chat history only when the
						// send is accepted.
						this.msgout.getDisplay().syncExec(new Runnable(){
							public void run() {
								try {
									if(IMClient.onSendMessage(msg)){
										try {
											SQLLite.addMessage(msg);
										} catch (Exception e) {
											e.printStackTrace();
										}
										ChatManager.addChatHist(msg);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							
						});
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		}});
        return null;
	}
}
