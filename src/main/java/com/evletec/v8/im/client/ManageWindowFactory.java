/*
 * Keeps one group management window per group id and one user detail window per user id in static
 * maps, bringing an existing open window to the front instead of creating a second one.
 */
package com.evletec.v8.im.client;

import com.evletec.v8.im.client.user.Group;
import com.evletec.v8.im.client.user.User;
import com.evletec.v8.im.client.view.GroupManageWindow;
import com.evletec.v8.im.client.view.UserDetailedInfoWindow;

import java.util.HashMap;
import java.util.Map;

public class ManageWindowFactory {
	private static Map<String, GroupManageWindow> gpmngmap = new HashMap<String, GroupManageWindow>();
	private static Map<String, UserDetailedInfoWindow> userinfomap = new HashMap<String, UserDetailedInfoWindow>();

	/**
	 * 窗口打开方式
	 * 先检查列表，不存在就创建
	 * 
	 * @param group
	 * @return
	 */

	public static GroupManageWindow openGroupmWindow(Group group) {
		GroupManageWindow gpmwin = gpmngmap.get(group.getId());
		// A closed window stays in the map until this replaces it with a new window under the same
		// id; an id seen for the first time creates and opens a window.
		if (gpmwin != null && !gpmwin.isClosed()) {
			gpmwin.setActive();
			return gpmwin;
		}
		gpmwin = new GroupManageWindow(group);
		gpmngmap.put(group.getId(), gpmwin);
		gpmwin.open();
		return gpmwin;
	}

	public static UserDetailedInfoWindow openUserinfoWindow(User user) {
		UserDetailedInfoWindow usinfmwin = userinfomap.get(user.getId());
		if (usinfmwin != null && !usinfmwin.isClosed()) {
			usinfmwin.setActive();
			return usinfmwin;
		}
		usinfmwin = new UserDetailedInfoWindow(user);
		userinfomap.put(user.getId(), usinfmwin);
		usinfmwin.open();
		return usinfmwin;
	}
}
