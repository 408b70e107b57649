/*
 * 替身：代替无法取得的 TLv8 IM 服务器的语音中转（语音端口）。
 * 第一行“自己ID 对方ID”，之后双向是 PCM 声音（8kHz、16位有符号小端、单声道）。
 * 对方是个人：两人在同一通话里，一方挂断另一方也断开；对方是群：连到该群的每个人都听到其他人，有人离开其余照常。
 * 每 20 毫秒从每人取一帧，叠加后发给同一通话里的其他人；只有一人时他的声音丢弃，不积压。
 */
package imserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

class VoiceRelay extends PairRelay {

	private static final int FRAME = 320; // 20 毫秒
	private static final int BACKLOG = FRAME * 10; // 最多积压 200 毫秒

	private final ImServer server;
	private final Map<String, Set<Member>> calls = new HashMap<>(); // 群ID或“两人ID” -> 通话中的连接
	private final ScheduledExecutorService mixer = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "imserver-voice");
		t.setDaemon(true);
		return t;
	});

	VoiceRelay(int port, ImServer server) throws IOException {
		super(port);
		this.server = server;
	}

	@Override
	void start() {
		super.start();
		mixer.scheduleAtFixedRate(this::mix, 20, 20, TimeUnit.MILLISECONDS);
	}

	@Override
	void stop() {
		mixer.shutdownNow();
		super.stop();
	}

	@Override
	void join(Socket s, String self, String peer) throws IOException {
		boolean group;
		synchronized (server) {
			group = server.groups.containsKey(peer);
		}
		String key = group ? peer : self.compareTo(peer) < 0 ? self + " " + peer : peer + " " + self;
		Member me = new Member(s);
		Set<Member> call;
		synchronized (calls) {
			call = calls.computeIfAbsent(key, k -> ConcurrentHashMap.newKeySet());
			call.add(me);
		}
		try (InputStream in = s.getInputStream()) {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				me.add(buf, n);
			}
		} finally {
			close(s);
			synchronized (calls) {
				call.remove(me);
				if (!group) {
					call.forEach(m -> close(m.socket));
				}
				if (!group || call.isEmpty()) {
					calls.remove(key, call);
				}
			}
		}
	}

	private void mix() {
		List<Set<Member>> all;
		synchronized (calls) {
			all = new ArrayList<>(calls.values());
		}
		for (Set<Member> call : all) {
			Map<Member, short[]> frames = new HashMap<>();
			for (Member m : call) {
				short[] f = m.take();
				if (f != null) {
					frames.put(m, f);
				}
			}
			for (Member m : call) {
				int[] sum = null;
				for (Map.Entry<Member, short[]> e : frames.entrySet()) {
					if (e.getKey() != m) {
						sum = sum == null ? new int[FRAME / 2] : sum;
						for (int i = 0; i < sum.length; i++) {
							sum[i] += e.getValue()[i];
						}
					}
				}
				if (sum != null) {
					ByteBuffer out = ByteBuffer.allocate(FRAME).order(ByteOrder.LITTLE_ENDIAN);
					for (int v : sum) {
						out.putShort((short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, v)));
					}
					try {
						m.socket.getOutputStream().write(out.array());
					} catch (IOException e) {
					}
				}
			}
		}
	}

	private static class Member {
		final Socket socket;
		private final ByteArrayOutputStream queue = new ByteArrayOutputStream();

		Member(Socket socket) {
			this.socket = socket;
		}

		synchronized void add(byte[] b, int n) {
			queue.write(b, 0, n);
		}

		// 取出一帧，积压过多时丢掉最早的；不足一帧返回 null
		synchronized short[] take() {
			byte[] all = queue.toByteArray();
			if (all.length < FRAME) {
				return null;
			}
			int from = Math.max(0, (all.length - BACKLOG) / FRAME * FRAME);
			queue.reset();
			queue.write(all, from + FRAME, all.length - from - FRAME);
			short[] f = new short[FRAME / 2];
			ByteBuffer.wrap(all, from, FRAME).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(f);
			return f;
		}
	}
}
