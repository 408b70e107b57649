package com.evletec.v8.im.em;

/**
 * 在线状态
 */
public enum OnlineState {
	ONLINE("online"), // 在线
	INVISIBLE("invisible"), // 隐身
	MUTE("mute"), // 静音
	BUSY("busy"), // 忙碌
	AWAY("away"), // 离开
	OFFLINE("offline"); // 离线

	private String value;

	private OnlineState(String value) {
		this.value = value;
	}

	public String toValue() {
		return value;
	}

	public static OnlineState getState(String value) {
		for (OnlineState state : values()) {
			if (state.value.equals(value)) {
				return state;
			}
		}
		return OFFLINE;
	}
}
