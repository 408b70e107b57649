/*
 * Reports a message as received to /recivedMessage, sending its id and the isgp flag as "true" or
 * "false". Returns the JSON reply, or an empty object on failure.
 */
package com.evletec.v8.im.net;

import com.evletec.v8.im.net.http.HttpUtils;

import org.json.JSONObject;

public class RecivedAction {

	public static JSONObject feedback(String id, boolean isgp) {

		JSONObject json = new JSONObject();

		try {
			String restr = HttpUtils.excuteGet("/recivedMessage?id=" + id + "&isgp=" + isgp);
			json = new JSONObject(restr);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

}
