/*
 * Cancels an upload that page script reports by file id and removes its message. The work is
 * queued with asyncExec so that page scripts run only after the callback returns. The code reads
 * the message id from the file element's parent, cancels the upload and drops the file info, then
 * deletes the page element and the stored row.
 */
package com.evletec.v8.im.client.view.js;

import com.evletec.v8.im.bean.FileInfo;
import com.evletec.v8.im.client.IMClient;
import com.evletec.v8.im.client.db.SQLLite;
import com.evletec.v8.im.client.template.FileRepository;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JScancelTsFileFunction extends BrowserFunction {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(JScancelTsFileFunction.class);
	
	public JScancelTsFileFunction(Browser browser, String name) {
		super(browser, name);
	}
	
	public Object function(Object[] arguments) {
		getBrowser().getDisplay().asyncExec(new Runnable() { public void run() { // WebKit 回调中不能执行页面脚本，返回后再处理
		try {
			String fileid = (String)arguments[0];
			FileInfo fileinfo = FileRepository.getInstance().getFileInfo(fileid);
			if(fileinfo != null){
				Browser browser = getBrowser();
				// The id must be read before the element is removed, because both removals need
				// it.
				String msgid = (String) browser.evaluate(new StringBuilder("return $('#").append(fileid)
							.append("').parent().attr('msgid');").toString());
				IMClient.cancelUploadFile(fileinfo);
				FileRepository.getInstance().removeFileinfo(fileid);
				// 删除
				browser.execute(new StringBuilder("$('#").append(msgid).append("').remove();").toString());
				SQLLite.removeMessage(msgid);
			}
		} catch (Exception e) {
			LOGGER.warn(e.getMessage());
		}
		}});
        return null;
	}
}
