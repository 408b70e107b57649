/*
 * Renders a pending batch of messages, stored in its own SMSG map under an id, as HTML for the
 * page. For each message the content type picks task or system-alert markup. The batch is removed
 * once rendered.
 */
package com.evletec.v8.im.client.view.js;

import com.evletec.v8.im.client.ChatContext;
import com.evletec.v8.im.client.template.bean.Message;
import com.evletec.v8.im.em.ContentType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

/**
 * Renders the task and system alert messages stored under a search id as HTML.
 */
public class SearchChatHistoryFunction2 extends BrowserFunction {
	
	/**
	 * Nothing in this class adds to this map. A missing id makes the loop throw, and the call
	 * returns an empty string.
	 */
	public static Map<String,List<Message>> SMSG = new HashMap<String, List<Message>>();
	
	public SearchChatHistoryFunction2(Browser browser, String name) {
		super(browser, name);
	}

	@Override
	public Object function(Object[] arguments) {
		try {
			StringBuffer html = new StringBuffer();
			String id = (String)arguments[0];
			List<Message> list = SMSG.get(id);
			for (Message msg : list) {
				// Only TASK content goes to renderTask; every other content type gets system-alert
				// markup.
				ContentType contentType = ContentType.get(msg.getContentType());
				if(contentType==ContentType.TASK){
					html.append(ChatContext.renderTask(msg));
				}else{
					html.append(ChatContext.renderSystemAlert(msg));
				}
            }
			// After removal, asking for the same id again returns an empty string.
			SMSG.remove(id);
			return html.toString();
		} catch (Exception e) {
			return "";
		}
	}

}
