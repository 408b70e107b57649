/*
 * Callback for one HTTP exchange: onRecive receives the finished response, and onError receives
 * text describing a failure.
 */
package com.evletec.v8.im.net.http.client;

public interface HttpReciveListener {
	
	public void onRecive(HttpClientResponse response);
	public void onError(String message);

}
