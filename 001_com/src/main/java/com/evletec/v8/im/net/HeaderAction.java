package com.evletec.v8.im.net;

import com.evletec.v8.im.net.http.HttpUtils;

import org.json.JSONObject;

public class HeaderAction {

	/**
	 * 修改当前用户的头像
	 * @param head 头像编号
	 */
	public static boolean updateHeader(String head) throws Exception {
		String restr = HttpUtils.excuteGet("/updateHeader?head=" + head);
		JSONObject rjson;
		try {
			rjson = new JSONObject(restr);
		} catch (Exception e) {
			throw new Exception("服务器无响应，请检查网络连接。");
		}
		if (!"success".equals(rjson.optString("status"))) {
			throw new Exception(rjson.optString("msg", "头像修改失败。"));
		}
		return true;
	}
}
