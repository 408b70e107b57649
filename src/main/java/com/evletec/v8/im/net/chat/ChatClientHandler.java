/*
 * Bridges MINA session events to the UI Callback and runs a Heartbeat thread while a session is
 * open. sessionOpened notifies the callback and starts a new Heartbeat on that session, and
 * sessionClosed notifies it and stops the heartbeat. Any exception just closes the session, which
 * leads on to sessionClosed.
 */
package com.evletec.v8.im.net.chat;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;

public class ChatClientHandler extends IoHandlerAdapter {

	/**
	 * Static, so it is shared by all handler instances and holds the heartbeat of the most
	 * recently opened session.
	 */
	private static Heartbeat heartbeat = null;
	private final Callback callback;

	public interface Callback {

		void connected();

		void messageReceived(final String message);

		void disconnected();
	}

	public ChatClientHandler(Callback callback) {
		this.callback = callback;
	}

	@Override
	public void exceptionCaught(final IoSession session, final Throwable cause) throws Exception {
		session.closeNow();
	}

	@Override
	public void sessionOpened(final IoSession session) throws Exception {	
		//连接服务器成功事件引发.
		if (callback != null)
			callback.connected();
		// 心跳包
		heartbeat = new Heartbeat(session);
		heartbeat.setStarted(true);
		heartbeat.start();
	}

	@Override
	public void messageReceived(final IoSession session, final Object message) throws Exception {
		if (callback != null) {
			// The text-line codec set up in ChatClient delivers each line as a String, which is
			// why this cast holds for that chain.
			callback.messageReceived((String) message);
		}
	}

	@Override
	public void sessionClosed(final IoSession session) throws Exception {
		// 断开连接时引发.
		if (callback != null)
			callback.disconnected();
		if(heartbeat != null) {
			heartbeat.setStarted(false);
		}
	}
}
