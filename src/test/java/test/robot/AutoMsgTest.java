package test.robot;

import static com.evletec.v8.im.client.ClientRun.find;
import static com.evletec.v8.im.client.ClientRun.shell;
import static com.evletec.v8.im.client.ClientRun.waitFor;

import com.evletec.v8.im.client.ClientRun;
import com.evletec.v8.im.client.IMClient;
import com.evletec.v8.im.client.db.SQLLite;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

class AutoMsgTest {

	@Test
	void robotNoticeFromAContactOpensAsASystemNotice() throws Exception {
		ClientRun.login("zhangsan");
		int before = SQLLite.getSysMessageList("system", "重要提醒").size();
		AutoMsg.start("lisi");
		// 通知存下、会话列表也处理完
		waitFor(() -> SQLLite.getSysMessageList("system", "重要提醒").size() > before && !Display.getDefault().readAndDispatch());
		IMClient.getMainwin().openChatlist("lisi");
		Browser notice = find(shell("系统提示"), Browser.class).get(0);
		waitFor(() -> String.valueOf(notice.evaluate("return document.body.innerText")).contains("重要提醒"));
	}
}
