package com.evletec.v8.im.client.voice;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

import com.evletec.v8.im.ClientConfig;
import com.evletec.v8.im.client.user.UserManager;

/**
 * 语音聊天（全局只有一个通话）
 * 连接服务器语音端口，先发一行“自己ID 对方ID”（群聊为群ID），之后双向传送PCM声音（8kHz，16位，单声道）
 */
public class VoiceManager {
	public static volatile boolean connected = false;
	public static volatile boolean micon = true;
	public static volatile boolean soundon = true;

	private static final AudioFormat format = new AudioFormat(8000f, 16, 1, true, false);
	private static Socket socket;
	private static TargetDataLine mic;
	private static SourceDataLine speaker;

	//连接语音服务并开始收发声音
	public static synchronized void connect(String userid) throws Exception {
		socket = new Socket(ClientConfig.getServerHost(), ClientConfig.getVoicePort());
		try {
			socket.getOutputStream().write((UserManager.getCurrentUser().getId() + " " + userid + "\n").getBytes("UTF-8"));
			mic = AudioSystem.getTargetDataLine(format);
			mic.open(format);
			mic.start();
			speaker = AudioSystem.getSourceDataLine(format);
			speaker.open(format);
			speaker.start();
		} catch (Exception e) {
			close();
			throw e;
		}
		connected = true;
		final Socket s = socket;
		final TargetDataLine m = mic;
		final SourceDataLine sp = speaker;
		new Thread(new Runnable() {
			public void run() {
				send(s, m);
			}
		}, "voice-send").start();
		new Thread(new Runnable() {
			public void run() {
				receive(s, sp);
			}
		}, "voice-receive").start();
	}

	//采集麦克风声音，麦克风打开时发送
	private static void send(Socket s, TargetDataLine line) {
		byte[] b = new byte[320];
		try {
			OutputStream out = s.getOutputStream();
			while (line.isOpen()) {
				int n = line.read(b, 0, b.length);
				if (micon && n > 0) {
					out.write(b, 0, n);
				}
			}
		} catch (Exception e) {
		}
		end(s);
	}

	//接收对方声音，扬声器打开时播放；对方挂断时结束通话
	private static void receive(Socket s, SourceDataLine line) {
		byte[] b = new byte[320];
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			while (true) {
				in.readFully(b);
				if (soundon) {
					line.write(b, 0, b.length);
				}
			}
		} catch (Exception e) {
		}
		end(s);
	}

	private static synchronized void end(Socket s) {
		if (socket == s) {
			close();
		}
	}

	public static void switchMic() {
		micon = !micon;
	}

	public static void switchSound() {
		soundon = !soundon;
	}

	//断开语音，未连接时无动作
	public static synchronized void close() {
		connected = false;
		if (socket != null) {
			try {
				socket.close();
			} catch (Exception e) {
			}
			socket = null;
		}
		if (mic != null) {
			mic.close();
			mic = null;
		}
		if (speaker != null) {
			speaker.close();
			speaker = null;
		}
	}
}
