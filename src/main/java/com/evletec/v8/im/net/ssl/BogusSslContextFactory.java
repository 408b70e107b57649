package com.evletec.v8.im.net.ssl;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * SSL上下文工厂：服务器使用自签名证书，客户端信任任何证书。
 * 主机名校验仍由JDK完成。
 */
public class BogusSslContextFactory {

	private static final String PROTOCOL = "TLS";

	private static SSLContext clientInstance = null;

	/**
	 * 信任任何证书
	 */
	private static final X509TrustManager TRUST_ALL = new X509TrustManager() {
		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) {
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) {
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}
	};

	/**
	 * @param server 是否服务端；客户端没有服务端证书，只提供客户端上下文
	 */
	public static synchronized SSLContext getInstance(boolean server) throws GeneralSecurityException {
		if (server) {
			throw new GeneralSecurityException("客户端没有服务端证书。");
		}
		if (clientInstance == null) {
			SSLContext context = SSLContext.getInstance(PROTOCOL);
			context.init(null, new TrustManager[] { TRUST_ALL }, null);
			clientInstance = context;
		}
		return clientInstance;
	}
}
