package com.evletec.v8.im.client.template.bean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evletec.v8.im.client.user.Group;
import com.evletec.v8.im.client.user.UserManager;
import com.evletec.v8.im.em.ContentType;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class MessageTest {

	/** 与 test.robot.AutoMsg 生成的系统通知相同的 JSON（没有 group 键） */
	private static String autoMsg(String from, String to) {
		JSONObject jsmsg = new JSONObject();
		jsmsg.put("id", "m1");
		jsmsg.put("sendTime", 1581993600000L);
		jsmsg.put("contentType", ContentType.SYSTEM.value());
		jsmsg.put("content", "<p><center><h1>重要提醒</h1></center></p>");
		jsmsg.put("from", from);
		jsmsg.put("to", to);
		return jsmsg.toString();
	}

	@Test
	void systemNoticeIsNeitherPrivateNorGroupChat() {
		Message msg = Message.jsonTo(autoMsg("lisi", "zhangsan"));
		assertEquals("lisi", msg.getFrom());
		assertTrue(msg.isShow());
		assertFalse(msg.isPrivateChat());
		assertFalse(msg.isGroupChat());
		assertEquals(msg.toString(), Message.jsonTo(msg.toString()).toString());
	}

	@Test
	void messageToKnownGroupIsGroupChat() {
		Group group = new Group();
		group.setId("GROUP01");
		UserManager.addUser(group);
		Message msg = Message.jsonTo(autoMsg("lisi", "GROUP01"));
		msg.setContentType(ContentType.CONTENT.value());
		assertTrue(msg.isGroupChat());
		assertFalse(msg.isPrivateChat());
		msg.setTo("zhangsan");
		assertTrue(msg.isPrivateChat());
	}

	@Test
	void badInputGivesNull() {
		assertNull(Message.jsonTo("not json"));
		assertNull(Message.jsonTo("{\"id\":\"x\"}"));
	}
}
