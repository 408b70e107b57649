/*
 * Keeps the client's shared static contact state: the signed-in user, a registry of people and
 * groups held both as an ordered list and as an id-keyed map, and the friends list as JSON.
 * addUser, removeUser and removeGroup update both collections, so the list and the map stay in
 * step. Group edits combine registry changes with GroupLite persistence, and removing a member
 * also sends a message and an update through IMClient. Search, state counting and bulk state
 * refresh all walk the ordered list.
 */
package com.evletec.v8.im.client.user;

import com.evletec.v8.im.client.IMClient;
import com.evletec.v8.im.client.db.GroupLite;
import com.evletec.v8.im.client.template.bean.Message;
import com.evletec.v8.im.client.view.SideWindow;
import com.evletec.v8.im.em.ContentType;
import com.evletec.v8.im.em.GroupActions;
import com.evletec.v8.im.em.OnlineState;
import com.evletec.v8.im.utils.IDUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserManager {
	private static Personal currentUser;
	private static List<User> userlist =new ArrayList<User>();
	private static Map<String, User> usermap =new HashMap<String, User>();
	private static JSONArray friendslist = new JSONArray();
	
	public static JSONObject currentPersonContext = new JSONObject();
	
	/**
	 * Replaces both registry collections and leaves the signed-in user and the friends list as
	 * they are.
	 */
	public static void init() {
		userlist = new ArrayList<User>();
		usermap = new HashMap<String, User>();
	}
	
	public static void initUserInfo(Personal user) {
		currentUser = user;
	}
	
	public static Personal getCurrentUser() {
		return currentUser;
	}
	
	public static void setCurrentUserSate(OnlineState state) {
		currentUser.setState(state.toValue());
	}
	
	public static void addUser(User user) {
		// The previous entry with this id is dropped first, so the list keeps one entry per id and
		// re-adding a known user moves it to the end. For a new id, the map lookup gives null.
		userlist.remove(usermap.get(user.getId()));
		userlist.add(user);
		usermap.put(user.getId(), user);
	}
	
	public static void removeUser(User user) {
		try {
			User deluser = null;
			// Matches by id rather than by object identity, so a different instance with the same
			// id still removes the stored one.
			for (User u:userlist) {
				if (u.getId().equals(user.getId())) {
					deluser = u;
					break;
				}
			}
			userlist.remove(deluser);
			usermap.remove(user.getId());
		}catch (Exception e) {}
	}
	
	public static void updateUser(User user) {
		removeUser(user);
		addUser(user);
		if (user instanceof Group) {
			// Only groups are also persisted, through GroupLite.
			GroupLite.addData((Group) user);
		}
	}
	
	public static List<User> getUserList() {
		return userlist;
	}
	
	public static User getUser(String id) {
		return usermap.get(id);
	}
	
	public static void initFriendsList(String arrstr) {
		try {
			// If the text cannot be parsed, the error is ignored and the previous friends list
			// stays.
			friendslist = new JSONArray(arrstr);
		}catch (Exception e) {}
	}
	
	public static void initFriendsList(JSONArray jsonarr) {
		friendslist = jsonarr;
	}
	
	public static JSONArray getFriendsList() {
		return friendslist;
	}
	
	public static Group createGroup(String name, String head, Collection<Personal> memb) {
		Group group = new Group();
		// The id is a fresh GUID and the creator is the signed-in user, so initUserInfo must have
		// run first.
		group.setId(IDUtils.getGUID());
		group.setName(name);
		group.setHead(head);
		group.setCreator(UserManager.getCurrentUser().getId());
		
		List<Personal> memlist = new ArrayList<>();
		for (Personal user:memb) {
			memlist.add(user);
		}
		group.setMemberList(memlist);
		
		return group;
	}
	
	public static Group addGroupPerson(Group group, Collection<Personal> memb) {
		UserManager.userlist.remove(group);
		
		List<Personal> memlist = group.getMemberList();
		for (Personal user:memb) {
			// contains skips entries already in the list, so the same object passed twice is added
			// once.
			if (!memlist.contains(user)) {
				memlist.add(user);
			}
		}
		group.setMemberList(memlist);
		
		return group;
	}
	
	public static List<Personal> groupMemberList(String str) {
		List<Personal> list = new ArrayList<>();
		
		try {
			// Accepts either a JSON array of ids or, when that fails to parse, comma-separated ids
			// such as "a,b". Only ids that resolve to a registered Personal become members.
			JSONArray json = new JSONArray(str);
			for (int i=0;i<json.length();i++) {
				String psmid = json.getString(i);
				User person = UserManager.getUser(psmid);
				if (person instanceof Personal)//不认识的或不是人员的ID不算成员
					list.add((Personal) person);
			}
		} catch (Exception e) {
			// 非JSON格式时按逗号分隔解析
			try {
				String[] arr = str.split(",");
				for (int i=0;i<arr.length;i++) {
					String psmid = arr[i];
					User person = UserManager.getUser(psmid);
					if (person instanceof Personal)//不认识的或不是人员的ID不算成员
						list.add((Personal) person);
				}
			} catch (Exception ee) {
				System.err.println("格式错误，无法解析！");
			}
		}
		
		return list;
	}
	
	public static void removeGroupPerson(Group group, Personal person) {
		try {
			Message msg =new Message();
			msg.setId(IDUtils.getGUID());
			msg.setContentType(ContentType.GROUPAC.value());
			JSONObject acjs = new JSONObject();
			acjs.put("action", GroupActions.REMOVED.value());
			acjs.put("groupid", group.getId());
			msg.setContent(acjs.toString());
			msg.setFrom(UserManager.getCurrentUser().getId());
			msg.setTo(person.getId());
			msg.setSendTime(new Date().getTime());
			
			// The member is dropped locally only after the removal notice to that person is sent.
			// The registry and the GroupLite copy are updated only after the server accepts the
			// group update.
			if (IMClient.onSendMessage(msg)) {
				group.getMemberList().remove(person);
				if (IMClient.onUpdateGroup(group))//服务器更新成功后才保存
					UserManager.updateUser(group);
			}
			
		}catch (Exception e) {}
	}
	
	/**
	 * Removes the first member whose id equals personid and sends nothing; an unknown id leaves
	 * the list unchanged.
	 */
	public static Group removeGroupMember(Group group, String personid) {
		List<Personal> mlist = group.getMemberList();
		Personal rmperson = null;
		for (Personal person:mlist) {
			if (person.getId().equals(personid)) {
				rmperson = person;
				break;
			}
		}
		if (rmperson != null) {
			mlist.remove(rmperson);
		}
		group.setMemberList(mlist);
		
		return group;
	}
	
	public static void removeGroup(Group group) {
		try {
			GroupLite.delData(group);
			UserManager.userlist.remove(group);
			UserManager.usermap.remove(group.getId());
		}catch (Exception e) {}
	}
	
	public static List<Personal> searchPerson(String text) {
		List<Personal> list = new ArrayList<Personal>();
		int count=0;
		for (User user:UserManager.userlist) {
			// The check runs before each add, so the loop stops once count reaches 201 and at most
			// 201 people are returned.
			if (count > 200) {
				break;
			}
			if (user instanceof Personal) {
				Personal person = (Personal) user;
				if (person.getName().contains(text)
							||person.getUserOrg().contains(text)) {
					list.add(person);
					count++;
				}
			}
		}
		return list;
	}
	
	public static List<Group> searchGroup(String text) {
		List<Group> list = new ArrayList<Group>();
		for (User user:UserManager.userlist) {
			if (user instanceof Group) {
				Group group = (Group) user;
				if (group.getName().contains(text)) {
					list.add(group);
				}
			}
		}
		return list;
	}
	
	public static String getPersonStateCount(List<Personal> list) {
		StringBuffer strbff = new StringBuffer();
		strbff.append(new StringBuilder("共：").append(list.size()).append("人,").toString());
		int onl =0;
		for (Personal person:list) {
			// Only ONLINE counts as online, and every other state counts as offline. For example,
			// 5 people with 2 online give "共：5人, 在线：2人, 离线：3人。".
			if (person.getState() == OnlineState.ONLINE) {
				onl++;
			}
		}
		int ofl = list.size() - onl;
		strbff.append(new StringBuilder(" 在线：").append(onl).append("人,").toString());
		strbff.append(new StringBuilder(" 离线：").append(ofl).append("人。").toString());
		
		return strbff.toString();
	}
	
	public static void refreshUserSate(String liststr, final SideWindow mainwin) {
		try {
			JSONArray users = new JSONArray(liststr);
			for (int i=0;i<users.length();i++) {
				// Each entry has its own try, so a malformed entry is skipped without stopping the
				// rest. Only ids already registered as Personal are updated, and addUser moves
				// each one to the end of the list.
				try {
					JSONObject json = users.getJSONObject(i);
					final String userid = json.getString("userid");
					final User user = UserManager.getUser(userid);
					if (user instanceof Personal) {
						Personal person = (Personal) user;
						person.setState(OnlineState.getState(json.getString("onlinestate")));
						UserManager.addUser(person);
						mainwin.refreshFriendsList(userid);
					}
				} catch (Exception e) {}
			}
		} catch (Exception e) {}
	}
	
}
