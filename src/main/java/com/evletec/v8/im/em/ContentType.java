package com.evletec.v8.im.em;

/**
 * 消息类型
 */
public enum ContentType {
	CONTENT("content"), // 普通消息
	FILE("file"), // 文件
	VOICE("voice"), // 语音邀请
	JITTER("jitter"), // 窗口抖动
	REMOTE("remote"), // 远程协助
	WITHDRAW("withdraw"), // 撤回
	TASK("task"), // 待办任务
	SYSTEM("system"), // 系统通知
	ONLINSTATE("onlinstate"), // 在线状态变化
	ONLINEUSERS("onlineusers"), // 在线用户列表
	GROUPAC("groupac"), // 群操作
	NLOGIN("nlogin"), // 重新登录
	ALOGIN("alogin"); // 在别处登录

	private String value;

	private ContentType(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}

	public static ContentType get(String value) {
		for (ContentType type : values()) {
			if (type.value.equals(value)) {
				return type;
			}
		}
		return null;
	}
}
