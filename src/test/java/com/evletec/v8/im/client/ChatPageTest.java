package com.evletec.v8.im.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evletec.v8.im.ServerFixture;
import com.evletec.v8.im.bean.FileInfo;
import com.evletec.v8.im.client.db.SQLLite;
import com.evletec.v8.im.client.face.FaceRepository;
import com.evletec.v8.im.client.template.bean.Message;
import com.evletec.v8.im.client.user.Personal;
import com.evletec.v8.im.client.user.UserManager;
import com.evletec.v8.im.client.view.ChatWindow;
import com.evletec.v8.im.net.FileUploadAction;
import com.evletec.v8.im.net.LoginAction;
import com.evletec.v8.im.net.chat.ChatClient;
import com.evletec.v8.im.net.chat.ChatClientHandler;
import com.evletec.v8.im.utils.IDUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Display;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 聊天窗口的页面：像用户那样输入发送、发文件、收图片和文件，在页面里看结果
 */
class ChatPageTest {
	static Display display;
	static ChatWindow chat;
	static Browser page;
	static List<Message> sent = new ArrayList<Message>();

	@BeforeAll
	static void openChat() throws Exception {
		ServerFixture.start();
		display = Display.getDefault();
		//登录取得会话（上传、下载要用），聊天连接换成记下发出消息的客户端
		assertEquals("success", LoginAction.doLogin("zhangsan", "123456").getString("status"));
		UserManager.initUserInfo(LoginAction.getCurrentUser());
		IMClient.chatclient = new ChatClient("zhangsan", new ChatClientHandler(null), true) {
			public boolean sendMessage(String msg) {
				sent.add(Message.jsonTo(msg));
				return true;
			}
		};
		IMClient.isonline = true;
		Personal lisi = new Personal();
		lisi.setId("lisi");
		lisi.setName("李四");
		UserManager.addUser(lisi);
		chat = ChatWindowFactory.openChatWindow(lisi);
		page = chat.getMsgout();
		//收到消息时聊天窗口等页面加载完再显示
		chat.onMessage(message("content", new JSONArray().put(new JSONObject().put("text", "在吗")).toString()));
		assertEquals("在吗", page.evaluate("return $('#msg-list .msg-content').last().text()"));
	}

	@Test
	void typedTextWithFaceIsSentShownAndKeptInHistory() throws Exception {
		String text = "你好 <b>&" + IDUtils.getGUID();
		ClientRun.type(page, text);
		chat.insertFacetoInput(FaceRepository.getInstance().getFaceInfoByName("classical,3"));
		chat.sendMessage();
		long stored = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > stored);

		assertEquals("", chat.getWaitSend());
		String last = "var m = $('#msg-list .msg').last(); ";
		assertEquals(text, page.evaluate(last + "return m.find('.msg-content').text()"));
		assertEquals("classical,3", page.evaluate(last + "return m.find('.msg-content img').attr('face')"));
		//发给李四的内容，存入本地后重新加载聊天记录仍按顺序显示，带时间
		String id = (String) page.evaluate(last + "return m.attr('id')");
		Message msg = sent.get(sent.size() - 1);
		assertEquals(id, msg.getId());
		assertEquals("lisi", msg.getTo());
		assertEquals(new JSONArray().put(new JSONObject().put("text", text)).put(new JSONObject().put("face", "classical,3")).toString(), msg.getContent());
		assertEquals(msg.getContent(), SQLLite.getMessage(id).getContent());
		page.execute("$('#msg-list').html('')");
		chat.loadChatHistory();
		assertEquals(id, page.evaluate(last + "return m.attr('id')"));
		assertEquals(text, page.evaluate(last + "return m.find('.msg-content').text()"));
		assertTrue(((String) page.evaluate(last + "return m.find('.msg-date').text()")).matches("\\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	void sentFileShowsProgressThenTheFileBar() throws Exception {
		File file = Files.write(Files.createTempFile("chat-send", ".txt"), new byte[3 * 1024 * 1024]).toFile();
		chat.sendFileMessage(file.getAbsolutePath());

		String last = "var f = $('#msg-list .msg').last().find('.chat-file'); ";
		assertEquals(Boolean.TRUE, page.evaluate(last + "return f.find('.file-tranbar').is(':visible') && !f.find('.file-bar').is(':visible')"));
		String msgid = (String) page.evaluate(last + "return f.parent().attr('msgid')");
		//传完才发出消息并存入本地
		waitFor(() -> SQLLite.getMessage(msgid) != null);
		assertEquals(msgid, sent.get(sent.size() - 1).getId());
		assertEquals(Boolean.TRUE, page.evaluate(last + "return f.find('.file-bar').is(':visible') && !f.find('.file-tranbar, .file-progress').is(':visible')"));
		assertEquals(file.getAbsolutePath(), page.evaluate(last + "return f.attr('fileurl')"));
	}

	@Test
	void receivedImageAndFileAreDownloadedIntoThePage() throws Exception {
		File image = Files.createTempFile("chat-recv", ".png").toFile();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", image);
		File file = Files.write(Files.createTempFile("chat-recv", ".bin"), "收到的文件".getBytes("UTF-8")).toFile();
		String imageid = upload(image);
		String fileid = upload(file);
		JSONObject filejson = new JSONObject().put("fileID", fileid).put("filename", file.getName()).put("filesize", file.length());
		JSONArray content = new JSONArray().put(new JSONObject().put("image", imageid)).put(new JSONObject().put("file", filejson.toString()));
		Message msg = message("file", content.toString());
		chat.onMessage(msg);

		assertEquals(msg.getId(), page.evaluate("return $('#" + fileid + "').parent().attr('msgid')"));
		waitFor(() -> Boolean.TRUE.equals(page.evaluate("return $('#" + fileid + "').hasClass('active') && $('#" + imageid + "').attr('fileurl') != ''")));
		File saved = new File((String) page.evaluate("return $('#" + fileid + "').attr('fileurl')"));
		assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(saved.toPath()));
		String src = (String) page.evaluate("return $('#" + imageid + "').attr('src')");
		assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(new File(src).toPath()));
	}

	//李四发来的消息
	static Message message(String type, String content) {
		Message msg = new Message();
		msg.setId(IDUtils.getGUID());
		msg.setContentType(type);
		msg.setSendTime(System.currentTimeMillis());
		msg.setFrom("lisi");
		msg.setTo("zhangsan");
		msg.setContent(content);
		return msg;
	}

	//以新的id把文件传到服务器，像对方发出的文件
	static String upload(File file) {
		FileInfo info = new FileInfo();
		info.setId(IDUtils.getGUID());
		info.setName(file.getName());
		info.setFileUrl(file.getAbsolutePath());
		info.setSize(file.length());
		info.setCompedsize(0L);
		new FileUploadAction(info, new FileUploadAction.UploadListener() {
			public void onProgress(long processedSize) {
			}

			public void onCompleted() {
			}
		}).upload();
		return info.getId();
	}

	static void waitFor(BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			assertTrue(System.currentTimeMillis() < end, "超时");
			try {
				if (done.getAsBoolean()) {
					return;
				}
				if (!display.readAndDispatch()) {
					Thread.sleep(10);
				}
			} catch (NullPointerException e) {
				//测试中没有主窗口：发送后刷新会话列表失败
			}
		}
	}
}
