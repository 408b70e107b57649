package com.evletec.v8.im.client;

import com.evletec.v8.im.bean.FileInfo;
import com.evletec.v8.im.bean.ImageInfo;
import com.evletec.v8.im.client.chat.ChatManager;
import com.evletec.v8.im.client.face.FaceRepository;
import com.evletec.v8.im.client.face.bean.FaceInfo;
import com.evletec.v8.im.client.template.FileRepository;
import com.evletec.v8.im.client.template.ImageRepository;
import com.evletec.v8.im.client.template.Presence;
import com.evletec.v8.im.client.template.bean.Message;
import com.evletec.v8.im.client.user.User;
import com.evletec.v8.im.client.user.UserManager;
import com.evletec.v8.im.em.ContentType;
import com.evletec.v8.im.em.OnlineState;
import com.evletec.v8.im.utils.SourceUtils;
import com.evletec.v8.im.utils.Toolkit;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.safety.Safelist;

/**
 * 聊天内容的渲染与拆分
 */
public class ChatContext {

	//搜索聊天记录时 SQLLite 加在关键字两边的高亮标记
	private static final String MARK = "<span style='color:red;'>";
	private static final Pattern MARKED = Pattern.compile("(?s)" + Pattern.quote(MARK) + "(.*?)" + Pattern.quote("</span>"));
	private static final Pattern MARKED_ESCAPED = Pattern.compile("(?s)" + Pattern.quote(escape(MARK)) + "(.*?)" + Pattern.quote(escape("</span>")));
	//可随消息发送的格式标签
	private static final List<String> FORMAT_TAGS = List.of("font", "b", "strong", "i", "em", "u", "span", "br");
	//换行的块标签
	private static final List<String> BLOCK_TAGS = List.of("div", "p", "li", "tr", "h1", "h2", "h3", "h4", "h5", "h6");
	//收到的格式内容只保留格式、块标签和字体、颜色、样式属性
	private static final Safelist FORMAT = Safelist.none().addTags(FORMAT_TAGS.toArray(new String[0])).addTags(BLOCK_TAGS.toArray(new String[0]))
			.addAttributes("font", "color", "size", "face").addAttributes(":all", "style");

	//各会话最后一条消息的日期，日期变化时显示日期行
	private static Map<String, String> userTimes = new HashMap<String, String>();

	//文件大小显示，如 1.25 MB
	public static String getSizeTitle(long size) {
		String[] units = { "B", "KB", "MB", "GB", "TB" };
		double value = size;
		int i = 0;
		while (value >= 1024 && i < units.length - 1) {
			value = value / 1024;
			i++;
		}
		return new DecimalFormat("0.##").format(value) + " " + units[i];
	}

	//会话列表中的一行消息摘要（纯文本）
	public static String renderMessage(Message msg) {
		ContentType type = ContentType.get(msg.getContentType());
		try {
			if (type == ContentType.CONTENT || type == ContentType.FILE) {
				StringBuilder text = new StringBuilder();
				List<String[]> nodes = contentNodes(msg.getContent());
				if (nodes == null) {
					//不是节点列表的内容按纯文本显示
					nodes = List.<String[]>of(new String[] { "text", msg.getContent() });
				}
				for (String[] node : nodes) {
					if ("text".equals(node[0])) {
						text.append(node[1]);
					} else if ("face".equals(node[0])) {
						text.append("[表情]");
					} else if ("html".equals(node[0])) {
						text.append(Jsoup.parse(node[1]).text());
					} else if ("image".equals(node[0])) {
						text.append("[图片]");
					} else if ("file".equals(node[0])) {
						text.append("[文件] ").append(new JSONObject(node[1]).optString("filename"));
					}
				}
				return text.toString().replaceAll("\\s+", " ").trim();
			} else if (type == ContentType.JITTER || type == ContentType.WITHDRAW || type == ContentType.VOICE) {
				return systemText(msg);
			} else if (type == ContentType.TASK) {
				return "[待办] " + new JSONObject(msg.getContent()).optString("taskTitle");
			} else if (type == ContentType.SYSTEM) {
				return "[系统通知] " + Jsoup.parse(msg.getContent()).text();
			} else if (type == ContentType.ONLINSTATE) {
				return userName(msg.getFrom()) + " " + Presence.getPresenceText(OnlineState.getState(msg.getContent()), false);
			}
		} catch (Exception e) {
		}
		return "";
	}

	//表情图片，face 属性为表情名
	public static String renderFace(FaceInfo fci) {
		if (fci == null) {
			return "";
		}
		return "<img class=\"chat-face\" face=\"" + fci.getName() + "\" title=\"" + fci.getText() + "\" src=\""
				+ SourceUtils.getSourceAbsPath(fci.getShowPath()) + "\">";
	}

	//把输入区的html拆分为有序的消息节点 {类型, 值}
	public static List<String[]> splitNodes(String html) {
		List<String[]> nodes = new ArrayList<String[]>();
		if (html != null) {
			StringBuilder text = new StringBuilder();
			split(Jsoup.parseBodyFragment(html).body(), nodes, text);
			flush(nodes, text);
		}
		//去掉首尾空行和空白文本
		List<String[]> list = new ArrayList<String[]>();
		for (int i = 0; i < nodes.size(); i++) {
			String[] node = nodes.get(i);
			if ("text".equals(node[0])) {
				if (i == 0) {
					node[1] = node[1].replaceAll("^\\s+", "");
				}
				if (i == nodes.size() - 1) {
					node[1] = node[1].replaceAll("\\s+$", "");
				}
				if (node[1].trim().isEmpty()) {
					continue;
				}
			}
			list.add(node);
		}
		return list;
	}

	private static void split(Element parent, List<String[]> nodes, StringBuilder text) {
		for (Node child : parent.childNodes()) {
			if (child instanceof TextNode) {
				text.append(((TextNode) child).text().replace('\u00a0', ' '));
				continue;
			}
			if (!(child instanceof Element)) {
				continue;
			}
			Element e = (Element) child;
			String tag = e.tagName();
			if (e.hasAttr("face")) {
				flush(nodes, text);
				nodes.add(new String[] { "face", e.attr("face") });
			} else if (e.hasClass("chat-image")) {
				flush(nodes, text);
				nodes.add(new String[] { "image", e.id() });
			} else if (e.hasClass("chat-file")) {
				FileInfo file = FileRepository.getInstance().getFileInfo(e.id());
				if (file != null) {
					flush(nodes, text);
					JSONObject json = new JSONObject();
					json.put("fileID", file.getId());
					json.put("filename", file.getName());
					json.put("filesize", file.getSize());
					nodes.add(new String[] { "file", json.toString() });
				}
			} else if ("br".equals(tag)) {
				text.append("\n");
			} else if (BLOCK_TAGS.contains(tag)) {
				newLine(nodes, text);
				split(e, nodes, text);
				newLine(nodes, text);
			} else if (isFormat(e) && !e.text().trim().isEmpty()) {
				//字体、颜色、加粗等格式原样发送
				flush(nodes, text);
				nodes.add(new String[] { "html", e.outerHtml() });
			} else if (!"script".equals(tag) && !"style".equals(tag)) {
				split(e, nodes, text);
			}
		}
	}

	//只含格式标签和文字的元素
	private static boolean isFormat(Element e) {
		for (Element sub : e.getAllElements()) {
			if (!FORMAT_TAGS.contains(sub.tagName())) {
				return false;
			}
		}
		return true;
	}

	//换行，已在行首时不重复
	private static void newLine(List<String[]> nodes, StringBuilder text) {
		if (text.length() > 0 ? text.charAt(text.length() - 1) != '\n' : !nodes.isEmpty()) {
			text.append("\n");
		}
	}

	private static void flush(List<String[]> nodes, StringBuilder text) {
		if (text.length() > 0) {
			nodes.add(new String[] { "text", text.toString() });
			text.setLength(0);
		}
	}

	//历史记录窗和消息管理中的一条消息，内容中可带搜索高亮
	public static String renderHistory(Message msg) {
		ContentType type = ContentType.get(msg.getContentType());
		String time = Toolkit.Converter.Date.dateFormat(msg.getSendTime(), "yyyy-MM-dd HH:mm:ss");
		if (type == ContentType.CONTENT || type == ContentType.FILE) {
			return renderBlock(msg, "", userName(msg.getFrom()), time, renderContent(msg, true));
		} else if (type == ContentType.TASK) {
			return renderTask(msg);
		} else if (type == ContentType.SYSTEM) {
			return renderSystemAlert(msg);
		} else if (type == ContentType.JITTER || type == ContentType.WITHDRAW || type == ContentType.VOICE) {
			return renderLine(msg, "", time + " " + systemText(msg));
		}
		return "";
	}

	//重新加载会话的消息前清除其日期
	public static void initUserTime(String userid) {
		userTimes.remove(userid);
	}

	//聊天窗口中的一条消息
	public static String renderSent(Message msg) {
		ContentType type = ContentType.get(msg.getContentType());
		if (type == ContentType.CONTENT || type == ContentType.FILE) {
			return renderBlock(msg, dateLine(msg), userName(msg.getFrom()), Toolkit.Converter.Date.dateFormat(msg.getSendTime(), "HH:mm:ss"), renderContent(msg, false));
		} else if (type == ContentType.JITTER || type == ContentType.WITHDRAW || type == ContentType.VOICE) {
			return renderSystem(msg);
		} else if (type == ContentType.TASK) {
			return renderTask(msg);
		} else if (type == ContentType.SYSTEM) {
			return renderSystemAlert(msg);
		}
		//远程协助命令、在线状态等不显示
		return "";
	}

	//待办提醒：标题、内容（html）和地址
	public static String renderTask(Message msg) {
		String content;
		try {
			JSONObject task = new JSONObject(msg.getContent());
			content = "<div class=\"task-title\">" + escape(task.optString("taskTitle")) + "</div><div>" + task.optString("scontent")
					+ "</div><div class=\"task-url\">" + escape(task.optString("surl")) + "</div>";
		} catch (Exception e) {
			content = escape(msg.getContent());
		}
		return renderBlock(msg, "", "待办提醒", Toolkit.Converter.Date.dateFormat(msg.getSendTime(), "yyyy-MM-dd HH:mm:ss"), content);
	}

	//系统通知：内容为html
	public static String renderSystemAlert(Message msg) {
		return renderBlock(msg, "", "系统通知", Toolkit.Converter.Date.dateFormat(msg.getSendTime(), "yyyy-MM-dd HH:mm:ss"),
				msg.getContent() == null ? "" : msg.getContent());
	}

	//窗口抖动、撤回、语音等居中的提示行
	public static String renderSystem(Message msg) {
		return renderLine(msg, dateLine(msg), Toolkit.Converter.Date.dateFormat(msg.getSendTime(), "HH:mm:ss") + " " + systemText(msg));
	}

	private static String systemText(Message msg) {
		ContentType type = ContentType.get(msg.getContentType());
		boolean self = isSelf(msg);
		String name = self ? "你" : userName(msg.getFrom());
		if (type == ContentType.JITTER) {
			return name + (self || msg.isGroupChat() ? "" : "给你") + "发送了一个窗口抖动";
		} else if (type == ContentType.WITHDRAW) {
			return name + "撤回了一条消息";
		}
		return self ? "你发起了语音聊天" : name + "邀请你语音聊天";
	}

	//消息块：id为消息id，内容容器带msgid
	private static String renderBlock(Message msg, String dateLine, String name, String time, String content) {
		return new StringBuilder("<div class=\"msg ").append(isSelf(msg) ? "msg-self" : "msg-other").append("\" id=\"").append(msg.getId())
				.append("\">").append(dateLine).append("<div class=\"msg-name\">").append(escape(name))
				.append(" <span class=\"msg-date\">").append(time).append("</span></div><div class=\"msg-content\" msgid=\"")
				.append(msg.getId()).append("\">").append(content).append("</div></div>").toString();
	}

	private static String renderLine(Message msg, String dateLine, String text) {
		return new StringBuilder("<div class=\"msg msg-sys\" id=\"").append(msg.getId()).append("\">").append(dateLine)
				.append("<div class=\"msg-content\" msgid=\"").append(msg.getId()).append("\">").append(escape(text))
				.append("</div></div>").toString();
	}

	//会话中日期变化时的日期行
	private static String dateLine(Message msg) {
		User user = ChatManager.getChatUser(msg);
		String key = user == null ? msg.getTo() : user.getId();
		String date = Toolkit.Converter.Date.dateFormat(msg.getSendTime(), "yyyy-MM-dd");
		if (date.equals(userTimes.put(key, date))) {
			return "";
		}
		return "<div class=\"msg-time\">" + date + "</div>";
	}

	//消息内容的各节点，history为true时保留搜索高亮、不自动下载
	private static String renderContent(Message msg, boolean history) {
		List<String[]> nodes = contentNodes(msg.getContent());
		if (nodes == null) {
			String text = escape(msg.getContent());
			return history ? MARKED_ESCAPED.matcher(text).replaceAll(MARK + "$1</span>") : text;
		}
		StringBuilder html = new StringBuilder();
		for (String[] node : nodes) {
			String key = unmark(node[0]);
			String value = "text".equals(key) ? node[1] : unmark(node[1]);
			try {
				if ("text".equals(key)) {
					String text = escape(value).replace("\n", "<br>");
					html.append(history ? MARKED_ESCAPED.matcher(text).replaceAll(MARK + "$1</span>") : text);
				} else if ("face".equals(key)) {
					html.append(renderFace(FaceRepository.getInstance().getFaceInfoByName(value)));
				} else if ("html".equals(key)) {
					html.append(Jsoup.clean(value, "", FORMAT, new Document.OutputSettings().prettyPrint(false)));
				} else if ("image".equals(key)) {
					ImageInfo image = ImageRepository.getInstance().getImageInfo(value);
					if (image == null && history) {
						image = ImageRepository.getInstance().getImage(value);
					} else if (image == null) {
						WaitDownload.setFilefromMsg(value, msg);
						image = WaitDownload.getImage(value);
					}
					html.append(ImageRepository.getInstance().getImageHtml(image));
				} else if ("file".equals(key)) {
					String id = new JSONObject(value).getString("fileID");
					FileInfo file = FileRepository.getInstance().getFileInfo(id);
					if (file == null && history) {
						file = FileRepository.getInstance().getFile(value);
					} else if (file == null) {
						WaitDownload.setFilefromMsg(id, msg);
						file = WaitDownload.getFile(value);
					}
					html.append(FileRepository.getInstance().getFileHtml(file));
				}
			} catch (Exception e) {
			}
		}
		return html.toString();
	}

	//内容为 [{"text":..},{"face":..}] 的节点列表，不是此格式返回null
	private static List<String[]> contentNodes(String content) {
		try {
			JSONArray json = new JSONArray(content);
			List<String[]> nodes = new ArrayList<String[]>();
			for (int i = 0; i < json.length(); i++) {
				JSONObject node = json.getJSONObject(i);
				for (String key : node.keySet()) {
					nodes.add(new String[] { key, node.optString(key) });
				}
			}
			return nodes;
		} catch (Exception e) {
			return null;
		}
	}

	private static String unmark(String value) {
		return MARKED.matcher(value).replaceAll("$1");
	}

	private static boolean isSelf(Message msg) {
		return UserManager.getCurrentUser().getId().equals(msg.getFrom());
	}

	private static String userName(String id) {
		User user = UserManager.getUser(id);
		return user == null ? String.valueOf(id) : user.getName();
	}

	public static String escape(String text) {
		if (text == null) {
			return "";
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
