/*
 * Builds the right-click menu for the group list, with actions to open a chat, view a profile,
 * view message history, manage the group and leave it. When the menu is shown, profile viewing is
 * enabled only if UserManager knows a user for the selected item's id. Management is enabled only
 * if the item's group data names the current user as creator. Leaving takes one of two paths: the
 * creator dissolves the group, and any other member removes themselves and then sends the group an
 * update message. On both paths the local lists change only after the server calls return true.
 */
package com.evletec.v8.im.client.view;

import com.evletec.v8.im.client.ChatWindowFactory;
import com.evletec.v8.im.client.IMClient;
import com.evletec.v8.im.client.ManageWindowFactory;
import com.evletec.v8.im.client.template.bean.Message;
import com.evletec.v8.im.client.ui.list.CList;
import com.evletec.v8.im.client.ui.list.CListItem;
import com.evletec.v8.im.client.user.Group;
import com.evletec.v8.im.client.user.User;
import com.evletec.v8.im.client.user.UserManager;
import com.evletec.v8.im.em.ContentType;
import com.evletec.v8.im.em.GroupActions;
import com.evletec.v8.im.utils.IDUtils;
import com.evletec.v8.im.utils.SourceUtils;

import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.json.JSONObject;

/**
 * 群组列表弹出菜单功能类
 * 
 *
 */
public class GroupListMenu extends Menu {
	
	SideWindow sidewin;
	CList groupList;
	MenuItem lookres;
	MenuItem managegp;
	
	public GroupListMenu(SideWindow sidewin,CList groupList) {
		super(sidewin.getShell(),SWT.POP_UP );
		this.sidewin=sidewin;
		this.groupList=groupList;
		initItem();
		
		addMenuListener(new MenuListener() {
			@Override
			public void menuShown(MenuEvent e) {
				// 根据选中项控制菜单项是否可用
				CListItem item = groupList.getSelection();
				
				// Profile viewing depends on whether a user is registered under the item id, not
				// on the group data.
				User user = UserManager.getUser(item.getId());
				if(user != null){
					lookres.setEnabled(true);
				}else{
					lookres.setEnabled(false);
				}
				
				Group group=(Group) item.getData("group");
				// The creator is compared with the current user's id; an item without group data
				// keeps management disabled.
				if(group != null && group.getCreator().equals(UserManager.getCurrentUser().getId())){
					managegp.setEnabled(true);
				}else{
					managegp.setEnabled(false);
				}
			}
			@Override
			public void menuHidden(MenuEvent e) {
			}
		});
	}
	
	void initItem(){
		MenuItem open=new MenuItem(this,SWT.PUSH);
		open.setText("打开聊天窗");
		open.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				CListItem item=groupList.getSelection();
				// Only the item id is passed to the side window to open the chat.
				sidewin.openChatlist(item.getId());
			}
		});
		
		new MenuItem(this,SWT.SEPARATOR );
		
		lookres = new MenuItem(this,SWT.PUSH);
		lookres.setText("查看资料");
		lookres.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				CListItem item=groupList.getSelection();
				ManageWindowFactory.openUserinfoWindow(UserManager.getUser(item.getId()));
			}
		});
		
		MenuItem history = new MenuItem(this,SWT.PUSH);
		history.setImage(SourceUtils.getImage("/image/chat/aio_quickbar_register.png"));
		history.setText("消息记录");
		history.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				CListItem item=groupList.getSelection();
				ChatWindowFactory.openChathistoryDialog(UserManager.getUser(item.getId()));
			}
		});
		
		new MenuItem(this,SWT.SEPARATOR );
		
		managegp=new MenuItem(this,SWT.PUSH);
		managegp.setText("管理群组");
		managegp.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try{
					CListItem item=groupList.getSelection();
					Group group=(Group) item.getData("group");
					ManageWindowFactory.openGroupmWindow(group);
				}catch(Exception e1){	
				}
			}
		});
		
		new MenuItem(this,SWT.SEPARATOR );
		
		MenuItem exitgp=new MenuItem(this,SWT.PUSH);
		exitgp.setText("退出群聊");
		exitgp.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try{
					CListItem item=groupList.getSelection();
					Group group=(Group) item.getData("group");
					// The creator takes the dissolve path and any other member takes the leave
					// path. Missing group data throws, and the exception is swallowed.
					if(UserManager.getCurrentUser().getId().equals(group.getCreator())){
						groupOwnerExit(group);
					}else{
						exitGroup(group);
					}
				}catch(Exception e1){	
				}
			}
		});
	}
	
	/**
	 * 群创建者退出
	 * @param group
	 */
	private void groupOwnerExit(Group group){
		if (IMClient.confirm(new StringBuilder("您是群组‘").append(group.getName()).append("’的创建者，您退出群组，群组将解散，确认这样做吗？").toString())){
			// Nothing changes unless the user confirms and onDissolutionGroup returns true. The
			// group is then removed from UserManager, the group list and the chat list.
			if(IMClient.onDissolutionGroup(group)){
				UserManager.removeGroup(group);
				sidewin.removeGrouplistItem(group);
				sidewin.removeChatListItem(group.getId());
			}
		}
	}
	

	/**
	 * 退出群组
	 * @param group
	 */
	private void exitGroup(Group group){
		if(IMClient.confirm(new StringBuilder("您确定退出群组‘").append(group.getName()).append("’吗？").toString())){
			try{
				// The group returned without the current user replaces the local reference before
				// the update is sent to the server.
				group=UserManager.removeGroupMember(group, UserManager.getCurrentUser().getId());
				if(IMClient.onUpdateGroup(group)){
					Message msg = new Message();
					msg.setId(IDUtils.getGUID());
					msg.setContentType(ContentType.GROUPAC.value());
					
					// The JSON content carries the UPDATE action and the group id, and the message
					// is addressed from the current user to the group.
					JSONObject acjs=new JSONObject();
					acjs.put("action", GroupActions.UPDATE.value());
					acjs.put("groupid", group.getId());
					msg.setContent(acjs.toString());
					
					msg.setFrom(UserManager.getCurrentUser().getId());
					msg.setTo(group.getId());
					msg.setSendTime(new Date().getTime());
					
					if(IMClient.onSendMessage(msg)){
						// Local removal happens only when both the group update and the message
						// send succeed. After that, the group's chat window is disposed if it is
						// still open.
						UserManager.removeGroup(group);
						sidewin.removeGrouplistItem(group);
						sidewin.removeChatListItem(group.getId());
						
						ChatWindow chatwin=ChatWindowFactory.getChatWindow(group.getId());
						if(chatwin!=null && !chatwin.isClosed()){
							chatwin.dispose();
						}
					}
				}
			}catch(Exception e1){
				e1.printStackTrace();
			} 
		}
	}

	/**
	 * This empty override permits subclassing the SWT Menu.
	 */
	@Override
	protected void checkSubclass() {
	}
}
