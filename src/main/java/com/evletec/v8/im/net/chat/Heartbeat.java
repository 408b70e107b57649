/*
 * Thread that writes "HEARTBEAT" to its session every 5000 ms until setStarted(false). The flag is
 * checked once per cycle, so stopping can take up to one interval.
 */
package com.evletec.v8.im.net.chat;

import org.apache.mina.core.session.IoSession;

public class Heartbeat extends Thread {

	private IoSession session;
	private boolean started = true;
	private long hearttime = 5000L;

	public Heartbeat(IoSession session) {
		this.session = session;
	}

	@Override
	public void run() {
		try {
			while (started) {
				if (session != null ) {
					session.write("HEARTBEAT");
				}
				// An interrupt or other error while sleeping is ignored, and the loop goes on.
				try {
					Thread.sleep(hearttime);
				} catch (Exception e) {

				}
			}
		} catch (Exception e) { }
	}

	public boolean isStarted() {
		return started;
	}

	public void setStarted(boolean started) {
		this.started = started;
	}
}
