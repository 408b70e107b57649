package com.evletec.v8.im.net.http.client;

import java.util.Map;

import org.apache.mina.http.HttpRequestImpl;
import org.apache.mina.http.api.HttpMethod;
import org.apache.mina.http.api.HttpVersion;

/**
 * 客户端请求，由HttpClientCodec编码为HTTP请求行和请求头
 */
public class HttpClientRequest extends HttpRequestImpl {

	public HttpClientRequest(HttpVersion version, HttpMethod method, String requestedPath, String queryString,
			Map<String, String> headers) {
		super(version, method, requestedPath, queryString, headers);
	}

	public void setHeader(String name, String value) {
		getHeaders().put(name, value);
	}
}
