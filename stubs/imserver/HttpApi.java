/*
 * 替身：代替无法取得的 TLv8 IM 服务器的 HTTPS 接口（登录、人员、机构、群组、消息记录、文件上传下载、版本检查）。
 */
package imserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

class HttpApi implements HttpHandler {

	private static final String COOKIE = "JSESSIONID";
	private final ImServer server;

	HttpApi(ImServer server) {
		this.server = server;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = new HashMap<>();
			String raw = ex.getRequestURI().getRawQuery();
			for (String kv : raw == null ? new String[0] : raw.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) {
					q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
				}
			}
			if ("/fileUpload".equals(path)) {
				upload(ex, q);
			} else if ("/fileDownload".equals(path)) {
				download(ex, q.get("id"));
			} else if ("/clientUpdater".equals(path)) {
				// 默认回答客户端自己的版本（IMClient.imVersion = "1.0"），即无需更新
				if ("file".equals(q.get("taget"))) {
					send(ex, 200, "application/octet-stream", Files.readAllBytes(new File(server.data.getString("clientFile")).toPath()));
				} else {
					send(ex, 200, "text/plain;charset=UTF-8", server.data.optString("clientVersion", "1.0").getBytes(StandardCharsets.UTF_8));
				}
			} else {
				String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				String answer;
				synchronized (server) {
					answer = answer(ex, path, q, body);
				}
				if (answer == null) {
					send(ex, 404, "text/plain", new byte[0]);
				} else {
					send(ex, 200, "application/json;charset=UTF-8", answer.getBytes(StandardCharsets.UTF_8));
				}
			}
		} catch (Exception e) {
			send(ex, 200, "application/json;charset=UTF-8", error(String.valueOf(e.getMessage())).getBytes(StandardCharsets.UTF_8));
		}
	}

	private String answer(HttpExchange ex, String path, Map<String, String> q, String body) {
		if ("/login".equals(path)) {
			JSONObject p = server.persons.get(q.get("username"));
			if (p == null || !p.getString("md5").equalsIgnoreCase(q.get("password"))) {
				return error("用户名或密码错误！");
			}
			String sid = UUID.randomUUID().toString().replace("-", "");
			server.sessions.put(sid, p.getString("id"));
			server.saveSessions();
			ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + sid + "; Path=/; HttpOnly");
			return ok().toString();
		}
		String sid = sessionId(ex);
		String userid = server.sessions.get(sid);
		if (userid == null) {
			return error("未登录或登录已失效，请重新登录！");
		}
		JSONObject me = server.persons.get(userid);
		switch (path) {
		case "/currentUser":
			JSONObject cu = new JSONObject();
			cu.put("personID", userid);
			cu.put("personName", me.getString("name"));
			cu.put("head", me.getString("head"));
			cu.put("personCode", userid);
			cu.put("age", me.getString("age"));
			cu.put("sex", me.getString("sex"));
			cu.put("currentPersonFullName", server.fullName(me.getString("parent"), me.getString("name")));
			return cu.toString();
		case "/logout":
			server.sessions.remove(sid);
			server.saveSessions();
			return ok().toString();
		case "/initSysParam":
			return new JSONObject().put("SystemName", server.data.getString("SystemName"))
					.put("SystemUrl", server.data.getString("SystemUrl")).toString();
		case "/loadOrgInfo":
			return server.orgTree("").toString();
		case "/getPersonInfo":
			JSONObject p = server.persons.get(q.get("psnid"));
			return p == null ? error("人员不存在！") : ok().put("data", server.personNode(p)).toString();
		case "/recivedMessage":
			server.pending.getOrDefault(userid, new HashMap<>()).remove(q.get("id"));
			return ok().toString();
		case "/loadPersonMessage":
		case "/loadGroupMessage":
			String peer = q.get("userid");
			String text = q.getOrDefault("text", "");
			boolean group = "/loadGroupMessage".equals(path);
			JSONArray list = new JSONArray();
			server.history.stream().sorted((a, b) -> Long.compare(a.getLong("sendTime"), b.getLong("sendTime"))).forEach(m -> {
				String from = m.getString("from"), to = m.getString("to");
				boolean mine = group ? to.equals(peer)
						: !m.getBoolean("group") && (from.equals(peer) && to.equals(userid) || from.equals(userid) && to.equals(peer));
				if (mine && m.getString("content").contains(text)) {
					list.put(m);
				}
			});
			return list.toString();
		case "/loadGroup":
			JSONArray gl = new JSONArray();
			for (JSONObject g : server.groups.values()) {
				if (g.getJSONArray("memberList").toList().contains(userid)) {
					gl.put(g);
				}
			}
			return gl.toString();
		case "/getGroupInfo":
			JSONObject g = server.groups.get(q.get("groupid"));
			return g == null ? error("群组不存在！") : ok().put("data", g).toString();
		case "/creatGroup":
		case "/updateGroup":
			JSONObject ng = new JSONObject(body);
			if ("/updateGroup".equals(path) && !server.groups.containsKey(ng.getString("id"))) {
				return error("群组不存在！");
			}
			JSONArray members = ng.getJSONArray("memberList");
			JSONObject og = server.groups.put(ng.getString("id"), ng);
			// 通知群成员刷新群资料
			JSONObject ac = new JSONObject().put("action", "update").put("groupid", ng.getString("id"));
			for (Object m : members) {
				if (!userid.equals(m)) {
					server.deliver((String) m, ImServer.message("groupac", ac.toString(), userid, ng.getString("id")).put("group", true));
				}
			}
			// 被移出群的人（不是自己退出）收到 removed，从群组列表中去掉此群
			for (Object m : og == null ? new JSONArray() : og.getJSONArray("memberList")) {
				if (!userid.equals(m) && !members.toList().contains(m)) {
					server.deliver((String) m, ImServer.message("groupac", ac.put("action", "removed").toString(), userid, (String) m));
				}
			}
			return ok().toString();
		case "/removeGroup":
			return server.groups.remove(q.get("groupid")) == null ? error("群组不存在！") : ok().toString();
		case "/updateHeader":
			me.put("head", q.get("head"));
			return ok().toString();
		case "/changePassword":
			if (!me.getString("md5").equalsIgnoreCase(q.get("password"))) {
				return error("原密码错误！");
			}
			me.put("md5", q.get("npassword"));
			return ok().toString();
		default:
			return null;
		}
	}

	// 上传：原始字节写在 offset 处，offset 缺省或为 0 时重新开始；文件名取自 Content-Disposition
	private static void upload(HttpExchange ex, Map<String, String> q) throws IOException {
		File f = new File(ImServer.FILES, q.get("id"));
		long offset = Long.parseLong(q.getOrDefault("offset", "0"));
		ImServer.FILES.mkdirs();
		try (RandomAccessFile out = new RandomAccessFile(f, "rw"); InputStream in = ex.getRequestBody()) {
			if (offset == 0) {
				out.setLength(0);
			}
			out.seek(offset);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
		}
		String disposition = ex.getRequestHeaders().getFirst("Content-Disposition");
		Matcher m = Pattern.compile("filename=\"([^\"]+)\"").matcher(disposition == null ? "" : disposition);
		if (m.find()) {
			// 请求头按 ISO-8859-1 读入，还原为 UTF-8
			String name = new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
			Files.writeString(new File(f.getPath() + ".name").toPath(), name);
		}
		send(ex, 200, "application/json;charset=UTF-8", ok().toString().getBytes(StandardCharsets.UTF_8));
	}

	// 下载：原始字节，文件名为上传时的名字（没有则用ID），名字以 UTF-8 字节写入响应头
	private static void download(HttpExchange ex, String id) throws IOException {
		File f = new File(ImServer.FILES, id);
		if (!f.isFile()) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		File nf = new File(f.getPath() + ".name");
		String name = nf.exists() ? Files.readString(nf.toPath()) : id;
		ex.getResponseHeaders().add("Content-Type", "application/octet-stream");
		ex.getResponseHeaders().add("Content-Disposition", "attachment; filename=\""
				+ new String(name.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1) + "\";");
		ex.sendResponseHeaders(200, f.length() == 0 ? -1 : f.length());
		try (OutputStream out = ex.getResponseBody()) {
			Files.copy(f.toPath(), out);
		}
	}

	private static String sessionId(HttpExchange ex) {
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		for (String c : cookie == null ? new String[0] : cookie.split(";")) {
			if (c.trim().startsWith(COOKIE + "=")) {
				return c.trim().substring(COOKIE.length() + 1);
			}
		}
		return "";
	}

	private static JSONObject ok() {
		return new JSONObject().put("status", "success");
	}

	private static String error(String msg) {
		return new JSONObject().put("status", "error").put("msg", msg).toString();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
