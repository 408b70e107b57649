/*
 * Loads system parameters from /initSysParam as a JSON object; on any failure it prints the stack
 * trace and returns an empty object.
 */
package com.evletec.v8.im.net;

import com.evletec.v8.im.net.http.HttpUtils;

import org.json.JSONObject;

public class LoadSystemParamAction {

	public static JSONObject load() {

		JSONObject json = new JSONObject();

		try {
			String restr = HttpUtils.excuteGet("/initSysParam");
			json = new JSONObject(restr);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

}
