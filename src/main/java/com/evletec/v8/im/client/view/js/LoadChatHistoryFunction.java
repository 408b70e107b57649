/*
 * Builds the HTML for a user's stored chat history when the page calls in with a user id. The id
 * looks up a User, and the kind of user picks which local message list is read. Each message is
 * then rendered through ChatContext and joined into one string for the page.
 */
package com.evletec.v8.im.client.view.js;

import com.evletec.v8.im.client.ChatContext;
import com.evletec.v8.im.client.db.SQLLite;
import com.evletec.v8.im.client.template.bean.Message;
import com.evletec.v8.im.client.user.Personal;
import com.evletec.v8.im.client.user.User;
import com.evletec.v8.im.client.user.UserManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

/**
 * Renders the stored chat history of a user as HTML.
 */
public class LoadChatHistoryFunction extends BrowserFunction {
	
	public LoadChatHistoryFunction(Browser browser, String name) {
		super(browser, name);
	}

	@Override
	public Object function(Object[] arguments) {
		try {
			String userid = (String)arguments[0];
			// Trimming lets an id with stray spaces from the page still match in UserManager and
			// the stored lists.
			userid = userid.trim();
			User user = UserManager.getUser(userid);
			StringBuffer html = new StringBuffer();
			List<Message> list = new ArrayList<Message>();
			// Personal users are read through getShowMessageFromList. Any other kind, including a
			// null lookup result, uses getShowMessageToList.
			if(user instanceof Personal){
				list = SQLLite.getShowMessageFromList(userid);
			}else{
				list = SQLLite.getShowMessageToList(userid);
			}
			// Runs before any renderSent call for this user, so every message in the loop is
			// rendered after it.
			ChatContext.initUserTime(userid);
			for (Message msg : list) {
				html.append(ChatContext.renderSent(msg));
            }
			return html.toString();
		} catch (Exception e) {
			return "";
		}
	}

}
