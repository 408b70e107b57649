/*
 * 替身：代替无法取得的 TLv8 IM 服务器的远程控制中转（Socket端口）。
 * 每个连接先发一行“自己ID 对方ID”，双方都到齐后向双方各发一个换行并把两个连接接通，双向转发字节，直到一方关闭。
 */
package imserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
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
	private final Map<Socket, Socket> partners = new ConcurrentHashMap<>(); // 已接通的一对连接，两个方向各一条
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

	// 读第一行，配对后把本连接收到的数据转给对方，直到一方关闭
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
			// 接通前客户端不发数据，等待中读到结束说明它已放弃
			int b = in.read();
			if (b != -1) {
				OutputStream out = partners.get(s).getOutputStream();
				out.write(b);
				in.transferTo(out);
			}
		} catch (Exception e) {
		}
		Socket other;
		synchronized (waiting) {
			waiting.values().remove(s);
			other = partners.remove(s);
		}
		close(s);
		if (other != null) {
			close(other);
		}
		sockets.remove(s);
	}

	// 对方已在等待则接通双方，并各发一个字节告知；否则等待对方
	void join(Socket s, String self, String peer) throws IOException {
		synchronized (waiting) {
			Socket other = waiting.remove(peer + " " + self);
			if (other == null) {
				Socket old = waiting.put(self + " " + peer, s);
				if (old != null) {
					close(old);
				}
				return;
			}
			partners.put(s, other);
			partners.put(other, s);
			other.getOutputStream().write('\n');
			s.getOutputStream().write('\n');
		}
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
