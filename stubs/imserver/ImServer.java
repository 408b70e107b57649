/*
 * 替身：代替无法取得的 TLv8 IM 服务器（真实服务器不属于本项目，也无法获得）。
 * 提供 HTTPS 接口、TLS 聊天服务、远程控制中转与语音中转；数据来自 stubs/data.json，运行时状态保存在内存和 target/imserver/ 下。
 */
package imserver;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;

public class ImServer {

	static final File DIR = new File("target/imserver");
	static final File FILES = new File(DIR, "files");
	static final File SESSIONS = new File(DIR, "sessions.json");
	private static final String KEYPASS = "imserver";

	private final int httpPort, chatPort, socketPort, voicePort;
	final JSONObject data;
	final Map<String, JSONObject> orgs = new LinkedHashMap<>();
	final Map<String, JSONObject> persons = new LinkedHashMap<>();
	final Map<String, JSONObject> groups = new LinkedHashMap<>();
	final Map<String, String> sessions = new HashMap<>(); // 会话cookie -> 人员ID
	final List<JSONObject> history = new ArrayList<>(); // 聊天记录
	final Map<String, Map<String, JSONObject>> pending = new HashMap<>(); // 人员ID -> 未回执的消息

	private HttpsServer http;
	private ExecutorService pool;
	ChatServer chat;
	private PairRelay remote;
	private VoiceRelay voice;

	public ImServer(int httpPort, int chatPort, int socketPort, int voicePort) {
		this.httpPort = httpPort;
		this.chatPort = chatPort;
		this.socketPort = socketPort;
		this.voicePort = voicePort;
		try {
			data = new JSONObject(Files.readString(Path.of("stubs/data.json")));
			JSONObject saved = SESSIONS.exists() ? new JSONObject(Files.readString(SESSIONS.toPath())) : new JSONObject();
			for (String sid : saved.keySet()) {
				sessions.put(sid, saved.getString(sid));
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		for (Object o : data.getJSONArray("orgs")) {
			orgs.put(((JSONObject) o).getString("id"), (JSONObject) o);
		}
		for (Object o : data.getJSONArray("persons")) {
			JSONObject p = (JSONObject) o;
			p.put("md5", md5(p.getString("password")));
			persons.put(p.getString("id"), p);
		}
		for (Object o : data.getJSONArray("groups")) {
			groups.put(((JSONObject) o).getString("id"), (JSONObject) o);
		}
	}

	public void start() throws Exception {
		SSLContext ssl = sslContext();
		http = HttpsServer.create(new InetSocketAddress(httpPort), 0);
		http.setHttpsConfigurator(new HttpsConfigurator(ssl));
		http.createContext("/", new HttpApi(this));
		pool = Executors.newCachedThreadPool();
		http.setExecutor(pool);
		http.start();
		chat = new ChatServer(this);
		chat.start(chatPort, ssl);
		remote = new PairRelay(socketPort);
		remote.start();
		voice = new VoiceRelay(voicePort, this);
		voice.start();
	}

	public void stop() {
		if (http != null) {
			http.stop(0);
			pool.shutdownNow();
		}
		if (chat != null) {
			chat.stop();
		}
		if (remote != null) {
			remote.stop();
		}
		if (voice != null) {
			voice.stop();
		}
	}

	public static void main(String[] args) throws Exception {
		String[] keys = { "ServerHttpPort", "ServerChatPort", "ServerSocketPort", "ServerVoicePort" };
		int[] ports = new int[4];
		Document config = args.length == 4 ? null
				: DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("config/default.xml"));
		for (int i = 0; i < 4; i++) {
			String v = config == null ? args[i] : config.getElementsByTagName(keys[i]).item(0).getTextContent();
			ports[i] = Integer.parseInt(v.trim());
		}
		new ImServer(ports[0], ports[1], ports[2], ports[3]).start();
		System.out.println("IM 服务器替身已启动：HTTPS " + ports[0] + "，聊天 " + ports[1] + "，远程 " + ports[2] + "，语音 " + ports[3]);
	}

	// 登录会话写在 target/imserver 下：替身重启后，客户端原有的会话仍然有效（断线重连后照常收发）
	void saveSessions() {
		try {
			Files.writeString(SESSIONS.toPath(), new JSONObject(sessions).toString());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	// 首次启动时用 keytool 生成自签名证书（localhost 与 127.0.0.1），HTTPS 与聊天端口共用
	static SSLContext sslContext() throws Exception {
		File ks = new File(DIR, "imserver.p12");
		if (!ks.exists()) {
			DIR.mkdirs();
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias",
					"imserver", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=localhost",
					"-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", ks.getPath(),
					"-storepass", KEYPASS, "-keypass", KEYPASS).inheritIO().start();
			if (p.waitFor() != 0) {
				throw new IOException("keytool 生成证书失败");
			}
		}
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(ks)) {
			store.load(in, KEYPASS.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, KEYPASS.toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// 服务器发出的消息
	static JSONObject message(String contentType, String content, String from, String to) {
		JSONObject m = new JSONObject();
		m.put("id", UUID.randomUUID().toString().replace("-", ""));
		m.put("sendTime", System.currentTimeMillis());
		m.put("contentType", contentType);
		m.put("content", content);
		m.put("from", from);
		m.put("to", to);
		m.put("group", false);
		return m;
	}

	// 机构全路径，如 /示例科技有限公司/研发部/张三
	String fullName(String parent, String name) {
		String path = "/" + name;
		for (JSONObject o = orgs.get(parent); o != null; o = orgs.get(o.getString("parent"))) {
			path = "/" + o.getString("name") + path;
		}
		return path;
	}

	JSONObject personNode(JSONObject p) {
		JSONObject n = new JSONObject();
		n.put("SID", p.getString("id"));
		n.put("SNAME", p.getString("name"));
		n.put("SORGKINDID", "psm");
		n.put("SFNAME", fullName(p.getString("parent"), p.getString("name")));
		n.put("SCODE", p.getString("id"));
		n.put("HEAD", p.getString("head"));
		n.put("AGE", p.getString("age"));
		n.put("SEX", p.getString("sex"));
		n.put("SPARENT", p.getString("parent"));
		return n;
	}

	// 组织机构树：parent 为空的机构是根
	JSONArray orgTree(String parent) {
		JSONArray list = new JSONArray();
		for (JSONObject o : orgs.values()) {
			if (o.getString("parent").equals(parent)) {
				JSONObject n = new JSONObject();
				n.put("SID", o.getString("id"));
				n.put("SNAME", o.getString("name"));
				n.put("SORGKINDID", o.getString("kind"));
				n.put("SFNAME", fullName(parent, o.getString("name")));
				n.put("children", orgTree(o.getString("id")));
				list.put(n);
			}
		}
		for (JSONObject p : persons.values()) {
			if (p.getString("parent").equals(parent)) {
				list.put(personNode(p).put("children", new JSONArray()));// 选人对话框的搜索在每个节点上读 children
			}
		}
		return list;
	}

	// 投递给某人：记为未回执，在线时立即发送
	synchronized void deliver(String userid, JSONObject msg) {
		pending.computeIfAbsent(userid, k -> new LinkedHashMap<>()).put(msg.getString("id"), msg);
		chat.send(userid, msg);
	}

	// 转发客户端发来的消息：发给个人，或发给群内除发送人外的所有成员
	synchronized void relay(JSONObject msg) {
		String type = msg.getString("contentType");
		String from = msg.getString("from");
		JSONObject group = groups.get(msg.getString("to"));
		msg.put("group", group != null);
		if ("withdraw".equals(type)) {
			String oid = msg.getString("content");
			history.removeIf(m -> m.getString("id").equals(oid));
			pending.values().forEach(q -> q.remove(oid));
		}
		if ("content".equals(type) || "file".equals(type)) {
			history.add(msg);
		}
		if (group == null) {
			deliver(msg.getString("to"), msg);
			return;
		}
		for (Object m : group.getJSONArray("memberList")) {
			if (!from.equals(m)) {
				deliver((String) m, msg);
			}
		}
	}
}
