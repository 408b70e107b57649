/*
 * 替身：代替无法取得的 TLv8 IM 服务器的聊天服务（TLS、压缩、UTF-8 文本行，与 ChatClient 的过滤器相同，服务端模式）。
 */
package imserver;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.filter.compression.CompressionFilter;
import org.apache.mina.filter.ssl.SslFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.json.JSONArray;
import org.json.JSONObject;

class ChatServer extends IoHandlerAdapter {

	private final ImServer server;
	private final Map<String, IoSession> online = new HashMap<>(); // 人员ID -> 连接
	private final Map<String, String> states = new HashMap<>(); // 人员ID -> 在线状态
	private NioSocketAcceptor acceptor;

	ChatServer(ImServer server) {
		this.server = server;
	}

	void start(int port, SSLContext ssl) throws IOException {
		acceptor = new NioSocketAcceptor();
		acceptor.setReuseAddress(true);
		acceptor.getFilterChain().addLast("sslFilter", new SslFilter(ssl));
		acceptor.getFilterChain().addLast("Compression", new CompressionFilter());
		TextLineCodecFactory lineCodec = new TextLineCodecFactory(StandardCharsets.UTF_8);
		lineCodec.setDecoderMaxLineLength(1024 * 1024 * 2);
		lineCodec.setEncoderMaxLineLength(1024 * 1024 * 2);
		acceptor.getFilterChain().addLast("codec", new ProtocolCodecFilter(lineCodec));
		acceptor.setHandler(this);
		acceptor.bind(new InetSocketAddress(port));
	}

	void stop() {
		acceptor.unbind();
		acceptor.dispose(true);
	}

	// 在线时立即发送
	void send(String userid, JSONObject msg) {
		IoSession s = online.get(userid);
		if (s != null) {
			s.write(msg.toString());
		}
	}

	@Override
	public void messageReceived(IoSession session, Object message) {
		String line = ((String) message).trim();
		synchronized (server) {
			String userid = (String) session.getAttribute("user");
			if (line.startsWith("LOGIN ")) {
				login(session, line.split("\\s+")[1]);
			} else if (userid == null || "HEARTBEAT".equals(line)) {
				return;
			} else if ("ONLINE".equals(line)) {
				JSONArray users = new JSONArray();
				for (String id : server.persons.keySet()) {
					users.put(new JSONObject().put("userid", id).put("onlinestate", states.getOrDefault(id, "offline")));
				}
				session.write(ImServer.message("onlineusers", users.toString(), "system", userid).toString());
			} else if ("WAITMSG".equals(line)) {
				for (JSONObject m : server.pending.getOrDefault(userid, new HashMap<>()).values()) {
					session.write(m.toString());
				}
			} else if ("TASK".equals(line)) {
				for (Object o : server.persons.get(userid).optJSONArray("tasks", new JSONArray())) {
					JSONObject m = ImServer.message("task", o.toString(), "system", userid);
					m.put("id", ((JSONObject) o).getString("taskID"));
					session.write(m.toString());
				}
			} else if ("QUIT".equals(line)) {
				offline(session);
				session.closeOnFlush();
			} else {
				JSONObject msg = new JSONObject(line);
				if ("onlinstate".equals(msg.getString("contentType"))) {
					presence(userid, msg.getString("content"), msg);
				} else {
					server.relay(msg);
				}
			}
		}
	}

	// 绑定连接；同一用户再次登录时通知原连接
	private void login(IoSession session, String userid) {
		IoSession old = online.put(userid, session);
		if (old != null && old != session) {
			old.removeAttribute("user");
			old.write(ImServer.message("alogin", "您的账号已在其他地方登录！", "system", userid).toString());
		}
		session.setAttribute("user", userid);
		states.put(userid, "online");
	}

	// 记录在线状态并广播给其他在线用户
	private void presence(String userid, String state, JSONObject msg) {
		states.put(userid, state);
		msg.put("group", false);
		for (Map.Entry<String, IoSession> e : online.entrySet()) {
			if (!e.getKey().equals(userid)) {
				e.getValue().write(msg.toString());
			}
		}
	}

	private void offline(IoSession session) {
		String userid = (String) session.getAttribute("user");
		if (userid == null || online.get(userid) != session) {
			return;
		}
		session.removeAttribute("user");
		if (!"offline".equals(states.get(userid))) {
			presence(userid, "offline", ImServer.message("onlinstate", "offline", userid, ""));
		}
		online.remove(userid);
	}

	@Override
	public void sessionClosed(IoSession session) {
		synchronized (server) {
			offline(session);
		}
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause) {
		System.err.println("聊天连接异常：" + cause);
	}
}
