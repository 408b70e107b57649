/*
 * Collects one HTTP response from the codec's messages and hands it to the listener. The response
 * head is stored as a session attribute, and later IoBuffer chunks are appended to that response's
 * cache file. On HttpEndOfContent the listener gets the response once, and the session closes
 * after flushing. A message that arrives with no stored head reports an error and closes at once,
 * and sessionClosed reports an error if the listener was never called.
 */
package com.evletec.v8.im.net.http.client;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.http.api.HttpEndOfContent;

public class HttpClientHandler extends IoHandlerAdapter{
	
	HttpReciveListener listener;
	
	private static final String RESPONSE_ATT = "http.HttpServletResponse";
	
	public HttpClientHandler(HttpReciveListener listener) {
		this.listener=listener;
	}

	@Override
    public void exceptionCaught( IoSession session, Throwable cause )
        throws Exception
    {
        session.closeNow();
    }

    @Override
    public void messageReceived( IoSession session, Object message )
        throws Exception
    {
    	if (message instanceof HttpClientResponse ) {
            HttpClientResponse response = (HttpClientResponse) message;
            session.setAttribute( RESPONSE_ATT, response );
    	} else if (message instanceof IoBuffer ) {
    		IoBuffer msg = (IoBuffer)message;
            HttpClientResponse response = (HttpClientResponse) session.getAttribute( RESPONSE_ATT );
            if ( response != null) {
            	response.setMessage(msg);
            } 
    	}
    	// This check runs for every message type, including a head just stored, so only
    	// HttpEndOfContent finishes the exchange.
    	HttpClientResponse response = (HttpClientResponse) session.getAttribute( RESPONSE_ATT );
    	if (response != null) {
    		if ( message instanceof HttpEndOfContent ) {
    			if(listener != null) {
    				listener.onRecive(response);
    				// Clearing listener makes onRecive fire at most once and keeps sessionClosed
    				// from also reporting an error.
    				listener = null;
    			}
                session.closeOnFlush();
    		}
    	}else {
    		if(listener != null) {
    			listener.onError("返回异常。");
    		}
    		session.closeNow();
    	}
    }

	@Override
    public void sessionClosed(IoSession session) throws Exception {
		session.removeAttribute(RESPONSE_ATT);
		if(listener != null) {
			listener.onError("连接已关闭。");
		}
    }	
}
