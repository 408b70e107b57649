package com.evletec.v8.im.client;

import static com.evletec.v8.im.client.ClientRun.closingAlerts;
import static com.evletec.v8.im.client.ClientRun.waitFor;
import static org.junit.jupiter.api.Assertions.*;

import com.evletec.v8.im.ClientConfig;
import com.evletec.v8.im.client.ClientRun.Peer;
import com.evletec.v8.im.client.db.SQLLite;
import com.evletec.v8.im.client.head.HeadStore;
import com.evletec.v8.im.client.template.bean.Message;
import com.evletec.v8.im.client.user.Group;
import com.evletec.v8.im.client.user.Personal;
import com.evletec.v8.im.client.user.UserManager;
import com.evletec.v8.im.em.OnlineState;
import com.evletec.v8.im.net.LoginAction;
import com.evletec.v8.im.utils.IDUtils;

import java.net.URL;
import java.time.Duration;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 登录、联系人、在线状态、聊天、群组、头像、密码、版本检查与待办：张三用整个客户端（IMClient），
 * 其他人只用聊天连接（ChatClient），都连到本进程内的服务器替身。
 */
public class IMClientTest {

	static Peer lisi;

	@BeforeAll
	static void login() throws Exception {
		ClientRun.login("zhangsan");
		lisi = new Peer("lisi");
	}

	public static Message text(String from, String to, String text) {
		Message msg = new Message();
		msg.setId(IDUtils.getGUID());
		msg.setContentType("content");
		msg.setSendTime(System.currentTimeMillis());
		msg.setFrom(from);
		msg.setTo(to);
		msg.setContent(new JSONArray().put(new JSONObject().put("text", text)).toString());
		return msg;
	}

	static Group newGroup(String name) {
		return UserManager.createGroup(name, "8",
				Arrays.asList(UserManager.getCurrentUser(), (Personal) UserManager.getUser("lisi")));
	}

	@Test
	void loginLoadsCurrentUserContactTreeAndGroups() {
		Personal me = UserManager.getCurrentUser();
		assertEquals("张三", me.getName());
		assertEquals("/示例科技有限公司/研发部/张三", me.getUserOrg());
		assertEquals("赵六", UserManager.getUser("zhaoliu").getName());
		Group group = (Group) UserManager.getUser("GROUP01");
		assertEquals("研发交流群", group.getName());
		assertEquals(3, group.getMemberList().size());
	}

	@Test
	void otherHttpsConnectionsStillCheckCertificates() throws Exception {
		// 信任替身自签名证书的只是客户端自己的连接，不是整个进程
		HttpsURLConnection http = (HttpsURLConnection) new URL("https://localhost:" + ClientConfig.getHttpPort() + "/loadGroup").openConnection();
		assertThrows(SSLHandshakeException.class, http::getResponseCode);
	}

	@Test
	void wrongPasswordIsRefused() {
		assertEquals("用户名或密码错误！", LoginAction.doLogin("zhangsan", "654321").getString("msg"));
		IMClient.password = "654321";
		try {
			assertFalse(closingAlerts(IMClient::clientLogin));
		} finally {
			IMClient.password = "123456";
		}
	}

	@Test
	void twoUsersSeeEachOthersPresence() throws Exception {
		Peer wangwu = new Peer("wangwu");
		wangwu.client.setOnline();
		waitFor(() -> ((Personal) UserManager.getUser("wangwu")).getState() == OnlineState.ONLINE);
		wangwu.client.getOnlineUsers();
		assertTrue(wangwu.next("onlineusers").getContent().contains("{\"onlinestate\":\"online\",\"userid\":\"zhangsan\"}"));
		wangwu.client.quit();
		waitFor(() -> ((Personal) UserManager.getUser("wangwu")).getState() == OnlineState.OFFLINE);
	}

	@Test
	void textMessageReachesTheOtherUser() throws Exception {
		Message hello = text("zhangsan", "lisi", "李四，你好");
		assertTrue(IMClient.onSendMessage(hello));
		Message got = lisi.next("content");
		assertEquals(hello.getId(), got.getId());
		assertEquals(hello.getContent(), got.getContent());

		Message reply = text("lisi", "zhangsan", "张三，你好");
		lisi.client.sendMessage(reply.toString());
		waitFor(() -> SQLLite.getMessage(reply.getId()) != null);
		assertEquals(reply.getContent(), SQLLite.getMessage(reply.getId()).getContent());
	}

	@Test
	void messageToOfflineUserArrivesAtItsWaitmsg() throws Exception {
		Message msg = text("zhangsan", "zhaoliu", "赵六，上线后请回电");
		assertTrue(IMClient.onSendMessage(msg));
		Peer zhaoliu = new Peer("zhaoliu");
		zhaoliu.client.loadWaitMessage();
		assertEquals(msg.getId(), zhaoliu.next("content").getId());
		zhaoliu.client.quit();
	}

	// 同状态菜单：先设状态再下线、上线
	static void goOffline() {
		UserManager.setCurrentUserSate(OnlineState.OFFLINE);
		IMClient.getMainwin().offline();
		waitFor(() -> !IMClient.isonline);
	}

	// 上线后主窗口重新加载联系人，最后取待办：待办回来时重新加载已完成
	static void goOnline() {
		SQLLite.removeMessage("TASK002");
		UserManager.setCurrentUserSate(OnlineState.ONLINE);
		IMClient.getMainwin().online();
		waitFor(() -> SQLLite.getMessage("TASK002") != null);
	}

	@Test
	void messagesSentWhileOfflineArriveAfterGoingOnline() throws Exception {
		goOffline();
		Message msg = text("lisi", "zhangsan", "你离线时发的");
		lisi.client.sendMessage(msg.toString());
		goOnline();
		assertNotNull(SQLLite.getMessage(msg.getId()));
	}

	@Test
	void sendingWhileOfflineIsRefused() throws Exception {
		goOffline();
		try {
			assertFalse(closingAlerts(() -> IMClient.onSendMessage(text("zhangsan", "lisi", "发不出去"))));
		} finally {
			goOnline();
		}
		Message after = text("zhangsan", "lisi", "上线后再发");
		assertTrue(IMClient.onSendMessage(after));
		assertEquals(after.getId(), lisi.next("content").getId());
	}

	@Test
	void createGroupAndLoadIt() throws Exception {
		Group group = newGroup("项目群");
		assertTrue(IMClient.onCreateGroup(group));
		assertEquals("项目群", IMClient.onLoadGroup(group.getId()).getName());
		assertTrue(IMClient.loadGroupList().stream().anyMatch(g -> g.getId().equals(group.getId())));
		// 群成员收到群资料变化的通知
		assertTrue(lisi.next("groupac").getContent().contains(group.getId()));
	}

	@Test
	void updateGroup() throws Exception {
		Group group = newGroup("旧名字");
		assertTrue(IMClient.onCreateGroup(group));
		group.setName("新名字");
		UserManager.removeGroupMember(group, "lisi");
		assertTrue(IMClient.onUpdateGroup(group));
		Group loaded = IMClient.onLoadGroup(group.getId());
		assertEquals("新名字", loaded.getName());
		assertEquals(1, loaded.getMemberList().size());
	}

	@Test
	void dissolveGroup() throws Exception {
		Group group = newGroup("临时群");
		assertTrue(IMClient.onCreateGroup(group));
		lisi.inbox.clear();
		assertTrue(IMClient.onDissolutionGroup(group));
		assertNull(IMClient.onLoadGroup(group.getId()));
		Message ac = lisi.next("groupac");
		assertEquals("delete", new JSONObject(ac.getContent()).getString("action"));
	}

	@Test
	void unknownGroupIsRefusedAndItsMessagesAreNotKept() {
		Group group = newGroup("不存在的群");
		assertNull(IMClient.onLoadGroup(group.getId()));
		assertFalse(closingAlerts(() -> IMClient.onUpdateGroup(group)));
		assertFalse(closingAlerts(() -> IMClient.onDissolutionGroup(group)));
		assertNull(IMClient.onLoadGroup(group.getId()));
		Message msg = text("lisi", group.getId(), "群不存在");
		msg.setGroup(true);
		assertFalse(MessageProcess.onReceive(msg));
		assertNull(SQLLite.getMessage(msg.getId()));
	}

	@Test
	void changeAvatar() {
		IMClient.getMainwin().changeHeader(HeadStore.getUserHeadPathList().get(1));
		assertEquals("94", LoginAction.getCurrentUser().getHead());
	}

	@Test
	void changePasswordStopsTheOldOne() {
		assertTrue(IMClient.onChangePassword("123456", "654321"));
		assertEquals("error", LoginAction.doLogin("zhangsan", "123456").getString("status"));
		assertEquals("success", LoginAction.doLogin("zhangsan", "654321").getString("status"));
		assertTrue(IMClient.onChangePassword("654321", "123456"));
	}

	@Test
	void wrongOldPasswordChangesNothing() {
		assertFalse(closingAlerts(() -> IMClient.onChangePassword("000000", "654321")));
		assertEquals("success", LoginAction.doLogin("zhangsan", "123456").getString("status"));
	}

	@Test
	void updateCheckAnswersTheClientsVersion() {
		// 版本不同时会在界面线程外弹出更新提示而失败
		assertTimeoutPreemptively(Duration.ofSeconds(10), ClientUpdater::update);
	}

	@Test
	void taskBringsTheUsersTasks() {
		SQLLite.removeMessage("TASK001");
		SQLLite.removeMessage("TASK002");
		IMClient.loadTaskExec();
		waitFor(() -> SQLLite.getMessage("TASK001") != null && SQLLite.getMessage("TASK002") != null);
		assertTrue(SQLLite.getMessage("TASK001").getContent().contains("请审批：研发部三月份采购申请"));
	}
}
