/*
 * Fetches one person's details from /getPersonInfo and returns the "data" object only when
 * "status" is "success". Otherwise, or on any failure, it returns null and logs the error message.
 */
package com.evletec.v8.im.net;

import com.evletec.v8.im.net.http.HttpUtils;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PersonAction {

	private static final Logger LOGGER = LoggerFactory.getLogger(PersonAction.class);

	public static JSONObject getPersonInfo(String psnid) {

		JSONObject obj = null;

		try {
			String restr = HttpUtils.excuteGet("/getPersonInfo?psnid=" + psnid);
			JSONObject rjson = new JSONObject(restr);
			if ("success".equals(rjson.getString("status"))) {
				obj = rjson.getJSONObject("data");
			}
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
		}

		return obj;
	}

}
