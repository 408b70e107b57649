package com.evletec.v8.im.client.chat;

/**
 * 会话列表项
 */
public class ChatInfo {
	private String id;
	private String head;// 头像
	private String title;// 标题
	private String centont;// 最后一条消息预览
	private long dtime;// 时间
	private boolean top;// 置顶

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCentont() {
		return centont;
	}

	public void setCentont(String centont) {
		this.centont = centont;
	}

	public long getDtime() {
		return dtime;
	}

	public void setDtime(long dtime) {
		this.dtime = dtime;
	}

	public boolean isTop() {
		return top;
	}

	public void setTop(boolean top) {
		this.top = top;
	}
}
