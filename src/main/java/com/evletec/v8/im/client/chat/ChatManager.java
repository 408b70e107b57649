/*
 * Records chat-history entries in the local message store, keyed by the conversation partner and
 * stamped with the current time. The Message overload first finds the partner through getChatUser
 * and also stores the rendered message content. Exceptions are printed, not thrown.
 */
package com.evletec.v8.im.client.chat;

import com.evletec.v8.im.client.ChatContext;
import com.evletec.v8.im.client.db.MSGDaTaLite;
import com.evletec.v8.im.client.template.bean.Message;
import com.evletec.v8.im.client.user.Personal;
import com.evletec.v8.im.client.user.User;
import com.evletec.v8.im.client.user.UserManager;

import java.util.Date;

public class ChatManager {
	/**
	 * 添加聊天历史
	 */
	public static void addChatHist(User user) {
		try {
			ChatInfo chat = new ChatInfo();
			chat.setId(user.getId());
			chat.setHead(user.getHead());
			chat.setTitle(user.getName());
			// 向聊天记录里添加时间戳
			chat.setDtime(new Date().getTime());
			MSGDaTaLite.addChatInfo(chat);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static User getChatUser(Message msg) {
		Personal person = UserManager.getCurrentUser();
		User user = null;
		// Picks the party who is not the current user. If the current user is neither sender nor
		// recipient, the recipient is tried first, then the sender.
		if (person.getId().equals(msg.getFrom())) {
			user = UserManager.getUser(msg.getTo());
		} else if (person.getId().equals(msg.getTo())) {
			user = UserManager.getUser(msg.getFrom());
		} else {
			user = UserManager.getUser(msg.getTo());
			if (user == null) {
				user = UserManager.getUser(msg.getFrom());
			}
		}
		return user;
	}

	public static String addChatHist(Message msg) {
		String id = null;
		try {
			User user = getChatUser(msg);
			if (user != null) {
				ChatInfo chat = new ChatInfo();
				chat.setId(user.getId());
				chat.setHead(user.getHead());
				chat.setTitle(user.getName());
				chat.setCentont(ChatContext.renderMessage(msg));
				// 向聊天记录里添加时间戳
				chat.setDtime(new Date().getTime());
				MSGDaTaLite.addChatInfo(chat);
				id = user.getId();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns null when no partner user is found or when storing fails.
		return id;
	}
}
