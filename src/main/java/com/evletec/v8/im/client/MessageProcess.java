/*
 * Dispatches each incoming Message by content type. NLOGIN, ALOGIN, the online-user list, group
 * actions and voice messages are handled and return before storage; state changes, private, group
 * and system messages update the main SideWindow or an open ChatWindow, may play a sound, and are
 * then saved with SQLLite.addMessage. onReceive returns false only when a chat message's sender or
 * group cannot be loaded; caught exceptions are printed and yield true. processRemote handles
 * remote-control commands according to whether RemoteManager reports an existing session.
 */
package com.evletec.v8.im.client;

import com.evletec.v8.im.client.db.MSGDaTaLite;
import com.evletec.v8.im.client.db.SQLLite;
import com.evletec.v8.im.client.remote.RemoteManager;
import com.evletec.v8.im.client.template.bean.Message;
import com.evletec.v8.im.client.user.Group;
import com.evletec.v8.im.client.user.Personal;
import com.evletec.v8.im.client.user.User;
import com.evletec.v8.im.client.user.UserManager;
import com.evletec.v8.im.client.view.ChatWindow;
import com.evletec.v8.im.client.view.SideWindow;
import com.evletec.v8.im.em.ContentType;
import com.evletec.v8.im.em.GroupActions;
import com.evletec.v8.im.em.OnlineState;
import com.evletec.v8.im.em.RemoteCommand;
import com.evletec.v8.im.utils.AudioUtils;

import org.json.JSONObject;

/**
 * 接收消息处理
 * 
 *
 */
public class MessageProcess {

	/**
	 * 接收消息
	 * 
	 * @param message
	 * @return
	 */
	public static boolean onReceive(final Message message) {
		try {
			// 主窗口
			final SideWindow mainwin = IMClient.getMainwin();
			// 当前用户
			final Personal myself = UserManager.getCurrentUser();
			final ContentType contentType = ContentType.get(message.getContentType());

			// 重新登录
			if (contentType == ContentType.NLOGIN) {
				IMClient.clientLogin();
				return true;
			}

			// 提示信息并停止客户端
			if (contentType == ContentType.ALOGIN) {
				IMClient.autoconn = false;
				IMClient.alert(message.getContent());
				IMClient.stop(true);
				return true;
			}
			
			// 在线用户列表
			if (contentType == ContentType.ONLINEUSERS) {
				UserManager.refreshUserSate(message.getContent(), mainwin);
				return true;
			}

			// Group action content is JSON with action and groupid keys; a parse failure is
			// printed and reported as handled, and the message is never stored.
			if (contentType == ContentType.GROUPAC) {//群操作
				try {
					JSONObject acjs = new JSONObject(message.getContent());
					GroupActions gpac = GroupActions.get(acjs.getString("action"));
					// Deletion or removal drops the stored chat info, the in-memory group and both
					// list items, and disposes an open chat window; an unknown group id does
					// nothing.
					if (gpac == GroupActions.DELETE || gpac == GroupActions.REMOVED) {
						Group group = (Group) UserManager.getUser(acjs
								.getString("groupid"));
						if (group != null) {
							MSGDaTaLite.removeChatInfo(group.getId());
							UserManager.removeGroup(group);
							mainwin.removeGrouplistItem(group);
							mainwin.removeChatListItem(group.getId());
							ChatWindow chatwin = ChatWindowFactory.getChatWindow(group.getId());
							if (chatwin != null && !chatwin.isClosed()) {
								chatwin.dispose();
								return true;
							}
						}
						return true;
					} else {
						// Any other action reloads the group, refreshes both lists and updates an
						// open chat window's user and member list; a group that fails to load is
						// ignored.
						Group group = IMClient.onLoadGroup(acjs.getString("groupid"));
						if (group != null) {
							UserManager.updateUser(group);
							mainwin.loadGroupList(false);
							mainwin.loadChatList();
							ChatWindow chatwin = ChatWindowFactory.getChatWindow(group.getId());
							if (chatwin != null && !chatwin.isClosed()) {
								chatwin.setUser(group);
								chatwin.refreshUserlist();
								return true;
							}
						}
						return true;
					}
				} catch (Exception e) {
					e.printStackTrace();
					return true;
				}
			}

			// 语音消息
			if (contentType == ContentType.VOICE) {
				// The voice sound plays before the sender lookup, so it also plays when the lookup
				// fails and false is returned.
				User user = null;
				AudioUtils.playAudio();
				ChatWindow chatwin = null;
				if (message.isPrivateChat()) {
					user = IMClient.onLoadPerson(message.getFrom());
					if (user == null)
						return false;
					chatwin = ChatWindowFactory.getChatWindow(
							user.getId());
				} else {
					Group group = IMClient.onLoadGroup(message.getTo());
					if (group == null)
						return false;
					chatwin = ChatWindowFactory.getChatWindow(
							group.getId());
					user = group;
				}
				// An open window shows the message at once; otherwise it is queued as unread and
				// the tray names the sender or the group.
				if (chatwin != null && !chatwin.isClosed()) {
					chatwin.onMessage(message);
					mainwin.messageNotification(message);
				} else {
					// 加入待读消息并托盘提示
					mainwin.addWaitMessage(message);
					mainwin.showTrayMessage(user);
				}
				return true;
			}

			if (contentType == ContentType.ONLINSTATE) {// 在线状态变化
				Personal person = (Personal) UserManager.getUser(message.getFrom());
				if (person != null) {
					String state = message.getContent();
					person.setState(state);
					if (person.getState() == OnlineState.ONLINE && myself.getState() != OnlineState.MUTE) 
						AudioUtils.playGlobal();
					mainwin.messageNotification(message);
				}
			} else {//正常消息
				// An unloadable sender returns false without storing; otherwise the sender is
				// marked online before the window lookup.
				if (message.isPrivateChat()) {//私聊
					Personal user = IMClient.onLoadPerson(message.getFrom());
					if (user == null)
						return false;
					user.setState(OnlineState.ONLINE);
					ChatWindow chatwin = ChatWindowFactory.getChatWindow(user.getId());
					// A shake opens the chat window if needed and brings it to the front; it plays
					// no message sound and is not queued as unread.
					if (contentType == ContentType.JITTER) {//窗口抖动
						if (chatwin == null || chatwin.isClosed())
							chatwin = ChatWindowFactory.openChatWindow(user);
						chatwin.onMessage(message);
						chatwin.setActive();//恢复活动
					}else if(contentType == ContentType.REMOTE){
					    // Remote-control messages are not shown or queued here, but still fall
					    // through to storage.
					    processRemote(message,user,chatwin);
					} else {
						// A withdrawal removes the original message, whose id is the content, from
						// the database and from an open view; it plays no sound but is still shown
						// and stored.
						if (contentType == ContentType.WITHDRAW) {
							String omsgid = message.getContent();
							SQLLite.removeMessage(omsgid);
							// Backslashes are escaped before quotes so the added backslashes are
							// not doubled; an id a'b becomes removeMessage('a\'b').
							if (chatwin != null && !chatwin.isClosed()) 
								chatwin.getMsgout().execute(new StringBuilder("removeMessage('").append(omsgid.replace("\\", "\\\\").replace("'", "\\'")).append("')").toString());
						} else {
							if (myself.getState() != OnlineState.MUTE)
								AudioUtils.playMessage();
						}
						if (chatwin != null && !chatwin.isClosed()) {
							chatwin.onMessage(message);
							mainwin.messageNotification(message);
						} else {
							// 加入待读消息并托盘提示
							mainwin.addWaitMessage(message);
							mainwin.showTrayMessage(user);
						}
					}
				} else if(message.isGroupChat()) {//群聊
					// Group messages carry the group id in the to field; the group is reloaded and
					// the group list redrawn on every message.
					Group group = IMClient.onLoadGroup(message.getTo());
					if (group == null)
						return false;
					UserManager.updateUser(group);
					mainwin.loadGroupList(false);
					ChatWindow chatwin = ChatWindowFactory.getChatWindow(group.getId());
					if (contentType == ContentType.WITHDRAW) {
						String omsgid = message.getContent();
						SQLLite.removeMessage(omsgid);
						if (chatwin != null && !chatwin.isClosed())
							chatwin.getMsgout().execute(new StringBuilder("removeMessage('").append(omsgid.replace("\\", "\\\\").replace("'", "\\'")).append("')").toString());
					} else {
						if (myself.getState() != OnlineState.MUTE)
							AudioUtils.playMessage();
					}
					if (chatwin != null && !chatwin.isClosed()) {
						chatwin.onMessage(message);
						mainwin.messageNotification(message);
					} else {
						// 加入待读消息并托盘提示
						mainwin.addWaitMessage(message);
						mainwin.showTrayMessage(group);
					}
				} else {//系统信息
					// Neither private nor group: always queued as unread with a tray notice,
					// playing the task sound for TASK and the system sound otherwise, unless
					// muted.
					if (myself.getState() != OnlineState.MUTE) {
						if(contentType == ContentType.TASK){
							AudioUtils.playTask();
						}else{
							AudioUtils.playSystem();
						}
					}
					mainwin.addWaitMessage(message);
					mainwin.showTrayMessage();
				}
			}
			// A storage failure is printed on its own and onReceive still returns true.
			try {
				SQLLite.addMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * 处理远程操作相关请求或响应
	 *
	 * @param message
	 * @param user
	 * @param chatwin
	 */
	public static void processRemote(Message message,Personal user, ChatWindow chatwin){
	    // While a session exists, request commands are refused and interrupt commands go to
	    // RemoteManager, and every command returns here without opening a window or playing a
	    // sound.
	    RemoteCommand rcommand = RemoteCommand.get(message.getContent());
	    if(RemoteManager.isConnected()){
	        //已经远程或被远程中，只处理以下命令
            if(rcommand == RemoteCommand.requestControl){
                RemoteManager.refuseControl(user.getId());
                //远程连接被拒绝
            }else if(rcommand == RemoteCommand.requaetRemote){
                RemoteManager.refuseRemote(user.getId());
                //中断控制
            }else if(rcommand == RemoteCommand.interruptControl){
                RemoteManager.reciveInterruptControl(user.getId());
                //中断远程
            }else if(rcommand == RemoteCommand.interruptRemote){
                RemoteManager.reciveInterruptRemote(user.getId());
            }
            return;
	    }else {
	        //中断控制
            if(rcommand == RemoteCommand.interruptControl){
                RemoteManager.reciveInterruptControl(user.getId());
                return;
                //中断远程
            }else if(rcommand == RemoteCommand.interruptRemote){
                RemoteManager.reciveInterruptRemote(user.getId());
                return;
                //远程连接被拒绝
            }else if(rcommand == RemoteCommand.refuseControl){
                RemoteManager.reciveRefuseControl(user.getId());
                return;
            }else if(rcommand == RemoteCommand.refuseRemote){
                RemoteManager.reciveRefuseRemote(user.getId());
                return;
            }
	    }
	    
	    if (chatwin == null || chatwin.isClosed()) {
            chatwin = ChatWindowFactory.openChatWindow(user);
        }
	    
	    //请求被控制
	    if(rcommand == RemoteCommand.requestControl){
	        chatwin.onReciveRequestControl();
	    //请求远程操作
	    }else if(rcommand == RemoteCommand.requaetRemote){
            chatwin.onReciveRequestRemote();
        //接受被控制
        }else if(rcommand == RemoteCommand.receptionControl){
            // Acceptance marks the session connected with this sender and returns before the
            // sound; the two request commands, and any command not listed, reach the message
            // sound.
            RemoteManager.setConnected(true);
            RemoteManager.setConnecteduser(user.getId());
            chatwin.receptionControl();
            return;
        //接受远程操作
        }else if(rcommand == RemoteCommand.acceptRemote){
            RemoteManager.setConnected(true);
            RemoteManager.setConnecteduser(user.getId());
            chatwin.acceptRemote();
            return;
        }
	    
        // 播放声音提醒
        if (UserManager.getCurrentUser().getState() != OnlineState.MUTE)
            AudioUtils.playMessage();
	}
}
