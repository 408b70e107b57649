package com.evletec.v8.im.client.view;

import static com.evletec.v8.im.client.ClientRun.find;
import static com.evletec.v8.im.client.ClientRun.shell;
import static com.evletec.v8.im.client.ClientRun.waitFor;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evletec.v8.im.client.ClientRun;
import com.evletec.v8.im.client.IMClient;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * 托盘打开待读的待办和系统通知（单独一个类：靠聊天连接送来的消息，不与其他登录共用进程）
 */
class SideWindowTrayTest {

	@Test
	void trayOpensThePendingTaskAndSystemNotice() throws Throwable {
		ClientRun.run(mainwin -> {
			IMClient.onMessage(new JSONObject().put("id", "NOTICE1").put("sendTime", System.currentTimeMillis())
					.put("contentType", "system").put("content", "<h3>系统维护通知</h3>").put("from", "zhangsan")
					.put("to", "zhangsan").toString());
			final long[] next = new long[1];
			waitFor(() -> {
				if (System.currentTimeMillis() > next[0]) {// 每半秒点一次托盘，打开已收到的待读消息
					next[0] = System.currentTimeMillis() + 500;
					mainwin.trayItem.notifyListeners(SWT.Selection, new Event());
				}
				return shell("任务提醒") != null && shell("系统提示") != null;
			});
			boolean shown = false;
			for (Text text : find(shell("任务提醒"), Text.class)) {
				shown |= text.getText().equals("请审批：研发部三月份采购申请");
			}
			assertTrue(shown);
		});
	}
}
