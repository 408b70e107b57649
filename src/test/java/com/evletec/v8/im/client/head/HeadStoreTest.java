package com.evletec.v8.im.client.head;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.eclipse.swt.graphics.Rectangle;
import org.junit.jupiter.api.Test;

class HeadStoreTest {

	@Test
	void headsAtTheAskedSizeGreyOnRequestAndDefaultForUnknownKeys() {
		assertSame(HeadStore.getUserHeadImage("176", 40), HeadStore.getUserHeadImage(null, 40));
		assertSame(HeadStore.getUserHeadImage("176", 16), HeadStore.getUserHeadImage("no-such-head", 16));
		assertEquals(new Rectangle(0, 0, 16, 16), HeadStore.getUserHeadImage("94", 16).getBounds());
		assertNotSame(HeadStore.getUserHeadImage("94", 16), HeadStore.getUserHeadImage("94", 16, true));
		assertSame(HeadStore.getGroupHeadImage("8"), HeadStore.getGroupHeadImage(null));
	}
}
