package com.evletec.v8.im.net.http.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evletec.v8.im.ServerFixture;
import com.evletec.v8.im.net.http.HttpUtils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * test.http.HttpClientTest（项目自带的命令行检查）经 MINA 的 HttpClient 和 HttpClientCodec 向服务器替身创建群组，
 * 打印服务器的回答：与 HttpUtils 发同样请求得到的回答相同。HttpClient 不带会话cookie，所以回答是未登录。
 */
class HttpClientTest {

	@Test
	void mainPrintsTheServersAnswerToItsGroupCreation() throws Exception {
		ServerFixture.start();
		String expected = HttpUtils.excutePost("/creatGroup", "{\"id\":\"01\",\"name\":\"测试群\"}");
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
		try {
			test.http.HttpClientTest.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals(expected + System.lineSeparator(), buf.toString(StandardCharsets.UTF_8));
	}
}
