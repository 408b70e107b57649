package com.evletec.v8.im.client.db;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SQLLiteTest {

	@Test
	void rememberedPasswordSurvives() throws Exception {
		SQLLite.addUserPass("sqllite-test", "密码 123456");
		assertEquals("密码 123456", SQLLite.getUserPass("sqllite-test"));
		SQLLite.addUserPass("sqllite-test", "");
		assertEquals("", SQLLite.getUserPass("sqllite-test"));
	}
}
