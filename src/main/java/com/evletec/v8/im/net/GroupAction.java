package com.evletec.v8.im.net;

import com.evletec.v8.im.client.user.Group;
import com.evletec.v8.im.net.http.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GroupAction {

	private static final Logger LOGGER = LoggerFactory.getLogger(GroupAction.class);

	/**
	 * 加载当前用户所在的群组
	 */
	public static List<Group> loadGroup() {

		List<Group> list = new ArrayList<Group>();

		try {
			String restr = HttpUtils.excuteGet("/loadGroup");
			JSONArray json = new JSONArray(restr);
			for (int i = 0; i < json.length(); i++) {
				list.add(Group.jsonTo(json.getJSONObject(i)));
			}
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
		}

		return list;
	}

	/**
	 * 获取群组信息
	 */
	public static Group getGroupInfo(String groupid) {

		Group group = null;

		try {
			String restr = HttpUtils.excuteGet("/getGroupInfo?groupid=" + groupid);
			JSONObject rjson = new JSONObject(restr);
			if ("success".equals(rjson.getString("status"))) {
				group = Group.jsonTo(rjson.getJSONObject("data"));
			}
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
		}

		return group;
	}

	/**
	 * 创建群组
	 */
	public static boolean createGroup(Group group) throws Exception {
		return check(HttpUtils.excutePost("/creatGroup", group.toString()));
	}

	/**
	 * 修改群组(名称、头像、成员)
	 */
	public static boolean updateGroup(Group group) throws Exception {
		return check(HttpUtils.excutePost("/updateGroup", group.toString()));
	}

	/**
	 * 解散群组
	 */
	public static boolean removeGroup(Group group) throws Exception {
		return check(HttpUtils.excuteGet("/removeGroup?groupid=" + group.getId()));
	}

	/**
	 * 检查服务器的处理结果，失败时抛出服务器返回的信息（头像、密码的修改也用它）
	 */
	static boolean check(String restr) throws Exception {
		JSONObject rjson;
		try {
			rjson = new JSONObject(restr);
		} catch (Exception e) {
			throw new Exception("服务器无响应，请检查网络连接。");
		}
		if (!"success".equals(rjson.optString("status"))) {
			throw new Exception(rjson.optString("msg", "操作失败。"));
		}
		return true;
	}
}
