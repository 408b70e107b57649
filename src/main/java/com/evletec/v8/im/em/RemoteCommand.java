package com.evletec.v8.im.em;

/**
 * 远程协助命令
 */
public enum RemoteCommand {
	requestControl, // 请求控制对方
	requaetRemote, // 请求对方远程协助
	receptionControl, // 接受被控制
	acceptRemote, // 接受远程协助
	refuseControl, // 拒绝被控制
	refuseRemote, // 拒绝远程协助
	interruptControl, // 中断控制
	interruptRemote; // 中断远程

	public String value() {
		return name();
	}

	public static RemoteCommand get(String value) {
		for (RemoteCommand command : values()) {
			if (command.name().equals(value)) {
				return command;
			}
		}
		return null;
	}
}
