/*
 * Builds a menu of six presence items and wires each one to change the current user's state. Each
 * handler first stores the new OnlineState through UserManager and then calls back into the owning
 * SideWindow: online() for the five connected states and offline() for the last item. The two
 * constructors choose between a menu created here on a Decorations parent and one the caller
 * supplies. The second constructor sets isbig, which switches to the large icons, gives two items
 * different labels and leaves out the separator.
 */
package com.evletec.v8.im.client.view;

import com.evletec.v8.im.client.template.Presence;
import com.evletec.v8.im.client.user.UserManager;
import com.evletec.v8.im.em.OnlineState;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Decorations;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class PresenceMenu{
	
	/**
	 * The menu that initItem fills, either created by the first constructor or handed in by the
	 * second.
	 */
	Menu menu;
	
	SideWindow imwin;
	
	/**
	 * When true, items get the large icons and the alternative labels, and the separator before
	 * the offline item is left out.
	 */
	boolean isbig = false;
	
	public PresenceMenu(SideWindow imwin,Decorations parent,int style){
		menu = new Menu(parent,style);
		this.imwin = imwin;
		initItem();
	}
	
	public PresenceMenu(SideWindow imwin,Menu menu){
		this.menu = menu;
		this.imwin = imwin;
		// isbig has to be set before initItem runs, because every item reads it while it is being
		// created.
		isbig = true;
		initItem();
	}
	
	private void initItem(){
	     // 在线
		 MenuItem onlineItem = new MenuItem(menu,SWT.PUSH);
		 onlineItem.setText(isbig?"我在线上":"在线");
		 onlineItem.setToolTipText("表示希望好友看到您在线。\n声音：开启\n消息提醒框：开启");
		 onlineItem.setImage(isbig?Presence.ONLINE_BIG_IMG:Presence.ONLINE_IMG);
		 onlineItem.addSelectionListener(new SelectionAdapter(){
			 public void widgetSelected(SelectionEvent e) {
				 // The state is stored before online() is called, so the window callback runs with
				 // the new state already in place.
				 UserManager.setCurrentUserSate(OnlineState.ONLINE);
				 imwin.online();
		     }
		 });
		 
		 // 隐身
		 MenuItem invisibleItem = new MenuItem(menu,SWT.PUSH);
		 invisibleItem.setText("隐身");
		 invisibleItem.setToolTipText("表示希望好友看到您是离线的。\n声音：开启\n消息提醒框：开启");
		 invisibleItem.setImage(isbig?Presence.INVISIBLE_BIG_IMG:Presence.INVISIBLE_IMG);
		 invisibleItem.addSelectionListener(new SelectionAdapter(){
			 public void widgetSelected(SelectionEvent e) {
				 UserManager.setCurrentUserSate(OnlineState.INVISIBLE);
				 imwin.online();
			 }
		 });
		 
		 // 静音
		 MenuItem muteItem = new MenuItem(menu,SWT.PUSH);
		 muteItem.setText(isbig?"请勿打扰":"静音");
		 muteItem.setToolTipText("表示不想被打扰。\n声音：关闭\n消息提醒框：关闭");
		 muteItem.setImage(isbig?Presence.MUTE_BIG_IMG:Presence.MUTE_IMG);
		 muteItem.addSelectionListener(new SelectionAdapter(){
			 public void widgetSelected(SelectionEvent e) {
				 UserManager.setCurrentUserSate(OnlineState.MUTE);
				 imwin.online();
			 }
		 });
		 
		 // 忙碌
		 MenuItem busyItem = new MenuItem(menu,SWT.PUSH);
		 busyItem.setText("忙碌");
		 busyItem.setToolTipText("表示忙碌，不会及时处理消息。\n声音：开启\n消息提醒框：开启");
		 busyItem.setImage(isbig?Presence.BUSY_BIG_IMG:Presence.BUSY_IMG);
		 busyItem.addSelectionListener(new SelectionAdapter() {
		 	public void widgetSelected(SelectionEvent e) {
		 		UserManager.setCurrentUserSate(OnlineState.BUSY);
		 		imwin.online();
		 	}
		 });

		 // 离开
		 MenuItem awayItem = new MenuItem(menu,SWT.PUSH);
		 awayItem.setText("离开");
		 awayItem.setToolTipText("表示您不再跟前，有事离开。\n声音：开启\n消息提醒框：开启");
		 awayItem.setImage(isbig?Presence.AWAY_BIG_IMG:Presence.AWAY_IMG);
		 awayItem.addSelectionListener(new SelectionAdapter() {
		 	public void widgetSelected(SelectionEvent e) {
		 		UserManager.setCurrentUserSate(OnlineState.AWAY);
		 		imwin.online();
		 	}
		 });
		 
		 // 分割
		 if(!isbig)
			 new MenuItem(menu,SWT.SEPARATOR);
		 
		 // 离线
		 MenuItem offlineItem = new MenuItem(menu,SWT.PUSH);
		 offlineItem.setText("离线");
		 offlineItem.setToolTipText("断开与服务器连接。");
		 offlineItem.setImage(isbig?Presence.OFFLINE_BIG_IMG:Presence.OFFLINE_IMG);
		 offlineItem.addSelectionListener(new SelectionAdapter(){
			 public void widgetSelected(SelectionEvent e) {
				 UserManager.setCurrentUserSate(OnlineState.OFFLINE);
				 // Offline is the one item that calls offline() instead of online().
				 imwin.offline();
			 }
		 });
	}
	
	public void show(){
		// Pops up the menu as it was filled by the constructor.
		menu.setVisible(true);
	}
	
}
