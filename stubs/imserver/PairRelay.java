/*
 * 替身：代替无法取得的 TLv8 IM 服务器的远程控制中转（Socket端口）。
 * 每个连接先发一行“自己ID 对方ID”，双方都到齐后把两个连接接通，双向转发字节，直到一方关闭。
 */
package imserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class PairRelay {

	private final ServerSocket serverSocket = new ServerSocket();
	private final Map<String, Socket> waiting = new HashMap<>(); // "自己ID 对方ID" -> 等待对方的连接
	private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();

	PairRelay(int port) throws IOException {
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new InetSocketAddress(port));
	}

	void start() {
		thread(() -> {
			while (!serverSocket.isClosed()) {
				try {
					Socket s = serverSocket.accept();
					sockets.add(s);
					thread(() -> open(s));
				} catch (IOException e) {
				}
			}
		});
	}

	void stop() {
		close(serverSocket);
		sockets.forEach(PairRelay::close);
	}

	private void open(Socket s) {
		try {
			// 逐字节读第一行，不多读对方的数据
			InputStream in = s.getInputStream();
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			for (int b; (b = in.read()) != '\n';) {
				if (b == -1) {
					throw new IOException("连接已关闭");
				}
				line.write(b);
			}
			String[] ids = line.toString(StandardCharsets.UTF_8).trim().split("\\s+");
			join(s, ids[0], ids[1]);
		} catch (Exception e) {
			close(s);
		}
	}

	void join(Socket s, String self, String peer) throws IOException {
		Socket other;
		synchronized (waiting) {
			other = waiting.remove(peer + " " + self);
			if (other == null) {
				Socket old = waiting.put(self + " " + peer, s);
				if (old != null) {
					close(old);
				}
				return;
			}
		}
		thread(() -> pipe(s, other));
		pipe(other, s);
	}

	private void pipe(Socket from, Socket to) {
		try {
			from.getInputStream().transferTo(to.getOutputStream());
		} catch (IOException e) {
		}
		close(from);
		close(to);
	}

	static void thread(Runnable r) {
		Thread t = new Thread(r, "imserver-relay");
		t.setDaemon(true);
		t.start();
	}

	static void close(java.io.Closeable c) {
		try {
			c.close();
		} catch (IOException e) {
		}
	}
}
