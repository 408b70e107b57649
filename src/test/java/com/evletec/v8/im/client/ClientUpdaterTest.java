package com.evletec.v8.im.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evletec.v8.im.ServerFixture;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Random;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import imserver.ImServer;

class ClientUpdaterTest {

	@Test
	void anotherVersionIsAnnouncedAndDownloadedWithProgress() throws Exception {
		ImServer server = ServerFixture.start();
		byte[] setup = new byte[200 * 1024];
		new Random().nextBytes(setup);
		File file = Files.write(Files.createTempFile("update", ".bin"), setup).toFile();
		Field data = ImServer.class.getDeclaredField("data");// 替身的数据里写上另一个版本和安装包
		data.setAccessible(true);
		((JSONObject) data.get(server)).put("clientVersion", "1.1").put("clientFile", file.getPath());
		IMClient.display = Display.getDefault();
		IMClient.shell = new Shell();
		int[] progress = { 0 };// 进度条关闭时的进度
		IMClient.display.addFilter(SWT.Dispose, e -> {
			if (e.widget instanceof ProgressBar) {
				progress[0] = ((ProgressBar) e.widget).getSelection();
			}
		});
		ClientRun.closingAlerts(() -> {// 提示“发现新的版本”，再显示下载进度直到下完
			ClientUpdater.update();
			return null;
		});
		assertArrayEquals(setup, Files.readAllBytes(new File(ClientUpdater.filepath).toPath()));
		assertEquals(100, progress[0]);
	}
}
