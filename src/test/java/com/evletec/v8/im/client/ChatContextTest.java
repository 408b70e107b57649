package com.evletec.v8.im.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evletec.v8.im.client.template.FileRepository;
import com.evletec.v8.im.client.template.bean.Message;
import com.evletec.v8.im.client.user.Personal;
import com.evletec.v8.im.client.user.UserManager;
import com.evletec.v8.im.em.ContentType;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 输入内容的拆分和各类消息的显示
 */
class ChatContextTest {

	@BeforeAll
	static void login() {
		Personal me = new Personal();
		me.setId("chatcontext-test");
		me.setName("测试");
		UserManager.initUserInfo(me);
	}

	static Message message(String type, String content) {
		Message msg = new Message();
		msg.setId("m1");
		msg.setContentType(type);
		msg.setSendTime(System.currentTimeMillis());
		msg.setFrom("chatcontext-test");
		msg.setTo("peer");
		msg.setContent(content);
		return msg;
	}

	@Test
	void blankInputHasNothingToSend() {
		assertTrue(ChatContext.splitNodes(null).isEmpty());
		assertTrue(ChatContext.splitNodes("<div><br></div>&nbsp; <br>").isEmpty());
	}

	@Test
	void inputIsSplitInOrderIntoTextFacesAndFormattedRuns() {
		List<String[]> nodes = ChatContext.splitNodes("abc&nbsp;<img class=\"chat-face\" face=\"classical,3\" src=\"x.gif\"> <b>粗体</b>"
				+ "<div>第二行 &lt;x&gt;</div><div><br></div>");
		assertEquals(4, nodes.size());
		assertArrayEquals(new String[] { "text", "abc " }, nodes.get(0));
		assertArrayEquals(new String[] { "face", "classical,3" }, nodes.get(1));
		assertArrayEquals(new String[] { "html", "<b>粗体</b>" }, nodes.get(2));
		assertArrayEquals(new String[] { "text", "\n第二行 <x>" }, nodes.get(3));
	}

	@Test
	void aFileIsOneNodeWithoutItsBarTexts() throws Exception {
		File file = Files.write(Files.createTempFile("split", ".doc"), new byte[2048]).toFile();
		List<String[]> nodes = ChatContext.splitNodes(FileRepository.getInstance().getFileHtmlByPath(file.getPath()));
		assertEquals(1, nodes.size());
		assertEquals("file", nodes.get(0)[0]);
		JSONObject json = new JSONObject(nodes.get(0)[1]);
		assertNotNull(FileRepository.getInstance().getFileInfo(json.getString("fileID")));
		assertEquals(file.getName(), json.getString("filename"));
		assertEquals(2048, json.getLong("filesize"));
	}

	@Test
	void sentMessageEscapesTextAndCarriesItsId() {
		String html = ChatContext.renderSent(message("content", "[{\"text\":\"a<b>\\nc\"},{\"face\":\"classical,3\"},{\"html\":\"<b>x</b>\"}]"));
		assertTrue(html.contains("id=\"m1\""));
		assertTrue(html.contains("<div class=\"msg-content\" msgid=\"m1\">a&lt;b&gt;<br>c<img class=\"chat-face\" face=\"classical,3\""));
		assertTrue(html.contains("<b>x</b></div>"));
	}

	@Test
	void receivedMarkupKeepsOnlyItsFormattingAndNamesStayText() {
		String html = ChatContext.renderSent(message("content", "[{\"html\":\"<font color=\\\"red\\\" onmouseover=\\\"steal()\\\">红</font><img src=x onerror=steal()>\"}]"));
		assertTrue(html.contains("<font color=\"red\">红</font></div>"), html);
		assertFalse(html.contains("steal"), html);
		String file = ChatContext.renderHistory(message("file", "[{\"file\":\"{\\\"fileID\\\":\\\"f-name\\\",\\\"filename\\\":\\\"<b>报告</b>.txt\\\",\\\"filesize\\\":3}\"}]"));
		assertTrue(file.contains("title=\"&lt;b&gt;报告&lt;/b&gt;.txt\">"), file);
		assertFalse(file.contains("<b>报告"), file);
	}

	@Test
	void everyStoredTypeRendersWithoutNull() {
		for (ContentType type : ContentType.values()) {
			assertNotNull(ChatContext.renderSent(message(type.value(), "x")), type.value());
		}
		assertTrue(ChatContext.renderSent(message("withdraw", "m0")).contains("你撤回了一条消息"));
		assertTrue(ChatContext.renderSent(message("jitter", "jitter")).contains("你发送了一个窗口抖动"));
		assertEquals("", ChatContext.renderSent(message("remote", "requestControl")));
	}

	@Test
	void historyKeepsTheSearchHighlight() {
		String mark = "<span style='color:red;'>";
		assertTrue(ChatContext.renderHistory(message("content", "[{\"text\":\"a" + mark + "b</span><c>\"}]")).contains("a" + mark + "b</span>&lt;c&gt;"));
		//搜索 text 时键名也被标记
		assertTrue(ChatContext.renderHistory(message("content", "[{\"" + mark + "text</span>\":\"值\"}]")).contains(">值</div>"));
		//搜索引号时内容不再是JSON，原样显示
		String quoted = "[{\"text\":\"a\"}]".replace("\"", mark + "\"</span>");
		assertTrue(ChatContext.renderHistory(message("content", quoted)).contains("[{" + mark + "&quot;</span>text"));
	}

	@Test
	void chatListSummaryIsPlainText() {
		String content = "[{\"text\":\"看\\n这\"},{\"face\":\"classical,3\"},{\"image\":\"i1\"},{\"file\":\"{\\\"fileID\\\":\\\"f1\\\",\\\"filename\\\":\\\"a.txt\\\",\\\"filesize\\\":3}\"}]";
		assertEquals("看 这[表情][图片][文件] a.txt", ChatContext.renderMessage(message("file", content)));
		assertEquals("你好 张三", ChatContext.renderMessage(message("content", "你好\n张三")));
		assertEquals("1.25 MB", ChatContext.getSizeTitle(1310720));
		assertEquals("512 B", ChatContext.getSizeTitle(512));
	}
}
