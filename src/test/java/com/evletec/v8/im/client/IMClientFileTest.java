package com.evletec.v8.im.client;

import static com.evletec.v8.im.client.ClientRun.waitFor;
import static org.junit.jupiter.api.Assertions.*;

import com.evletec.v8.im.bean.FileInfo;
import com.evletec.v8.im.bean.ImageInfo;
import com.evletec.v8.im.client.template.FileRepository;
import com.evletec.v8.im.client.template.ImageRepository;
import com.evletec.v8.im.client.user.UserManager;
import com.evletec.v8.im.client.view.listener.FileUploadListener;
import com.evletec.v8.im.net.LoginAction;
import com.evletec.v8.im.utils.SourceUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 图片与文件的上传下载：经 IMClient 的上传、暂停续传、下载和取消下载，连到本进程内的服务器替身。
 */
class IMClientFileTest {

	static Path dir;

	@BeforeAll
	static void login() throws Exception {
		ClientRun.login("zhangsan");
		dir = Files.createTempDirectory("im-upload");
	}

	static byte[] bytes(int size) {
		byte[] b = new byte[size];
		new Random(size).nextBytes(b);
		return b;
	}

	// 发送方：按聊天窗口的做法登记文件并上传；pause 时在第一次进度后暂停，确认停下后再续传
	static FileInfo upload(String name, byte[] data, boolean pause) throws Exception {
		Path path = Files.write(dir.resolve(name), data);
		FileInfo info = FileRepository.getInstance().getFileInfoByPath(path.toString());
		AtomicBoolean paused = new AtomicBoolean(!pause), done = new AtomicBoolean();
		FileUploadListener listener = new FileUploadListener() {
			public void onProgress(FileInfo fileinfo, long processedSize) {
				if (!paused.getAndSet(true)) {
					IMClient.switchUploadFile(fileinfo, this);
				}
			}

			public void onCompleted(FileInfo fileinfo) {
				done.set(true);
			}
		};
		IMClient.onUploadFile(info, listener);
		if (pause) {
			waitFor(() -> info.getCompedsize() > 0 && IMClient.fileUploaderMap.get(info.getId()).isPaused());
			assertTrue(info.getCompedsize() < data.length);
			assertFalse(done.get());
			IMClient.switchUploadFile(info, listener);
		}
		waitFor(done::get);
		return info;
	}

	// 接收方（李四）：按聊天页面的做法从文件消息内容取文件，开始下载
	static FileInfo receive(FileInfo sent) {
		switchTo("lisi");
		return WaitDownload.getFile(new JSONObject().put("fileID", sent.getId()).put("filename", sent.getName())
				.put("filesize", sent.getSize()).toString());
	}

	static void switchTo(String user) {
		LoginAction.doLogin(user, "123456");
		UserManager.initUserInfo(LoginAction.getCurrentUser());
	}

	@AfterEach
	void backToSender() {
		switchTo("zhangsan");
	}

	@Test
	void imageUploadedByOneUserDownloadsForAnother() throws Exception {
		byte[] data = bytes(20000);
		ImageInfo sent = ImageRepository.getInstance()
				.getImageInfoByPath(Files.write(dir.resolve("截图.png"), data).toString());
		AtomicBoolean uploaded = new AtomicBoolean();
		IMClient.onUploadImage(sent, imageinfo -> uploaded.set(true));
		assertTrue(uploaded.get());

		switchTo("lisi");
		ImageInfo got = WaitDownload.getImage(sent.getId());
		waitFor(() -> got.getFileUrl().startsWith(SourceUtils.getUserRecivPath()));
		assertArrayEquals(data, Files.readAllBytes(Path.of(got.getFileUrl())));
	}

	@Test
	void pausedUploadResumesAndArrivesWhole() throws Exception {
		byte[] data = bytes(1024 * 1024);
		FileInfo got = receive(upload("季度报告.pdf", data, true));
		waitFor(() -> got.getProgress() == 100 && !"".equals(got.getFileUrl()));
		assertArrayEquals(data, Files.readAllBytes(Path.of(got.getFileUrl())));
	}

	@Test
	void downloadReportsProgressAndCompletesIntoTheReceiveFolder() throws Exception {
		byte[] data = bytes(300000);
		FileInfo got = receive(upload("会议纪要.docx", data, false));
		waitFor(() -> got.getProgress() == 100 && !"".equals(got.getFileUrl()));
		File file = new File(got.getFileUrl());
		assertEquals(new File(SourceUtils.getUserRecivPath()).getAbsoluteFile(), file.getParentFile());
		assertTrue(file.getName().matches("会议纪要(\\(\\d+\\))?\\.docx"), file.getName());
		assertEquals(data.length, got.getCompedsize());
		assertArrayEquals(data, Files.readAllBytes(file.toPath()));
	}

	@Test
	void cancelledDownloadStopsAndLeavesNoPartFile() throws Exception {
		byte[] data = bytes(4 * 1024 * 1024);
		FileInfo sent = upload("安装包.zip", data, false);
		switchTo("lisi");
		File recv = new File(SourceUtils.getUserRecivPath());
		String[] before = recv.list();
		FileInfo got = receive(sent);
		waitFor(() -> got.getCompedsize() > 0);
		IMClient.cancelDownloadFile(got, null);
		waitFor(() -> Arrays.stream(recv.list()).noneMatch(n -> n.endsWith(".part")));
		assertTrue(got.getCompedsize() < data.length);
		Arrays.sort(before);
		String[] after = recv.list();
		Arrays.sort(after);
		assertArrayEquals(before, after);
	}
}
