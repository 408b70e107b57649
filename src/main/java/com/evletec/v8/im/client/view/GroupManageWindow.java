/*
 * Builds a group management window in SWT: a left column with the group's round head image, its
 * name and a send-message button, and a right pane with action labels above a member table. The
 * add-member, remove-label, icon and name edits each change the Group first, then call
 * IMClient.onUpdateGroup, and only when that returns true store it with UserManager.updateUser and
 * refresh this window and the main window's group and chat lists. The table is rebuilt by
 * loadListData with the creator first, and each row carries its Personal as item data, which the
 * remove label, the selection listener and the popup menu read back from the first selected row.
 */
package com.evletec.v8.im.client.view;

import com.evletec.v8.im.client.ChatWindowFactory;
import com.evletec.v8.im.client.IMClient;
import com.evletec.v8.im.client.head.HeadData;
import com.evletec.v8.im.client.ui.CircularImage;
import com.evletec.v8.im.client.ui.CustomButton;
import com.evletec.v8.im.client.ui.Window;
import com.evletec.v8.im.client.user.Group;
import com.evletec.v8.im.client.user.Personal;
import com.evletec.v8.im.client.user.UserManager;

import java.util.Collection;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * <p>
 * 群组管理窗口，编辑群组信息
 * </p>
 * 
 */
public class GroupManageWindow extends Window {
	
	/**
	 * Hand cursor shared by all four action labels; it comes from the display's system cursors, so
	 * this window must not dispose it.
	 */
	private Cursor CURSOR_HAND = getDisplay().getSystemCursor(SWT.CURSOR_HAND);
	
	/**
	 * Group being edited; handlers change this object in place before asking the server to accept
	 * it.
	 */
	private Group group;
	private CircularImage header;
	private Label gptitle;
	/**
	 * Member table filled by loadListData; each item's data holds the Personal that the handlers
	 * cast back.
	 */
	private Table memlist;

	/**
	 * Only stores the group; createDialogArea reads this field, so it must be set before the
	 * dialog area is built.
	 */
	public GroupManageWindow(Group group) {
		super("群组管理", 800, 660, SWT.MIN);
		this.group = group;
	}

	/**
	 * Splits the area with a horizontal SashForm into the profile column and the member pane,
	 * fills the table, then sets weights 2 and 7, so the left column gets 2/9 of the width, about
	 * 178 of 800 pixels before trims.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite main = new Composite(parent,SWT.NONE);
		GridLayout mainlayout = new GridLayout();
		mainlayout.marginWidth = 0;
		mainlayout.marginHeight = 0;
		main.setLayout(mainlayout);
		SashForm composite = new SashForm(main,SWT.HORIZONTAL);
		composite.setBackground(new Color(getDisplay(),242,242,242));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite.setLayout(new FillLayout());
		Composite mainsite = new Composite(composite,SWT.NONE);
		GridLayout mainslayout = new GridLayout();
		mainslayout.marginWidth = 4;
		mainslayout.marginHeight = 0;
		mainslayout.horizontalSpacing = 0;
		mainslayout.verticalSpacing = 0;
		mainsite.setLayout(mainslayout);
		//左部分
		GridData ltlayda = new GridData(GridData.FILL_HORIZONTAL);
		ltlayda.heightHint = 230;
		// Empty labels above and below the head block take the spare height, so the block stays
		// vertically centred.
		new Label(mainsite,SWT.NONE).setLayoutData(new GridData(GridData.FILL_BOTH));
		Composite hnsite = new Composite(mainsite,SWT.NONE);
		hnsite.setLayoutData(ltlayda);
		hnsite.setLayout(new GridLayout());
		header = new CircularImage(hnsite,150);
		header.setImage(group.getHeadImage(-1));
		header.setLayoutData(new GridData(GridData.FILL_BOTH));
		// One GridData is shared by the title label and the button, giving both full width and a
		// 30-pixel height hint.
		GridData sdtxnbt = new GridData(GridData.FILL_HORIZONTAL);
		sdtxnbt.heightHint = 30;
		gptitle = new Label(hnsite,SWT.CENTER|SWT.WRAP);
		gptitle.setText(group.getName());
		gptitle.setLayoutData(sdtxnbt);
		CustomButton sendgpmsg = new CustomButton(hnsite,SWT.CENTER);
		sendgpmsg.setBackground(new Color(getDisplay(),231,228,224));
		sendgpmsg.setText("发消息");
		sendgpmsg.setLayoutData(sdtxnbt);
		sendgpmsg.addSelectionListener(new SelectionAdapter(){


			@Override
			public void widgetSelected(SelectionEvent e) {
				// Opens this group's chat in the main window's chat list, keyed by the group id.
				IMClient.getMainwin().openChatlist(group.getId());
			}
			
		});
		new Label(mainsite,SWT.NONE).setLayoutData(new GridData(GridData.FILL_BOTH));
		
		//右部
		Composite rightmbsite = new Composite(composite,SWT.NONE);
		rightmbsite.setBackground(new Color(getDisplay(),249,250,250));
		GridLayout rightlay = new GridLayout();
		rightlay.marginWidth = 2;
		rightlay.marginHeight = 2;
		
		rightmbsite.setLayout(rightlay);
		Composite toplinesite = new Composite(rightmbsite,SWT.NONE);
		GridData toplinelay = new GridData(GridData.FILL_HORIZONTAL);
		toplinelay.heightHint = 40;
		toplinesite.setLayoutData(toplinelay);
		// Five cells: add, remove, a stretching filler, icon and name, so two labels sit left and
		// two sit right.
		toplinesite.setLayout(new GridLayout(5,false));
		GridData tpbtnlay = new GridData();
		tpbtnlay.widthHint = 90;
		Label addlb = new Label(toplinesite,SWT.CENTER);
		addlb.setLayoutData(tpbtnlay);
		addlb.setForeground(new Color(getDisplay(),new RGB(68,182,229)));
		addlb.setCursor(CURSOR_HAND);
		addlb.setText("添加成员");
		// Reacts only to mouse-up of button 1, so other buttons on the label do nothing; the other
		// labels follow the same rule.
		addlb.addListener(SWT.MouseUp, new Listener() {

			@Override
			public void handleEvent(Event event) {
				if(event.button == 1){
					selectPerson();
				}
			}
			
		});
		// Final so the table's selection listener can disable it when the creator's row is
		// selected.
		final Label dellb = new Label(toplinesite,SWT.CENTER);
		dellb.setLayoutData(tpbtnlay);
		dellb.setForeground(new Color(getDisplay(),new RGB(68,182,229)));
		dellb.setCursor(CURSOR_HAND);
		dellb.setText("移除成员");
		dellb.addListener(SWT.MouseUp, new Listener() {

			@Override
			public void handleEvent(Event event) {
				if(event.button == 1){
					// The table lacks SWT.MULTI, so at most one row is selected and index 0 is
					// that row.
					if(memlist.getSelectionCount()>0){
						TableItem item = memlist.getSelection()[0];
						Personal person = (Personal)item.getData();
						if(IMClient.confirm("您将会把‘"+person.getName()+"’从群组聊天中删除，您确定这样做吗?")){
							try{
								// The member leaves the in-memory list first; saving and every
								// refresh wait for onUpdateGroup to return true.
								group.getMemberList().remove(person);
								if(IMClient.onUpdateGroup(group)){//服务器更新成功后才保存，同其他修改
									UserManager.updateUser(group);
									loadListData();
									IMClient.getMainwin().loadGroupList(false);
									IMClient.getMainwin().loadChatList();
								}
							}catch(Exception er){
								er.printStackTrace();
							}
						}
					}else{
						IMClient.alert("请先选择需要移除的成员!");
					}
				}
			}
			
		});
		// Filler cell that takes the spare width, pushing the icon and name labels to the right
		// edge.
		new Label(toplinesite,SWT.NONE).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Label edithlb = new Label(toplinesite,SWT.CENTER);
		edithlb.setLayoutData(tpbtnlay);
		edithlb.setForeground(new Color(getDisplay(),new RGB(68,182,229)));
		edithlb.setCursor(CURSOR_HAND);
		edithlb.setText("修改群图标");
		edithlb.addListener(SWT.MouseUp, new Listener() {

			@Override
			public void handleEvent(Event event) {
				if(event.button == 1){
					changeGroupImg();
				}
			}
			
		});
		Label editnmlb = new Label(toplinesite,SWT.CENTER);
		editnmlb.setLayoutData(tpbtnlay);
		editnmlb.setForeground(new Color(getDisplay(),new RGB(68,182,229)));
		editnmlb.setCursor(CURSOR_HAND);
		editnmlb.setText("修改群名称");
		editnmlb.addListener(SWT.MouseUp, new Listener() {

			@Override
			public void handleEvent(Event event) {
				if(event.button == 1){
					chanegGroupName();
				}
			}
			
		});
		memlist = new Table(rightmbsite,SWT.BORDER|SWT.FULL_SELECTION);
		memlist.setLayoutData(new GridData(GridData.FILL_BOTH));
		memlist.setHeaderVisible(true);
		memlist.setLinesVisible(true);
		
		TableColumn tcolumn = new TableColumn(memlist, SWT.NONE);
		tcolumn.setWidth(160);
		tcolumn.setText("成员姓名");		
		
		TableColumn tcolumn1 = new TableColumn(memlist, SWT.NONE);
		tcolumn1.setWidth(160);
		tcolumn1.setText("成员编号");		
		
		TableColumn tcolumn2 = new TableColumn(memlist, SWT.CENTER);
		tcolumn2.setWidth(100);
		tcolumn2.setText("成员性别");		

		TableColumn tcolumn3 = new TableColumn(memlist, SWT.CENTER);
		tcolumn3.setWidth(100);
		tcolumn3.setText("成员年龄");	
		// Fills the rows before the selection listener and popup menu are attached.
		loadListData();
		// Disables the remove label while the creator's row is selected; any exception, such as an
		// empty selection, is swallowed and leaves the label as it was.
		memlist.addSelectionListener(new SelectionAdapter(){


			@Override
			public void widgetSelected(SelectionEvent e) {
				try{
					TableItem item = memlist.getSelection()[0];
					Personal person = (Personal)item.getData();
					if(person.getId().equals(group.getCreator())){
						dellb.setEnabled(false);
					}else{
						dellb.setEnabled(true);
					}
				}catch(Exception er){}
				
			}

		});
		memlist.setMenu(new UserlistMenu());
		composite.setWeights(new int[]{2,7});
		return main;
	}
	
	
	/**
	 * Clears the table and rebuilds it: the creator, looked up with UserManager.getUser and cast
	 * to Personal, goes first with a suffix, then each member whose id differs from the creator's,
	 * so the creator shows once. For example, creator A and members [A, B, C] give rows A(群主), B,
	 * C.
	 */
	private void loadListData(){
		memlist.removeAll();
		Personal gper = (Personal)UserManager.getUser(group.getCreator());
		TableItem mitem = new TableItem(memlist, SWT.NONE);
		mitem.setImage(gper.getHeadImage(16));
		// Four texts fill the name, code, sex and age columns in that order.
		mitem.setText(new String[]{gper.getName()+"(群主)",gper.getCode(),gper.getSex(),gper.getAge()});
		mitem.setData(gper);
		List<Personal> mlist = group.getMemberList();
		for (int i = 0; i < mlist.size(); i++) {
			Personal person = mlist.get(i);
			if(group == null||!group.getCreator().equals(person.getId())){
				TableItem item = new TableItem(memlist, SWT.NONE);
				item.setImage(person.getHeadImage(16));
				item.setText(new String[]{person.getName(),person.getCode(),person.getSex(),person.getAge()});
				item.setData(person);
			}
		}
	}
	/**
	 * 选择成员
	 */
	private void selectPerson(){
		// Acts only when the picker returns SWT.OK with at least one person;
		// UserManager.addGroupPerson yields the group that is sent, and only a true reply saves it
		// and refreshes the lists.
		SelectPersonDialog seldialog = new SelectPersonDialog(getShell());
		int re = seldialog.open();
		if(re == SWT.OK){
			Collection<Personal> selpsm = seldialog.getSelectedList();
			if(selpsm.size()>0){
				Group ngroup = UserManager.addGroupPerson(group, selpsm);
				if(IMClient.onUpdateGroup(ngroup)){
					UserManager.updateUser(ngroup);
					loadListData();
					IMClient.getMainwin().loadGroupList(false);
					IMClient.getMainwin().loadChatList();
				}
			}
		}
	}
	
	/**
	 * Opens the head picker in group mode; null means no choice. The chosen key replaces the head,
	 * and after a true reply the header is redrawn from getHeadImage(70).
	 */
	private void changeGroupImg(){
		HeadSelectDialog headseldialog = new HeadSelectDialog(getShell(),true);
		HeadData headdata = headseldialog.openDialog();
		if(headdata!=null){
			group.setHead(headdata.getKey());
			if(IMClient.onUpdateGroup(group)){
				UserManager.updateUser(group);
				Image headimg = group.getHeadImage(70);
				header.setImage(headimg);
				IMClient.getMainwin().loadGroupList(false);
				IMClient.getMainwin().loadChatList();
			}
		}
	}
	
	/**
	 * Prefills the input with the current title; a null or empty value leaves the name unchanged.
	 */
	private void chanegGroupName(){
		InputDialog inputdig = new InputDialog(this.getShell(),"群组名称修改","请输入新的群组标题",gptitle.getText());
		if(inputdig.open() == SWT.OK){
			String nwname = inputdig.getValue();
			if(nwname!=null&&!"".equals(nwname)){
				group.setName(nwname);
				if(IMClient.onUpdateGroup(group)){
					UserManager.updateUser(group);
					gptitle.setText(nwname);
					IMClient.getMainwin().loadGroupList(false);
					IMClient.getMainwin().loadChatList();
				}
			}
		}
	}
	
	/**
	 * 成员列表右键菜单
	 */
	class UserlistMenu extends Menu{


		/**
		 * Popup on the table's shell; the delete item is enabled or disabled from the selected row
		 * each time the menu shows.
		 */
		public UserlistMenu(){
			super(memlist.getShell(),SWT.POP_UP);
			MenuItem openitem = new MenuItem(this,SWT.PUSH);
			openitem.setText("发送消息");
			openitem.addSelectionListener(new SelectionAdapter(){


				@Override
				public void widgetSelected(SelectionEvent e) {
					try{
						TableItem uitem = memlist.getSelection()[0];
						Personal person = (Personal)uitem.getData();
						// Skips the current user's own row, and a null from openChatWindow is
						// skipped before activating.
						if(!person.getId().equals(UserManager.getCurrentUser().getId())){
							ChatWindow chatwin = ChatWindowFactory.openChatWindow(person);
							if(chatwin!=null){
								chatwin.setActive();
							}
						}
					}catch(Exception er){}
				}
				
			});
			new MenuItem(this,SWT.SEPARATOR);
			MenuItem lookres = new MenuItem(this,SWT.PUSH);
			lookres.setText("查看资料");
			lookres.addSelectionListener(new SelectionAdapter(){


				@Override
				public void widgetSelected(SelectionEvent e) {
				}
				
			});
			new MenuItem(this,SWT.SEPARATOR);
			final MenuItem removeitem = new MenuItem(this,SWT.PUSH);
			removeitem.setText("删除成员");
			removeitem.addSelectionListener(new SelectionAdapter(){


				@Override
				public void widgetSelected(SelectionEvent e) {
					
					// Removal here goes through UserManager.removeGroupPerson and then reloads
					// only this table; exceptions from it are printed.
					TableItem uitem = memlist.getSelection()[0];
					Personal person = (Personal)uitem.getData();
					if(IMClient.confirm("您将会把‘"+person.getName()+"’从群组聊天中删除，您确定这样做吗?")){
						try{
							UserManager.removeGroupPerson(group, person);
							loadListData();
						}catch(Exception er){
							er.printStackTrace();
						}
					}
					
				}
				
			});
			addMenuListener(new MenuListener(){


				// Runs as the menu shows: the creator's row disables delete, and an exception,
				// such as no selected row, disables it too.
				public void menuShown(MenuEvent e) {
					try{
						TableItem uitem = memlist.getSelection()[0];
						Personal person = (Personal)uitem.getData();
						if(group!=null&&group.getCreator().equals(person.getId())){
							removeitem.setEnabled(false);
						}else{
							removeitem.setEnabled(true);
						}
					}catch(Exception er){
						removeitem.setEnabled(false);
					}
				}

				
				public void menuHidden(MenuEvent e) {
				}
				
			});
		}

		/**
		 * Empty override lifts SWT's check against subclassing Menu; without it the constructor
		 * would throw.
		 */
		@Override
		protected void checkSubclass() {
		}
		
	}
}
