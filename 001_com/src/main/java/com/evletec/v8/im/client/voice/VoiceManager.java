package com.evletec.v8.im.client.voice;

/**
 * 语音聊天
 */
public class VoiceManager {
	public static boolean connected = false;
	public static boolean micon = true;
	public static boolean soundon = true;

	public static void connect(String userid) throws Exception {
		throw new Exception("语音连接异常");
	}

	public static void switchMic() {
		micon = !micon;
	}

	public static void switchSound() {
		soundon = !soundon;
	}

	public static void close() {
		connected = false;
	}
}
