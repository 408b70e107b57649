/*
 * Builds the pop-up menu for the member table of a group chat window. Each table row's data holds
 * the Personal it shows, and every action uses the first selected row. The constructor decides
 * once whether the signed-in user created the group, and the remove-member entry is built only in
 * that case. Removing a member goes through UserManager.removeGroupPerson and then refreshes the
 * chat window's member list.
 */
package com.evletec.v8.im.client.view;

import com.evletec.v8.im.client.ChatWindowFactory;
import com.evletec.v8.im.client.IMClient;
import com.evletec.v8.im.client.ManageWindowFactory;
import com.evletec.v8.im.client.user.Group;
import com.evletec.v8.im.client.user.Personal;
import com.evletec.v8.im.client.user.UserManager;
import com.evletec.v8.im.utils.SourceUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class ChatUserlistMenu extends Menu {
	
	ChatWindow chatwin;
	Table userlist;
	Group group;
	boolean isgrouper;
	MenuItem openitem, lookres, removeitem;

	public ChatUserlistMenu(Table userlist, ChatWindow chatwin, Group group) {
		super(userlist.getShell(), SWT.POP_UP);
		this.userlist = userlist;
		this.chatwin = chatwin;
		this.group = group;
		// Computed once at construction, so the menu keeps this choice for its whole life.
		isgrouper = UserManager.getCurrentUser().getId().equals(group.getCreator());
		
		initItem();
	}

	void initItem() {
		openitem = new MenuItem(this, SWT.PUSH);
		openitem.setText("打开私聊");
		openitem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					// With no row selected, index 0 throws, and the catch turns that into no
					// action.
					TableItem uitem = userlist.getSelection()[0];
					Personal person = (Personal) uitem.getData();
					// Opening a private chat with oneself is skipped.
					if (!person.getId().equals(UserManager.getCurrentUser().getId())) {
						ChatWindow chatwin = ChatWindowFactory.openChatWindow(person);
						if (chatwin != null) {
							chatwin.setActive();
						}
					}
				} catch (Exception e1) {}
			}
		});
		
		new MenuItem(this, SWT.SEPARATOR);

		lookres = new MenuItem(this, SWT.PUSH);
		lookres.setText("查看资料");
		lookres.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					TableItem uitem = userlist.getSelection()[0];
					Personal person = (Personal) uitem.getData();
					ManageWindowFactory.openUserinfoWindow(person);
				} catch (Exception e1) {}
			}
		});
		
		MenuItem history = new MenuItem(this, SWT.PUSH);
		history.setImage(SourceUtils.getImage("/image/chat/aio_quickbar_register.png"));
		history.setText("消息记录");
		history.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					TableItem uitem = userlist.getSelection()[0];
					Personal person = (Personal) uitem.getData();
					ChatWindowFactory.openChathistoryDialog(person);
				} catch (Exception e1) {}
			}
		});
		
		// 仅群组创建人可删除成员
		if (isgrouper) {
			new MenuItem(this, SWT.SEPARATOR);
	
			removeitem = new MenuItem(this, SWT.PUSH);
			removeitem.setText("删除成员");
			removeitem.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					final TableItem uitem = userlist.getSelection()[0];
					final Personal person = (Personal) uitem.getData();
					// Nothing changes unless the user confirms. removeGroupPerson sends the
					// removal notice and the server update before it changes stored data.
					if (IMClient.confirm("您将会把‘"+person.getName()+"’从群组聊天中删除，您确定这样做吗?")) {
						try {
							UserManager.removeGroupPerson(group, person);
							// removeGroupPerson reports no result, so the member list is refreshed
							// whether or not the removal went through.
							if (chatwin != null) {
								chatwin.refreshUserlist();
							}
						} catch (Exception e1) {
						}
					}
				}
			});
		}
	}

	@Override
	protected void checkSubclass() {
	}
}
