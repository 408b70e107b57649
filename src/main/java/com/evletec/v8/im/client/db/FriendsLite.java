/*
 * Caches the current user's friends list as Base64-encoded JSON text in friends.dll under that
 * user's db folder. getDataList either reads this cache when offline, or fetches a fresh list from
 * IMClient and overwrites the cache when online.
 */
package com.evletec.v8.im.client.db;

import com.evletec.v8.im.client.IMClient;
import com.evletec.v8.im.client.user.UserManager;
import com.evletec.v8.im.utils.SourceUtils;
import com.evletec.v8.im.utils.Toolkit;

import java.io.File;
import java.util.Base64;

import org.json.JSONArray;

public class FriendsLite {
	
	protected static String getFriendsdll() {
		String userid = UserManager.getCurrentUser().getId();
		String savepath = SourceUtils.getBasePath() + "/Data/Users/" + userid  + "/db";
		File dbf = new File(savepath);
		if(dbf.exists() == false) {
			dbf.mkdirs();
		}
		File file = new File(savepath + "/friends.dll");
		String res = Toolkit.File.transFileToStr(file, "UTF-8");
		// the friends file is stored Base64-encoded
		if(res != null) {
			try {
				res = new String(Base64.getDecoder().decode(res),"UTF-8");
			} catch (Exception e) {
			}
		}
		return res;
	}
	
	protected static void saveFriendsdll(String jsonstr) {
		String userid = UserManager.getCurrentUser().getId();
		String savepath = SourceUtils.getBasePath() + "/Data/Users/" + userid  + "/db";
		File dbf = new File(savepath);
		if(dbf.exists() == false) {
			dbf.mkdirs();
		}
		if(jsonstr != null) {
			try {
				jsonstr = new String(Base64.getEncoder().encode(jsonstr.getBytes("UTF-8")));
			} catch (Exception e) {
			}
		}
		File file = new File(savepath + "/friends.dll");
		Toolkit.File.writeFile(file, jsonstr, "UTF-8");
	}
	
	public static JSONArray getDataList(boolean online) {
		JSONArray json = new JSONArray();
		if(online == false) {
			try {
				// If parsing the cached text fails, the empty array created above is returned
				// instead.
				json = new JSONArray(getFriendsdll());
			} catch (Exception e) {
			}
		}else {
			// The online result may be null; it is returned as it is, and only a non-null list
			// replaces the cache.
			json = IMClient.loadFriendsList();
			if(json != null) {
				saveFriendsdll(json.toString());
			}
		}
		return json;
	}
}
