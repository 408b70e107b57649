package com.evletec.v8.im.em;

/**
 * 群操作
 */
public enum GroupActions {
	DELETE("delete"), // 解散群
	REMOVED("removed"), // 被移出群
	UPDATE("update"); // 群信息变化（退群等）

	private String value;

	private GroupActions(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}

	public static GroupActions get(String value) {
		for (GroupActions action : values()) {
			if (action.value.equals(value)) {
				return action;
			}
		}
		return null;
	}
}
