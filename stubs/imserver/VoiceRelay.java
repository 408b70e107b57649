/*
 * 替身：代替无法取得的 TLv8 IM 服务器的语音中转（语音端口）。
 * 第一行“自己ID 对方ID”：对方是个人时与远程控制一样两两接通；对方是群时，连到该群的每个人都收到其他人发来的数据。
 */
package imserver;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class VoiceRelay extends PairRelay {

	private final ImServer server;
	private final Map<String, Set<Socket>> rooms = new HashMap<>(); // 群ID -> 连接

	VoiceRelay(int port, ImServer server) throws IOException {
		super(port);
		this.server = server;
	}

	@Override
	void join(Socket s, String self, String peer) throws IOException {
		boolean group;
		synchronized (server) {
			group = server.groups.containsKey(peer);
		}
		if (!group) {
			super.join(s, self, peer);
			return;
		}
		Set<Socket> room;
		synchronized (rooms) {
			room = rooms.computeIfAbsent(peer, k -> ConcurrentHashMap.newKeySet());
			room.add(s);
		}
		try (InputStream in = s.getInputStream()) {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				for (Socket o : room) {
					if (o != s) {
						try {
							o.getOutputStream().write(buf, 0, n);
						} catch (IOException e) {
						}
					}
				}
			}
		} finally {
			room.remove(s);
			close(s);
		}
	}
}
