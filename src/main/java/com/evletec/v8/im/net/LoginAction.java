/*
 * Logs in over HTTPS and then loads the current user's profile. doLogin sends a POST with the
 * MD5Util result of the password in the query string, stores the session cookie from the reply in
 * CookieManager.httpsessionid, and parses a 200 body as JSON. Later requests, such as the one in
 * ImageUploadAction, send that cookie, so doLogin has to run first. getCurrentUser maps
 * /currentUser into a Personal marked ONLINE and keeps the raw JSON in
 * UserManager.currentPersonContext.
 */
package com.evletec.v8.im.net;

import com.evletec.v8.im.ClientConfig;
import com.evletec.v8.im.client.user.Personal;
import com.evletec.v8.im.client.user.UserManager;
import com.evletec.v8.im.em.OnlineState;
import com.evletec.v8.im.net.http.HttpUtils;
import com.evletec.v8.im.net.ssl.BogusSslContextFactory;
import com.evletec.v8.im.utils.MD5Util;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class LoginAction {

	/**
	 * 用户登录
	 */
	public static JSONObject doLogin(String username, String password) {

		JSONObject res = new JSONObject();

		// Only the MD5Util result, not the plain password, is placed in the URL.
		password = MD5Util.encode(password);

		// The time parameter is the current milliseconds, which makes each login URL different.
		String sUrl = "https://" + ClientConfig.getServerHost() + ":" + ClientConfig.getHttpPort()
				+ "/login?username=" + URLEncoder.encode(username, StandardCharsets.UTF_8) + "&password=" + password + "&captcha=no_captcha&language=zh_CN&time="
				+ System.currentTimeMillis();

		try {

			SSLContext sslContext = BogusSslContextFactory.getInstance(false);

			URL loginURL = new URL(sUrl);
			HttpsURLConnection http = (HttpsURLConnection) loginURL.openConnection();
			http.setSSLSocketFactory(sslContext.getSocketFactory());

			http.setConnectTimeout(CookieManager.NET_CONN_TIMEOUT);
			http.setReadTimeout(CookieManager.NET_READ_TIMEOUT);
			// Redirects are not followed, so the Set-Cookie header read below comes from this
			// reply itself.
			http.setInstanceFollowRedirects(false);
			http.addRequestProperty("User-Agent", "IM Client");

			http.setRequestMethod("POST");

			// getResponseCode sends the request and reads the status; the connect() after it does
			// nothing more.
			int resCode = http.getResponseCode();

			http.connect();

			String cookieval = http.getHeaderField("set-cookie");

			if (cookieval != null) {
				// Keeps only the name=value part, so "sid=abc; Path=/" becomes "sid=abc".
				CookieManager.httpsessionid = cookieval.split(";")[0];//不带属性时没有分号
			}

			// For any status other than 200 the empty JSONObject is returned, even though the
			// cookie may already have been stored.
			if (resCode == HttpURLConnection.HTTP_OK) {
				String result = IOUtils.toString(http.getInputStream(), "UTF-8");
				res = new JSONObject(result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return res;
	}

	public static Personal getCurrentUser() {

		// If any field is missing, the exception stops the filling and a partly filled Personal is
		// returned; currentPersonContext is set only when every field parses.
		Personal currentUser = new Personal();

		JSONObject json = new JSONObject();

		try {
			String restr = HttpUtils.excuteGet("/currentUser");

			json = new JSONObject(restr);

			currentUser.setId(json.getString("personID"));
			currentUser.setName(json.getString("personName"));
			currentUser.setHead(json.getString("head"));
			currentUser.setCode(json.getString("personCode"));
			currentUser.setAge(json.getString("age"));
			currentUser.setSex(json.getString("sex"));

			currentUser.setUserOrg(json.getString("currentPersonFullName"));

			currentUser.setState(OnlineState.ONLINE.toValue());

			UserManager.currentPersonContext = json;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return currentUser;
	}

}
