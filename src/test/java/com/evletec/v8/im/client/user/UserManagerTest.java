package com.evletec.v8.im.client.user;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evletec.v8.im.em.OnlineState;

import java.util.List;

import org.junit.jupiter.api.Test;

class UserManagerTest {

	private static Personal person(String id) {
		Personal p = new Personal();
		p.setId(id);
		p.setName(id);
		UserManager.addUser(p);
		return p;
	}

	@Test
	void groupMembersReadBackWhatGroupWrites() {
		Group group = new Group();
		group.getMemberList().add(person("zhangsan"));
		group.getMemberList().add(person("lisi"));
		List<Personal> members = UserManager.groupMemberList(group.getMemberIds());
		assertEquals(group.getMemberList(), members);
		assertEquals(members, UserManager.groupMemberList("zhangsan,lisi"));
	}

	@Test
	void unknownPresenceLeavesPersonOffline() {
		Personal p = person("wangwu");
		p.setState("busy");
		assertEquals(OnlineState.BUSY, p.getState());
		p.setState("no-such-state");
		assertEquals(OnlineState.OFFLINE, p.getState());
	}
}
