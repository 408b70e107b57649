package com.evletec.v8.im.client.voice;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import com.evletec.v8.im.ClientConfig;
import com.evletec.v8.im.ServerFixture;
import com.evletec.v8.im.client.db.SQLLite;
import com.evletec.v8.im.client.user.Personal;
import com.evletec.v8.im.client.user.UserManager;

import sound.SoundDevice;

/**
 * 张三（本进程的 VoiceManager，替身声卡）与李四（直接连语音中转的脚本）通话
 */
class VoiceManagerTest {

	// 一帧（20毫秒）同一个采样值
	private static byte[] frame(int sample) {
		byte[] b = new byte[320];
		for (int i = 0; i < b.length; i += 2) {
			b[i] = (byte) sample;
			b[i + 1] = (byte) (sample >> 8);
		}
		return b;
	}

	private static Socket lisi() throws Exception {
		Socket s = new Socket("localhost", ClientConfig.getVoicePort());
		s.getOutputStream().write("lisi zhangsan\n".getBytes());
		return s;
	}

	private static void login() throws Exception {
		ServerFixture.start();
		Personal me = new Personal();
		me.setId("zhangsan");
		UserManager.initUserInfo(me);
	}

	@Test
	void callTalkMuteAndHangUp() throws Exception {
		login();
		SoundDevice.sound = Arrays.copyOf(frame(10000), 2);
		Socket peer = lisi();
		VoiceManager.connect("lisi");
		assertTrue(VoiceManager.connected);

		// 张三录音线路的声音到了李四
		DataInputStream in = new DataInputStream(peer.getInputStream());
		byte[] got = new byte[320];
		in.readFully(got);
		assertArrayEquals(frame(10000), got);

		// 李四的声音从张三的放音线路出来
		synchronized (SoundDevice.played) {
			SoundDevice.played.reset();
		}
		peer.getOutputStream().write(frame(5000));
		Thread.sleep(300);
		synchronized (SoundDevice.played) {
			assertArrayEquals(frame(5000), Arrays.copyOf(SoundDevice.played.toByteArray(), 320));
		}

		// 关掉扬声器：不再放音；关掉麦克风：李四不再收到
		VoiceManager.switchSound();
		VoiceManager.switchMic();
		peer.getOutputStream().write(frame(5000));
		Thread.sleep(500);
		in.skipBytes(in.available());
		peer.setSoTimeout(300);
		assertThrows(SocketTimeoutException.class, () -> in.read());
		assertEquals(320, SoundDevice.played.size());
		VoiceManager.switchSound();
		VoiceManager.switchMic();

		// 李四挂断，张三这边也结束
		peer.close();
		for (int i = 0; i < 40 && VoiceManager.connected; i++) {
			Thread.sleep(50);
		}
		assertFalse(VoiceManager.connected);

		// 张三挂断，李四的连接也断开
		peer = lisi();
		VoiceManager.connect("lisi");
		VoiceManager.close();
		peer.setSoTimeout(2000);
		InputStream pin = peer.getInputStream();
		while (pin.read() != -1) {
		}
		peer.close();
	}

	@Test
	void connectFailsWithoutServer() throws Exception {
		login();
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		String voice = String.valueOf(ClientConfig.getVoicePort());
		SQLLite.addBase("ServerVoicePort", port);
		try {
			assertThrows(Exception.class, () -> VoiceManager.connect("lisi"));
			assertFalse(VoiceManager.connected);
		} finally {
			SQLLite.addBase("ServerVoicePort", voice);
		}
	}
}
