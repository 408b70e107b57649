/*
 * Fetches a user's group messages from /loadGroupMessage, sending the search text URL-encoded as
 * UTF-8, and maps the JSON array reply into Message beans. getMessageList calls load and converts
 * each element. Both methods print exceptions and return whatever they have built, so a failed
 * request gives an empty array or an empty list.
 */
package com.evletec.v8.im.net;

import com.evletec.v8.im.client.template.bean.Message;
import com.evletec.v8.im.net.http.HttpUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadGroupMessageAction {

	public static JSONArray load(String userid, String text) {

		JSONArray json = new JSONArray();
		
		try {
			
			try {
				// If encoding fails, the raw text is sent unchanged.
				text = URLEncoder.encode(text, "UTF-8");
			} catch (Exception e) {}

			String restr = HttpUtils.excuteGet("/loadGroupMessage?userid=" + userid + "&text=" + text);

			json = new JSONArray(restr);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

	public static List<Message> getMessageList(String userid, String text) {

		JSONArray json = load(userid, text);

		List<Message> list = new ArrayList<Message>();

		try {

			// A missing or mistyped field in any element throws and ends the loop, so the list
			// keeps only the messages that came before that element.
			for (int i = 0; i < json.length(); i++) {
				JSONObject obj = json.getJSONObject(i);
				
				Message msg = new Message();
				
				msg.setId(obj.getString("id"));
				msg.setSendTime(obj.getLong("sendTime"));
				msg.setContentType(obj.getString("contentType"));
				msg.setContent(obj.getString("content"));
				msg.setFrom(obj.getString("from"));
				msg.setTo(obj.getString("to"));
				msg.setGroup(obj.getBoolean("group"));
				
				list.add(msg);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}
}
