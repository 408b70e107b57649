package com.evletec.v8.im.client.view;

import static com.evletec.v8.im.client.ClientRun.waitFor;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evletec.v8.im.client.ClientRun;
import com.evletec.v8.im.client.IMClient;
import com.evletec.v8.im.client.template.bean.Message;
import com.evletec.v8.im.client.user.UserManager;
import com.evletec.v8.im.utils.IDUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class MessageManageTest {

	@Test
	void managerOpenedOnAContactShowsItsHistoryFromTheServer() throws Exception {
		ClientRun.login("zhangsan");
		Message msg = new Message();
		msg.setId(IDUtils.getGUID());
		msg.setContentType("content");
		msg.setSendTime(System.currentTimeMillis());
		msg.setFrom("zhangsan");
		msg.setTo("lisi");
		msg.setContent(new JSONArray().put(new JSONObject().put("text", "周五交周报")).toString());
		assertTrue(IMClient.onSendMessage(msg));
		MessageManage manage = MessageManage.getInstance();// 如聊天记录窗口的“消息管理”
		manage.show(UserManager.getUser("lisi"));
		waitFor(() -> {
			try {
				return String.valueOf(manage.msgout.evaluate("return document.body.innerText")).contains("周五交周报");
			} catch (Exception e) {
				return false;// 页面还没载入
			}
		});
	}
}
