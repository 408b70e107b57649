package com.evletec.v8.im.client.view;

import static com.evletec.v8.im.client.ClientRun.find;
import static com.evletec.v8.im.client.ClientRun.onDialog;
import static com.evletec.v8.im.client.ClientRun.press;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evletec.v8.im.ClientConfig;
import com.evletec.v8.im.client.ClientRun;
import com.evletec.v8.im.client.db.SQLLite;

import java.net.InetAddress;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LoginSetDialogTest {

	@AfterEach
	void restore() throws Exception {
		for (String key : new String[] { "ServerHost", "ServerHttpPort", "ServerChatPort", "ServerSocketPort" }) {
			SQLLite.addBase(key, "");
		}
	}

	@Test
	void savedHostAndPortsAreWhatClientConfigReads() throws Throwable {
		final String host = InetAddress.getLocalHost().getHostName();
		onDialog("登录设置", shell -> {
			List<Text> texts = find(shell, Text.class);
			texts.get(0).setText(host);
			texts.get(1).setText("19101");
			texts.get(2).setText("19102");
			texts.get(3).setText("19103");
			press(shell, "确定");
		});
		assertEquals(SWT.OK, LoginSetDialog.getInstance(new Shell()).open());
		ClientRun.check();
		assertEquals(host, ClientConfig.getServerHost());
		assertEquals(19101, ClientConfig.getHttpPort());
		assertEquals(19102, ClientConfig.getChatPort());
		assertEquals(19103, ClientConfig.getSocketPort());
	}
}
