/*
 * Calls /logout and returns its JSON reply, or an empty object when the request or parsing fails.
 */
package com.evletec.v8.im.net;

import com.evletec.v8.im.net.http.HttpUtils;

import org.json.JSONObject;

public class LogoutAction {
	public static JSONObject doLogout() {

		JSONObject json = new JSONObject();

		try {

			String restr = HttpUtils.excuteGet("/logout");
			json = new JSONObject(restr);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}
}
