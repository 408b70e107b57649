/*
 * Turns a batch of messages, stored in SMSG under an id, into history HTML when the page asks for
 * that id. Each rendered message is also recorded in MSGMAP under its message id. The batch is
 * removed afterwards, so each id is rendered once.
 */
package com.evletec.v8.im.client.view.js;

import com.evletec.v8.im.client.ChatContext;
import com.evletec.v8.im.client.template.bean.Message;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

/**
 * Renders the history messages stored under a search id as HTML.
 */
public class SearchChatHistoryFunction extends BrowserFunction {
	
	/**
	 * Nothing in this class adds to this map. An id with no entry makes the loop throw, and the
	 * call returns an empty string.
	 */
	public static Map<String,List<Message>> SMSG = new HashMap<String, List<Message>>();
	
	/**
	 * Grows with every rendered message; nothing in this class removes entries.
	 */
	public static Map<String,Message> MSGMAP = new HashMap<String, Message>();
	
	public SearchChatHistoryFunction(Browser browser, String name) {
		super(browser, name);
	}

	@Override
	public Object function(Object[] arguments) {
		try {
			StringBuffer html = new StringBuffer();
			String id = (String)arguments[0];
			List<Message> list = SMSG.get(id);
			for (Message msg : list) {
				html.append(ChatContext.renderHistory(msg));
				MSGMAP.put(msg.getId(), msg);
            }
			// A second call with the same id finds no list and returns an empty string.
			SMSG.remove(id);
			return html.toString();
		} catch (Exception e) {
			return "";
		}
	}

}
