/*
 * Issues one HTTP request per connect call through a MINA connector with HttpClientCodec, then
 * waits for the session to close before returning the parsed response. Callers set headers and may
 * write a body into getRequestOutputStream before calling connect. connect sends the request line
 * and headers, followed by the buffered body. The inner listener stores the response that
 * HttpClientHandler hands over, and close deletes its cached body file and disposes the connector.
 */
package com.evletec.v8.im.net.http.client;

import com.evletec.v8.im.ClientConfig;
import com.evletec.v8.im.net.http.io.HttpOutputStream;
import com.evletec.v8.im.net.ssl.BogusSslContextFactory;
import com.evletec.v8.im.utils.Toolkit;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.ssl.SslFilter;
import org.apache.mina.http.api.HttpMethod;
import org.apache.mina.http.api.HttpVersion;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class HttpClient {

	/** IP地址. */
	private String host = "localhost";
	/** 端口. */
	private int port = 8080;
	private HttpMethod method;
	/**
	 * Preloaded by initHeaders. setHeader replaces any value with the same name, and connect
	 * always overwrites Content-Length.
	 */
	private Map<String, String> headers = new HashMap<String, String>();
	private String requestedPath = "";
	private String queryString="";
	private HttpOutputStream outputstream;
	private ByteArrayOutputStream byteoutputstream = new ByteArrayOutputStream();
	private NioSocketConnector connector;
	private HttpClientResponse response;
	public static String CLIENT_REQUEST = "ht.cl.rq";

	public HttpClient(String requestedPath, HttpMethod method, String queryString) {
		// 读取系统参数
		host = ClientConfig.getServerHost();
		port = ClientConfig.getHttpPort();
		this.method = method;
		if (requestedPath != null)
			this.requestedPath = requestedPath;
		// A null method falls back to GET; method.GET is a static field access, so it does not
		// dereference the null.
		if (method == null)
			this.method = method.GET;
		if (queryString != null)
			this.queryString = queryString;

		initHeaders();
	}

	private void initHeaders() {
		headers.put("Cache-Control", "max-age=0");
		headers.put("Connection", "keep-alive");
		headers.put("Host", host + ":" + port);
		headers.put("Upgrade-Insecure-Requests", "1");
		headers.put("User-Agent", "IM Client");
	}

	public void setHeader(String name, String value) {
		headers.put(name, value);
	}

	/**
	 * Called on a MINA I/O thread. response is read by connect only after its wait on the close
	 * future, and the handler calls onRecive before closing the session.
	 */
	private HttpReciveListener listener = new HttpReciveListener() {
		@Override
		public void onRecive(HttpClientResponse responses) {
			response = responses;
		}
		public void onError(String message) {
			
		}
	};

	public HttpClientResponse connect(boolean useSsl) throws Exception {
		connector = new NioSocketConnector();
		DefaultIoFilterChainBuilder chain = connector.getFilterChain();
		chain.addLast("codec", new HttpClientCodec());
		// 加入ssl过滤.
		if (useSsl) {
			// Added first so it sits nearest the socket and encrypts the bytes the HTTP codec
			// produces.
			SSLContext sslContext = BogusSslContextFactory.getInstance(false);
			SslFilter sslFilter = new SslFilter(sslContext);
			sslFilter.setUseClientMode(true);
			chain.addFirst("sslFilter", sslFilter);
		}
		connector.setHandler(new HttpClientHandler(listener));		
		ConnectFuture future = connector.connect(new InetSocketAddress(host, port));
		future.awaitUninterruptibly();
		IoSession session = future.getSession();
		
		// outputstream is only created here, so getOutputStream returns null before the first
		// connect.
		outputstream = new HttpOutputStream(session);
		byte[] rbyte = byteoutputstream.toByteArray();
		// For example, 12 buffered body bytes give "Content-Length: 12" and an empty buffer gives
		// "0".
		headers.put("Content-Length", rbyte.length+"");
		HttpClientRequest request = new HttpClientRequest(HttpVersion.HTTP_1_1, method, requestedPath, queryString, headers);
		session.setAttribute(CLIENT_REQUEST, request);
		
		// The head is written only when there is a body, a non-blank query string or the method is
		// GET. A POST with no body and a blank query writes nothing and waits for the server to
		// close the session.
		if(rbyte.length > 0 || ! Toolkit.Text.isBlank(queryString) || method == HttpMethod.GET) {
			session.write(request);
		}
		if (rbyte.length > 0) {
			session.write(IoBuffer.wrap(rbyte));
		}
		// Waits with no timeout until the session closes, either by the handler after the end of
		// content or by the peer. response stays null if no complete response arrived.
		session.getCloseFuture().awaitUninterruptibly();

		return response;
	}

	public OutputStream getOutputStream() {
		return outputstream;
	}
	
	public OutputStream getRequestOutputStream() {
		return byteoutputstream;
	}

	public HttpClientResponse getResponse() {
		return response;
	}

	public void close() {
		// no response arrives when the server closes the connection early
		if (response != null) {
			response.destruction();
		}
		connector.dispose();
	}
}
