/*
 * Fetches /loadOrgInfo as a JSON array; any failure is swallowed and yields null rather than an
 * empty array.
 */
package com.evletec.v8.im.net;

import com.evletec.v8.im.net.http.HttpUtils;

import org.json.JSONArray;

public class LoadOrgInfoAction {

	public static JSONArray load() {

		JSONArray json = null;

		try {
			String restr = HttpUtils.excuteGet("/loadOrgInfo");
			json = new JSONArray(restr);
		} catch (Exception e) {

		}

		return json;
	}
}
