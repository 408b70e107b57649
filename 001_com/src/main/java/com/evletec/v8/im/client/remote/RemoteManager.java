package com.evletec.v8.im.client.remote;

import com.evletec.v8.im.client.user.User;
import com.evletec.v8.im.client.view.ChatWindow;

import org.eclipse.swt.widgets.Shell;

/**
 * 远程控制与远程协助
 */
public class RemoteManager {
	private static boolean connected = false;
	private static String connecteduser;

	public static boolean isConnected() {
		return connected;
	}

	public static void setConnected(boolean connected) {
		RemoteManager.connected = connected;
	}

	public static String getConnecteduser() {
		return connecteduser;
	}

	public static void setConnecteduser(String connecteduser) {
		RemoteManager.connecteduser = connecteduser;
	}

	public static boolean requesttoControl(Shell shell, User user, ChatWindow chatwin) {
		return false;
	}

	public static boolean requestRemoteAssistance(Shell shell, User user, ChatWindow chatwin) {
		return false;
	}

	public static boolean onReciveRequestControl(String userid, ChatWindow chatwin) {
		return false;
	}

	public static boolean onReciveRequestRemote(String userid, ChatWindow chatwin) {
		return false;
	}

	public static void receptionControl(String userid) {
	}

	public static void acceptRemote(String userid) {
	}

	public static void refuseControl(String userid) {
	}

	public static void refuseRemote(String userid) {
	}

	public static void interruptControl(String userid) {
	}

	public static void interruptRemote(String userid) {
	}

	public static void reciveRefuseControl(String userid) {
	}

	public static void reciveRefuseRemote(String userid) {
	}

	public static void reciveInterruptControl(String userid) {
	}

	public static void reciveInterruptRemote(String userid) {
	}

	public static void startController(String userid) throws Exception {
	}

	public static void startContrilled(String userid) throws Exception {
	}
}
