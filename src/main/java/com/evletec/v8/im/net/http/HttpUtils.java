/*
 * Sends single GET or POST requests to the configured server over HTTPS with HttpURLConnection and
 * returns the response body as a UTF-8 string. Both methods build the URL from the ClientConfig
 * host and HTTP port plus the given path. Both use the SSLContext from BogusSslContextFactory and
 * send the session cookie and timeouts from CookieManager. They return the empty string for any
 * non-200 status or any exception, which is only logged at debug level.
 */
package com.evletec.v8.im.net.http;

import com.evletec.v8.im.ClientConfig;
import com.evletec.v8.im.net.CookieManager;
import com.evletec.v8.im.net.ssl.BogusSslContextFactory;

import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpUtils {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(HttpUtils.class);

	public static String excuteGet(String urlpath) {
		String result = "";
		String url = "https://" + ClientConfig.getServerHost() + ":" + ClientConfig.getHttpPort() + urlpath;
		try {
			SSLContext sslContext = BogusSslContextFactory.getInstance(false);
			URL mURL = new URL(url);
			HttpURLConnection http = (HttpURLConnection) mURL.openConnection();
			((HttpsURLConnection) http).setSSLSocketFactory(sslContext.getSocketFactory());
			http.setConnectTimeout(CookieManager.NET_CONN_TIMEOUT);
			http.setReadTimeout(CookieManager.NET_READ_TIMEOUT);
			http.setRequestProperty("cookie", CookieManager.httpsessionid);
			http.addRequestProperty("Accept-Charset", "UTF-8;");
			http.addRequestProperty("User-Agent", "IM Client");
			http.setRequestMethod("GET");
			// getResponseCode sends the request and reads the status line. The later connect call
			// is ignored on an already open connection.
			int resCode = http.getResponseCode();
			http.connect();
			if (resCode == HttpURLConnection.HTTP_OK) {
				result = IOUtils.toString(http.getInputStream(), "UTF-8");
			}
		} catch (Exception e) {
			LOGGER.debug(e.getMessage());
		}
		return result;
	}

	public static String excutePost(String urlpath, String sendbody) {
		String result = "";
		String url = "https://" + ClientConfig.getServerHost() + ":" + ClientConfig.getHttpPort() + urlpath;
		try {
			SSLContext sslContext = BogusSslContextFactory.getInstance(false);
			URL mURL = new URL(url);
			HttpURLConnection http = (HttpURLConnection) mURL.openConnection();
			((HttpsURLConnection) http).setSSLSocketFactory(sslContext.getSocketFactory());
			http.setConnectTimeout(CookieManager.NET_CONN_TIMEOUT);
			http.setReadTimeout(CookieManager.NET_READ_TIMEOUT);
			http.setRequestProperty("cookie", CookieManager.httpsessionid);
			http.addRequestProperty("Accept-Charset", "UTF-8;");
			http.addRequestProperty("User-Agent", "IM Client");
			http.setRequestMethod("POST");
			http.setDoOutput(true);
			// Content-Length is the UTF-8 byte count, not the character count: "é" is one
			// character but two bytes.
			byte[] snd = sendbody.getBytes("UTF-8");//服务器按UTF-8读
			http.setRequestProperty("Content-Length", snd.length + "");
			// The body is written before getResponseCode, which completes the request and reads
			// the reply.
			http.getOutputStream().write(snd);
			int resCode = http.getResponseCode();
			http.connect();
			if (resCode == HttpURLConnection.HTTP_OK) {
				result = IOUtils.toString(http.getInputStream(), "UTF-8");
			}
		} catch (Exception e) {
			LOGGER.debug(e.getMessage());
		}
		return result;
	}
}
