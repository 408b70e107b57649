/*
 * Keeps one chat window per user id and one chat-history dialog per user id in static maps, and
 * the open methods build or reuse these windows. Opening a chat reuses a live window, replaces a
 * closed one and refuses the current user; opening history always builds a fresh dialog after
 * closing any open one.
 */
package com.evletec.v8.im.client;

import com.evletec.v8.im.client.ui.tree.TreeNode;
import com.evletec.v8.im.client.user.User;
import com.evletec.v8.im.client.user.UserManager;
import com.evletec.v8.im.client.view.ChatWindow;
import com.evletec.v8.im.client.view.ChathistoryDialog;

import java.util.HashMap;
import java.util.Map;

public class ChatWindowFactory {
    private static Map<String, ChathistoryDialog> histdlgmap = new HashMap<>();
    private static Map<String, ChatWindow> chatwin = new HashMap<>();

    public static void clearAll() {
        // Drops the references only; the windows themselves are not closed here and the history
        // map is left unchanged.
        chatwin = new HashMap<>();
    }

    public static ChatWindow openChatWindow(User user) {

        // Chatting with yourself is refused with null, so callers must handle a null window.
        if (UserManager.getCurrentUser().getId().equals(user.getId())) return null;
        if (chatwin == null || !chatwin.containsKey(user.getId())) {
            ChatWindow nwwin = new ChatWindow(user);
            nwwin.open();
            chatwin.put(user.getId(), nwwin);
            return nwwin;
        } else {
            ChatWindow tmw = chatwin.get(user.getId());
            // A closed window stays in the map until the next open for that user replaces it here.
            if (tmw.isClosed()) {
                chatwin.remove(user.getId());
                ChatWindow nwwin = new ChatWindow(user);
                nwwin.open();
                chatwin.put(user.getId(), nwwin);
                return nwwin;
            } else {
                return tmw;
            }
        }
    }

    public static ChatWindow openChatWindow(TreeNode item) {
        User user = item.getUser();
        return openChatWindow(user);
    }

    public static ChatWindow getChatWindow(String id){
        return chatwin.get(id);
    }

    public static ChathistoryDialog openChathistoryDialog(User user){
        ChathistoryDialog chathist = histdlgmap.get(user.getId());
        if ((chathist != null) && (!chathist.isClosed())) {
            chathist.close();
        }
        chathist = new ChathistoryDialog(IMClient.getMainShell(), user);
        histdlgmap.put(user.getId(), chathist);
        chathist.open();
        return chathist;
    }
}
