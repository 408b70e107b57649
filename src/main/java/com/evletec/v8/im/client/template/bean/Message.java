package com.evletec.v8.im.client.template.bean;

import com.evletec.v8.im.client.user.Group;
import com.evletec.v8.im.client.user.UserManager;
import com.evletec.v8.im.em.ContentType;

import org.json.JSONObject;

/**
 * 消息
 */
public class Message {
	private String id;
	private long sendTime;// 发送时间
	private String contentType;// 消息类型
	private String content;// 消息内容
	private String from;// 发送人
	private String to;// 接收人或群
	private boolean group;// 群消息
	private boolean show = true;// 是否显示（清屏后为false）

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getSendTime() {
		return sendTime;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public void setGroup(boolean group) {
		this.group = group;
	}

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}

	/**
	 * 是否群聊消息
	 */
	public boolean isGroupChat() {
		return group || UserManager.getUser(to) instanceof Group;
	}

	/**
	 * 是否私聊消息（系统通知和待办不算）
	 */
	public boolean isPrivateChat() {
		ContentType type = ContentType.get(contentType);
		return !isGroupChat() && type != ContentType.SYSTEM && type != ContentType.TASK;
	}

	public static Message jsonTo(String str) {
		try {
			JSONObject json = new JSONObject(str);
			Message msg = new Message();
			msg.setId(json.getString("id"));
			msg.setSendTime(json.getLong("sendTime"));
			msg.setContentType(json.getString("contentType"));
			msg.setContent(json.getString("content"));
			msg.setFrom(json.getString("from"));
			msg.setTo(json.getString("to"));
			msg.setGroup(json.optBoolean("group"));
			return msg;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		json.put("id", id);
		json.put("sendTime", sendTime);
		json.put("contentType", contentType);
		json.put("content", content);
		json.put("from", from);
		json.put("to", to);
		json.put("group", group);
		return json.toString();
	}
}
