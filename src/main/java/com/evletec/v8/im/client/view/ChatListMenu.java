/*
 * Builds the pop-up menu for the chat list; each action works on the item currently selected in
 * the CList and looks up its id in UserManager's registry. Before each showing, the menu enables
 * the profile entry only when the id resolves to a user, and labels the pin entry to match the
 * item's pin state. Pin and remove changes are written through MSGDaTaLite, and the chat list is
 * then reloaded through SideWindow.
 */
package com.evletec.v8.im.client.view;

import com.evletec.v8.im.client.ChatWindowFactory;
import com.evletec.v8.im.client.ManageWindowFactory;
import com.evletec.v8.im.client.db.MSGDaTaLite;
import com.evletec.v8.im.client.ui.list.CList;
import com.evletec.v8.im.client.ui.list.CListItem;
import com.evletec.v8.im.client.user.User;
import com.evletec.v8.im.client.user.UserManager;
import com.evletec.v8.im.utils.SourceUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class ChatListMenu extends Menu {
	
	SideWindow sidewin;
	CList msgList;
	MenuItem lookres, settop;

	public ChatListMenu(SideWindow sidewin, CList msgList) {
		super(msgList.getShell(), SWT.POP_UP);
		this.sidewin = sidewin;
		this.msgList = msgList;
		
		initItem();
		
		this.addMenuListener(new MenuListener() {
			@Override
			public void menuShown(MenuEvent event) {
				CListItem item = msgList.getSelection();
				// A chat entry whose id is not in the registry has no profile to open, so that
				// entry is disabled for it.
				User user = UserManager.getUser(item.getId());
				if (user != null) {
					lookres.setEnabled(true);
				} else {
					lookres.setEnabled(false);
				}
				
				if (item.isTop()) {
					settop.setText("取消置顶");
				} else {
					settop.setText("设为置顶");
				}
			}

			@Override
			public void menuHidden(MenuEvent event) {
			}
		});
	}

	void initItem() {
		MenuItem open = new MenuItem(this, SWT.PUSH);
		open.setText("打开聊天窗");
		open.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				CListItem item = msgList.getSelection();
				sidewin.openChatlist(item.getId());
			}
		});
		
		new MenuItem(this, SWT.SEPARATOR);

		lookres = new MenuItem(this, SWT.PUSH);
		lookres.setText("查看资料");
		lookres.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				CListItem item = msgList.getSelection();
				ManageWindowFactory.openUserinfoWindow(UserManager.getUser(item.getId()));
			}
		});
		
		MenuItem history = new MenuItem(this, SWT.PUSH);
		history.setImage(SourceUtils.getImage("/image/chat/aio_quickbar_register.png"));
		history.setText("消息记录");
		history.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				CListItem item = msgList.getSelection();
				ChatWindowFactory.openChathistoryDialog(UserManager.getUser(item.getId()));
			}
		});
		
		new MenuItem(this, SWT.SEPARATOR);

		settop = new MenuItem(this, SWT.PUSH);
		settop.setText("设为置顶");
		settop.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// asyncExec runs the change after the menu event finishes, and the selection is
				// read again at that time.
				sidewin.getDisplay().asyncExec(new Runnable() {
					public void run() {
						CListItem item = msgList.getSelection();
						if (item.isTop()) {
							MSGDaTaLite.unsetTopChatInfo(item.getId());
						} else {
							MSGDaTaLite.setTopChatInfo(item.getId());
						}
						// Reloading makes the list show the new pin state.
						sidewin.loadChatList();
					}
				});
			}
		});

		MenuItem remove = new MenuItem(this, SWT.PUSH);
		remove.setText("从会话列表移除");
		remove.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				sidewin.getDisplay().asyncExec(new Runnable() {
					public void run() {
						CListItem item = msgList.getSelection();
						// The stored chat entry is deleted before the widget item, and the list is
						// then reloaded from storage.
						MSGDaTaLite.removeChatInfo(item.getId());
						msgList.removeItem(item);
						sidewin.loadChatList();
					}
				});
			}
		});
	}

	public void show() {
		this.setVisible(true);
	}

	/**
	 * Left empty so that SWT accepts this subclass of Menu; SWT's default check rejects subclasses
	 * of its widgets.
	 */
	@Override
	protected void checkSubclass() {
	}
}
