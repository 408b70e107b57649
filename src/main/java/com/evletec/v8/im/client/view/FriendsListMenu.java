/*
 * Builds the right-click menu for the friend tree, with actions to open a chat, view a profile and
 * view message history. Each time the menu appears, it enables these three actions only when the
 * first selected node is of type PSM. Every action works on the first selected tree node and
 * swallows any exception, such as the one an empty selection raises.
 */
package com.evletec.v8.im.client.view;

import com.evletec.v8.im.client.ChatWindowFactory;
import com.evletec.v8.im.client.ManageWindowFactory;
import com.evletec.v8.im.client.ui.tree.CTree;
import com.evletec.v8.im.client.ui.tree.TreeNode;
import com.evletec.v8.im.client.user.Personal;
import com.evletec.v8.im.client.user.UserManager;
import com.evletec.v8.im.em.NodeType;
import com.evletec.v8.im.utils.SourceUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * 好友列表弹出菜单功能类
 *
 */
public class FriendsListMenu extends Menu {
	
	private SideWindow sidewin;
	private CTree friendTree;
	
	private MenuItem openitem;
	private MenuItem lookres;
	private MenuItem history;
	
	public FriendsListMenu(SideWindow sidewin,CTree friendTree) {
		super(sidewin.getShell(),SWT.POP_UP );
		this.sidewin=sidewin;
		this.friendTree=friendTree;
		initItem();
		addMenuListener(new MenuListener() {
			@Override
			public void menuShown(MenuEvent e) {
				try{
					// With nothing selected, index 0 throws and the exception is swallowed, so the
					// items stay enabled or disabled as they were the last time.
					TreeNode item=(TreeNode) friendTree.getSelection()[0];
					if(item.getType()==NodeType.PSM){
						openitem.setEnabled(true);
						lookres.setEnabled(true);
						history.setEnabled(true);
					}else{
						openitem.setEnabled(false);
						lookres.setEnabled(false);
						history.setEnabled(false);
					}
				}catch(Exception e1){	
				}
			}
			@Override
			public void menuHidden(MenuEvent e){
			}
		});
	}
	
	void initItem(){
		openitem=new MenuItem(this,SWT.PUSH);
		openitem.setText("打开聊天窗");
		openitem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try{
					TreeNode item=(TreeNode) friendTree.getSelection()[0];
					// The whole node is passed to the side window, which opens the chat from it.
					sidewin.openFriendTree(item);
				}catch(Exception e1){	
				}
			}
		});
		
		new MenuItem(this, SWT.SEPARATOR);

		lookres = new MenuItem(this,SWT.PUSH);
		lookres.setText("查看资料");
		lookres.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try{
					TreeNode item=(TreeNode) friendTree.getSelection()[0];
					// The profile is looked up in UserManager by the node's id rather than taken
					// from the node itself.
					ManageWindowFactory.openUserinfoWindow(UserManager.getUser(item.getId()));
				}catch(Exception e1){	
				}
			}
		});
		
		history = new MenuItem(this,SWT.PUSH);
		history.setImage(SourceUtils.getImage("/image/chat/aio_quickbar_register.png"));
		history.setText("消息记录");
		history.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try{
					TreeNode item=(TreeNode) friendTree.getSelection()[0];
					Personal person=item.getUser();
					// History opens with the node's own Personal object.
					ChatWindowFactory.openChathistoryDialog(person);
				}catch(Exception e1){	
				}
			}
		});
	}
	
	/**
	 * This empty override lets the class subclass the SWT Menu, which SWT otherwise rejects.
	 */
	@Override
	protected void checkSubclass() {
	}
}
