/*
 * Sends an HTTP body over a MINA session, first sending the client request stored on the session
 * with its Content-Length set. write(byte[]) sends that request on every call, the three-argument
 * write sends it once per array and then raw chunks, and close ends the session at once.
 */
package com.evletec.v8.im.net.http.io;

import com.evletec.v8.im.net.http.client.HttpClient;
import com.evletec.v8.im.net.http.client.HttpClientRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;

public class HttpOutputStream extends ByteArrayOutputStream {

	private IoSession session;
	private boolean headsended = false;
	public HttpOutputStream(IoSession session) {
		this.session = session;
	}

	public void write(byte[] b)throws IOException {
		HttpClientRequest request = (HttpClientRequest) session.getAttribute(HttpClient.CLIENT_REQUEST);
		if(request!=null){
			request.setHeader("Content-Length", b.length+"");
			session.write(request);
		}
		session.write(IoBuffer.wrap(b));
	}
	
	@Override
	public synchronized void write(byte[] b, int off, int len) {
		if(!headsended){
			HttpClientRequest request = (HttpClientRequest) session.getAttribute(HttpClient.CLIENT_REQUEST);
			if(request!=null){
				request.setHeader("Content-Length", b.length+"");
				session.write(request);
			}
			headsended = true;
		}
		session.write(IoBuffer.wrap(b,off,len));
		// A chunk that reaches the array's end re-arms the head: writing 100 bytes as 0–40 then
		// 40–100 sends it once, before the first chunk.
		if((off+len)>=b.length){
			headsended = false;
		}
	}

	public void close() throws IOException {
		session.closeNow();
	}

}
