/*
 * Builds and runs the main side panel of an SWT instant-messaging client. The panel is a
 * borderless shell with a draggable custom title bar, the current user's avatar and presence, a
 * search box, and a stack that shows either a tab folder (chat list, contact tree, group list) or
 * a search result list. It also sets up a tray icon with its menu and two global hotkeys. open()
 * loads system parameters, calls show() to build the widgets, fills the header and then calls
 * loadFriendsList(), which fetches friends off the UI thread and then rebuilds the tree, groups
 * and chats on it. addWaitMessage queues incoming messages in waitMessage and flags the matching
 * node or item, and opening a contact, chat, tray click or hotkey drains them through openMessage
 * and hideNodeMessage.
 */
package com.evletec.v8.im.client.view;

import com.melloware.jintellitype.HotkeyListener;
import com.melloware.jintellitype.JIntellitype;
import com.evletec.v8.im.client.ChatWindowFactory;
import com.evletec.v8.im.client.IMClient;
import com.evletec.v8.im.client.ScrTools.Capturer;
import com.evletec.v8.im.client.chat.ChatInfo;
import com.evletec.v8.im.client.chat.ChatManager;
import com.evletec.v8.im.client.db.FriendsLite;
import com.evletec.v8.im.client.db.GroupLite;
import com.evletec.v8.im.client.db.MSGDaTaLite;
import com.evletec.v8.im.client.db.SQLLite;
import com.evletec.v8.im.client.head.HeadData;
import com.evletec.v8.im.client.head.HeadStore;
import com.evletec.v8.im.client.swt.Toolkits;
import com.evletec.v8.im.client.template.Presence;
import com.evletec.v8.im.client.template.bean.Message;
import com.evletec.v8.im.client.ui.CFont;
import com.evletec.v8.im.client.ui.CircularImage;
import com.evletec.v8.im.client.ui.DefinedShell;
import com.evletec.v8.im.client.ui.ImageButton;
import com.evletec.v8.im.client.ui.SearchInput;
import com.evletec.v8.im.client.ui.list.CList;
import com.evletec.v8.im.client.ui.list.CListItem;
import com.evletec.v8.im.client.ui.tree.CTree;
import com.evletec.v8.im.client.ui.tree.TreeNode;
import com.evletec.v8.im.client.user.Group;
import com.evletec.v8.im.client.user.Personal;
import com.evletec.v8.im.client.user.User;
import com.evletec.v8.im.client.user.UserManager;
import com.evletec.v8.im.em.ContentType;
import com.evletec.v8.im.em.NodeType;
import com.evletec.v8.im.em.OnlineState;
import com.evletec.v8.im.utils.AudioUtils;
import com.evletec.v8.im.utils.MD5Util;
import com.evletec.v8.im.utils.OpenExplorer;
import com.evletec.v8.im.utils.SourceUtils;
import com.evletec.v8.im.utils.StringArray;
import com.evletec.v8.im.utils.Toolkit;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tray;
import org.eclipse.swt.widgets.TrayItem;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 侧边窗口
 */
public class SideWindow {
	
	/**
	 * The UI thread's display. Every widget change below must run on it, which is why off-thread
	 * entry points wrap their work in syncExec or asyncExec.
	 */
	Display display = Display.getDefault();
	
	/**
	 * Keeps the tray blink loops in showTrayMessage rescheduling themselves while true.
	 * hideTrayMessage sets it to false to stop them.
	 */
	boolean msgshowing = false;
	/**
	 * Set to true only once show() has finished the tray and hotkey setup without an exception. A
	 * later show() call, such as the reopen in toggleDisplay, then skips creating a second tray
	 * icon.
	 */
	boolean runInback = false;
	/**
	 * Mirrors whether the current user's state is OFFLINE, as set by stateNotification and
	 * changeUserSateNote. It decides whether the avatar is clickable.
	 */
	boolean isOffline = false;
	
	String title = "TLv8 IM";
	
	Image sysicon = SourceUtils.getSysIcon();
	/**
	 * Grey icon for the offline state. stateicon is the one restored when a blink loop ends or the
	 * user is online.
	 */
	Image graysysicon = SourceUtils.getGraySysIcon();
	Image stateicon = SourceUtils.getSysIcon();
	
	/**
	 * Only read and replaced through its getter and setter here.
	 */
	Image msgicon = SourceUtils.getMsgIcon();
	
	/**
	 * Created in show(). Methods that touch widgets assume show() has already run.
	 */
	DefinedShell shell;
	GridLayout shellLayout;
	
	/**
	 * Stays null until show() builds the tray. Tray-blink and state methods use it without a null
	 * check.
	 */
	TrayItem trayItem;
	
	/**
	 * Popup opened by the footer menu button. Its items are appended after shell.open() in show().
	 */
	Menu sysmenu;
	Menu traymenu;

	//topline
	Image minbtnp = SourceUtils.getMinNormImage();
	/**
	 * Hover variants, swapped in on MouseEnter and swapped back on MouseExit.
	 */
	Image minbtnh = SourceUtils.getMinHoverImage();
	Image closebtnp = SourceUtils.getCloseNormImage();
	Image closebtnh = SourceUtils.getCloseHoverImage();
	
	//personline
	CircularImage header;
	/**
	 * Besides showing the text, both labels feed the tray tooltip through setTrayToolTipText.
	 */
	Label username,userorg;
	ImageButton presence;
	
	//mainline
	Composite mainline;
	/**
	 * Switches the mainline area between tabFolder and searchsite by changing topControl and
	 * re-laying out mainline.
	 */
	StackLayout mainstack;
	
	CTabFolder tabFolder;
	CTabItem freindsItem,msgItem,groupItem;

	CTree friendTree;
	/**
	 * Chat history list. Its items also hold per-chat queues of unopened messages.
	 */
	CList msgList;
	CList groupList;
	
	/**
	 * Holds searchList, which doSearch disposes and recreates for every search.
	 */
	Composite searchsite;
	CList searchList;
	
	/**
	 * Filled from IMClient.loadSystemParams in open(). If loading fails it stays null, and show()
	 * then leaves the system entry out of sysmenu.
	 */
	private String sysTitle;
	private String sysUrl;

	/**
	 * Created on first use and reused afterwards.
	 */
	private PresenceMenu presmenu;
	private SettingDialog setdlg;
	private SkinDialog skydlg;

	/**
	 * Tree nodes keyed by SID for every node added, both organisation nodes and person nodes. A
	 * node found here may already be disposed after a tree reload, which is why addWaitMessage
	 * checks isDisposed.
	 */
	private Map<String,TreeNode> friendTreeItems = new HashMap<String, TreeNode>();
	
	/**
	 * Global queue of unopened messages. Tree nodes and chat items keep their own lists of the
	 * same Message objects, so each drain path also removes the message from here.
	 */
	private List<Message> waitMessage = new ArrayList<Message>();
	/**
	 * User whose avatar is blinking in the tray, or null. The blink loop compares it by reference
	 * to decide whether to keep going.
	 */
	private User trayShowUser;
	
	/**
	 * A null title keeps the default value.
	 */
	public SideWindow(String title) {
		if(title!=null) this.title = title;
	}
	
	public Display getDisplay(){
		return display;
	}
	
	public void setHeaderImage(Image image){
		this.header.setImage(image);
	}
	
	public void setPresenceImage(Image image){
		this.presence.setImage(image);
	}
	
	/**
	 * Needs show() to have created the labels and the tray item, because the tooltip is rebuilt on
	 * every change.
	 */
	public void setUsername(String name){
		this.username.setText(name);
		this.setTrayToolTipText();
	}

	public void setUserorg(String info){
		this.userorg.setText(info);
		this.setTrayToolTipText();
	}
	
	/**
	 * The tooltip lists the title, user name, organisation and the two hotkey strings from
	 * IMClient, each on its own line.
	 */
	public void setTrayToolTipText(){
		this.trayItem.setToolTipText(
				this.title +"\n"+
				"用户："+this.username.getText()+"\n"+
				this.userorg.getText()+"\n"+
				"\n按"+IMClient.messagePanelKey+"打开消息面板"+
				"\n按"+IMClient.screenshotsKey+"截屏。"
			);
	}

	/**
	 * Drags the borderless shell from the panels it is attached to. On a left press it stores the
	 * pointer offset within the widget. On a move with button 1 held, the shell moves by the
	 * change from that offset. Example: with the shell at x=500 and a press at x=10, moving to
	 * x=30 places the shell at 500+30-10=520 (plus the shell's client offset). Nothing moves while
	 * the shell reports isDraging().
	 */
	Listener listener = new Listener() {
		
		int startX;
		int startY;
		
		@Override
		public void handleEvent(Event e) {
			if (e.type == SWT.MouseDown && e.button == 1){
				startX = e.x;
				startY = e.y;
			}
			if (e.type == SWT.MouseMove && (e.stateMask & SWT.BUTTON1) != 0 && !shell.isDraging()) {
				Point p = shell.toDisplay(e.x, e.y);
				p.x=p.x-startX;
				p.y=p.y-startY;
				shell.setLocation(p);
			}
		}
	};
	
	/**
	 * Connects SearchInput to the stack: beforSearch and doSearch show searchsite, and
	 * cancelSearch returns to the tabs.
	 */
	SearchInput.SearchListener searchlistener = new SearchInput.SearchListener() {
	
		@Override
		public void doSearch(final String text) {
			
			final LoadingView loading = new LoadingView(SideWindow.this.getShell());
			loading.open();
			
			display.asyncExec(new Runnable() {
				
				@Override
				public void run() {
					searchList.setVisible(false);
					searchList.dispose();
					
					searchList = new CList(searchsite, SWT.NONE);
					searchList.addSelectionListener(chatlistlistener);
				
					searchsite.layout();
					mainstack.topControl = searchsite;
					mainline.layout();
					
					List<Personal> suserli = UserManager.searchPerson(text);
					if(suserli.size()>0){
						searchList.addLabelLine("联系人");
						for(Personal user : suserli){
							CListItem citem = new CListItem(searchList,SWT.NONE);
							citem.setId(user.getId());
							citem.setImage(user.getHeadImage(100));
							citem.setTitle(user.getName());
							citem.setText(user.getUserOrg());
						}
						searchList.addSplitLine();
					}
					
					List<Group> sgropli = UserManager.searchGroup(text);
					if(sgropli.size()>0){
						searchList.addLabelLine("群组");
						for(Group user : sgropli){
							CListItem citem = new CListItem(searchList,SWT.NONE);
							citem.setId(user.getId());
							citem.setImage(user.getHeadImage(100));
							citem.setTitle(user.getName());
							// A group row's text is its members' names joined by commas.
							StringArray stra  = new StringArray();
							for(Personal person : user.getMemberList()){
								stra.push(person.getName());
							}
							citem.setText(stra.join(","));
						}
						searchList.addSplitLine();
					}
					
					List<ChatInfo> chali = SQLLite.searchChatList(text);
					if(chali.size()>0){
						searchList.addLabelLine("聊天记录");
						for(int i = 0; i<chali.size(); i++){
							ChatInfo chat = chali.get(i);
							// Chat history entries whose id UserManager does not know are skipped.
							// Reusing the item returned by getCListItem keeps one row per chat id.
							User user = UserManager.getUser(chat.getId());
							if(user!=null){
								CListItem citem = searchList.getCListItem(chat.getId());
								if(citem==null){
									citem = new CListItem(searchList,SWT.NONE);
								}
								citem.setId(chat.getId());
								citem.setTitle(chat.getTitle());
								citem.setText(chat.getCentont());
								citem.setDtime(chat.getDtime());
								citem.setTop(chat.isTop());
								// Chats dated today show the time (HH:mm), and older ones show the
								// month and day (MM-dd).
								if(Toolkit.Converter.Date.isNow(chat.getDtime())){
									citem.setDate(Toolkit.Converter.Date.dateFormat(chat.getDtime(), "HH:mm"));
								}else{
									citem.setDate(Toolkit.Converter.Date.dateFormat(chat.getDtime(), "MM-dd"));
								}
								citem.setImage(user.getHeadImage(100));
							}
							searchList.update();
						}
						searchList.addSplitLine();
					}
					
					searchList.update();
					loading.close();
				}
			});
		}

		@Override
		public void cancelSearch() {
			mainstack.topControl = tabFolder;
			mainline.layout();
		}

		@Override
		public void beforSearch() {
			mainstack.topControl = searchsite;
			mainline.layout();
		}
	};
	
	/**
	 * Builds the whole window, the system menu, and on first run the tray icon, tray menu and
	 * hotkeys. open() calls it before filling in user data.
	 */
	public void show(){
		
		// On Linux the panel is a top-level shell. Elsewhere it is a child of IMClient's base
		// shell.
		if(IMClient.islinux){
			shell = new DefinedShell(SWT.NO_TRIM | SWT.RESIZE);//linux 模式 
		}else{
			shell = new DefinedShell(IMClient.getBaseShell(),SWT.NO_TRIM | SWT.RESIZE);
		}
		
		shell.setText(title);
		shell.setImage(sysicon);
		
		shell.setBackgroundImage(SourceUtils.getBackgroundImage());
		
		Dimension d = Toolkits.getScreenSize();
		
		// Default size is 320x600. Screens taller than 900 get 350x860, and narrower screens then
		// shrink the width. Examples: 1920x1080 gives 350x860 at (1470,110); 1366x768 gives
		// 290x600; 1024x768 gives 260x600. The window sits 100px from the right edge and is
		// centred vertically.
		int w = 320;
		int h = 600;
		
		if(d.height>900){
			w = 350;
			h = 860;
		}
		if(d.width<1600){
			w = 290;
		}
		if(d.width<1280){
			w = 260;
		}
		
		shell.setSize(w, h);
		shell.setMinimumSize(w, h);
		shell.setLocation(d.width-w-100, (d.height-h)/2);

        // Makes child widgets inherit the shell's background image instead of painting their own.
        shell.setBackgroundMode(SWT.INHERIT_FORCE);
		
		shellLayout = new GridLayout();
		shellLayout.marginWidth = 1;
		shellLayout.marginHeight = 1;
		shellLayout.verticalSpacing = 0;
		
		shell.setLayout(shellLayout);
		
		sysmenu = new Menu(shell,SWT.POP_UP);
		
		// The custom title bar with drag handling, title, minimise and close is built only when
		// the shell has no native trim.
		if((shell.getStyle() & SWT.NO_TRIM) != 0){
			
			Composite topline = new Composite(shell, SWT.NONE);
			GridData tplay  = new GridData(GridData.FILL_HORIZONTAL);
			tplay.heightHint = 35;
			tplay.grabExcessHorizontalSpace = true;
			topline.setLayoutData(tplay);
			topline.setLayout(new GridLayout(3, false));
			topline.addListener(SWT.MouseDown, listener);
			topline.addListener(SWT.MouseMove, listener);
			
			Label titler = new Label(topline, SWT.NONE);
			titler.setForeground(display.getSystemColor(SWT.COLOR_WHITE));
			titler.setFont(CFont.defaultfont);
			titler.setText(title);
			GridData ttlay = new GridData(GridData.FILL_HORIZONTAL);
			ttlay.heightHint = 32;
			ttlay.grabExcessHorizontalSpace = true;
			titler.setLayoutData(ttlay);
			titler.addListener(SWT.MouseDown, listener);
			titler.addListener(SWT.MouseMove, listener);
			
			final ImageButton min = new ImageButton(topline,this.minbtnp);
			GridData milay = new GridData(SWT.NONE);
			milay.widthHint = 32;
			milay.heightHint = 32;
			min.setLayoutData(milay);
			
			min.addListener(SWT.MouseEnter, new Listener() {
				
				@Override
				public void handleEvent(Event event) {
					min.setImage(minbtnh);
				}
			});
			
			min.addListener(SWT.MouseExit, new Listener() {
				
				@Override
				public void handleEvent(Event event) {
					min.setImage(minbtnp);
				}
			});
			
			min.addSelectionListener(new SelectionAdapter() {
				
				@Override
				public void widgetSelected(SelectionEvent e) {
					// toggleDisplay(false) flips visibility, so this button hides a visible panel.
					toggleDisplay(false);
				}
			});
			
			final ImageButton close = new ImageButton(topline,this.closebtnp);
			GridData clslay = new GridData(SWT.NONE);
			clslay.widthHint = 32;
			clslay.heightHint = 32;
			close.setLayoutData(clslay);
			
			close.addSelectionListener(new SelectionAdapter() {
				
				@Override
				public void widgetSelected(SelectionEvent e) {
					confirmExit();
				}
			});
			
			Listener closelsn = new Listener() {
				
				@Override
				public void handleEvent(Event event) {
					if(event.type==SWT.MouseEnter){
						close.setImage(closebtnh);
					}
					if(event.type==SWT.MouseExit){
						close.setImage(closebtnp);
					}
				}
			};
			
			close.addListener(SWT.MouseEnter, closelsn);
			close.addListener(SWT.MouseExit, closelsn);
			
		}
		
		Composite personline = new Composite(shell, SWT.NONE);
		GridData psmlay = new GridData(GridData.FILL_HORIZONTAL);
		psmlay.grabExcessHorizontalSpace = true;
		personline.setLayoutData(psmlay);
		GridLayout personlay = new GridLayout(2, false);
		personlay.marginWidth = 10;
		personlay.marginHeight = 10;
		personline.setLayout(personlay);
		personline.addListener(SWT.MouseDown, listener);
		personline.addListener(SWT.MouseMove, listener);
		
		Personal user = UserManager.getCurrentUser();
		
		// The avatar is 60px on narrow windows (w below 300) and 76px otherwise. marginHeight
		// (headsize-40)/2, which is 10 or 18, centres the two info rows next to it.
		int headsize = w < 300 ? 60 : 76;
		header = new CircularImage(personline,headsize);
		header.setImage(user.getHeadImage(100));
		header.setForeground(display.getSystemColor(SWT.COLOR_WHITE));
		GridData headerlay = new GridData();
		headerlay.widthHint = headsize;
		headerlay.heightHint = headsize;
		header.setLayoutData(headerlay);
		
		// changeHeader ignores a null result, so cancelling the dialog leaves the avatar
		// unchanged.
		header.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				HeadSelectDialog rhd = new HeadSelectDialog(getShell());
				HeadData head = rhd.openDialog();
				changeHeader(head);
			}
		});
		
		Composite personinfo = new Composite(personline, SWT.NONE);
		GridData psilay = new GridData(GridData.FILL_BOTH);
		personinfo.setLayoutData(psilay);
		GridLayout personinflay = new GridLayout(2, false);
		personinflay.verticalSpacing = 8;
		personinflay.marginHeight = (headsize-40)/2;
		personinfo.setLayout(personinflay);
		personinfo.addListener(SWT.MouseDown, listener);
		personinfo.addListener(SWT.MouseMove, listener);
		
		presence = new ImageButton(personinfo,Presence.getPresenceImage(user.getState(),true));
		GridData prelay = new GridData();
		prelay.widthHint = 16;
		prelay.heightHint = 16;
		presence.setLayoutData(prelay);
		
		presence.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The presence popup is created on first click and reused afterwards.
				if(presmenu==null){
					presmenu = new PresenceMenu(SideWindow.this,shell, SWT.POP_UP);
				}
				presmenu.show();
			}
		});
		
		username = new Label(personinfo, SWT.NONE);
		username.setForeground(display.getSystemColor(SWT.COLOR_WHITE));
		GridData usmlay = new GridData(GridData.FILL_HORIZONTAL);
		usmlay.grabExcessHorizontalSpace = true;
		username.setLayoutData(usmlay);
		username.addListener(SWT.MouseDown, listener);
		username.addListener(SWT.MouseMove, listener);
		username.setFont(CFont.defaultfont);
		
		userorg = new Label(personinfo, SWT.NONE);
		userorg.setForeground(display.getSystemColor(SWT.COLOR_WHITE));
		GridData usolay = new GridData(GridData.FILL_HORIZONTAL);
		usolay.grabExcessHorizontalSpace = true;
		// The organisation line spans both columns, below the presence icon and the name.
		usolay.horizontalSpan = 2;
		userorg.setLayoutData(usolay);
		userorg.addListener(SWT.MouseDown, listener);
		userorg.addListener(SWT.MouseMove, listener);
		userorg.setFont(CFont.defaultfont);
		
		//searchbar
		SearchInput searchline = new SearchInput(shell, SWT.NONE);
		GridData searchlay = new GridData(GridData.FILL_HORIZONTAL);
		searchlay.heightHint = 40;
		searchlay.grabExcessHorizontalSpace = true;
		
		searchline.setLayoutData(searchlay);
		searchline.setTipText("搜索");
		searchline.setToolTipText("搜索：联系人、群组、聊天记录");
		searchline.addSearchlistener(searchlistener);

		new Label(shell, SWT.SEPARATOR|SWT.HORIZONTAL).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		//mainline
		mainline = new Composite(shell, SWT.NONE);
		GridData mlmlay = new GridData(GridData.FILL_BOTH);
		mlmlay.grabExcessHorizontalSpace = true;
		mlmlay.grabExcessVerticalSpace = true;
		mainline.setLayoutData(mlmlay);
		mainstack = new StackLayout();
		mainline.setLayout(mainstack);
		tabFolder = new CTabFolder(mainline,SWT.NONE);
		tabFolder.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
		tabFolder.setFont(CFont.defaultfont);
		tabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		msgItem = new CTabItem(tabFolder,SWT.NONE);
		msgItem.setText("消息 ");
		msgItem.setImage(SourceUtils.getImage("/image/main/tab/message_normal.png"));
		// Single-click selection on any chat, group or search item goes through chatlistlistener
		// to openChatlist.
		msgList = new CList(tabFolder, SWT.SINGLE);
		msgList.addSelectionListener(chatlistlistener);
		msgList.setMenu(new ChatListMenu(this,msgList));
		msgItem.setControl(msgList);
		
		freindsItem = new CTabItem(tabFolder, SWT.NONE);
		freindsItem.setText("联系人 ");
		freindsItem.setImage(SourceUtils.getImage("/image/main/tab/user_normal.png"));
		friendTree = new CTree(tabFolder, SWT.SINGLE|SWT.FULL_SELECTION);
		friendTree.setFont(CFont.defaultfont);
		// Contacts open on double-click through chtlistener, which finds the node under the
		// pointer.
		friendTree.addListener(SWT.MouseDoubleClick, chtlistener);
		friendTree.setMenu(new FriendsListMenu(this, friendTree));
		freindsItem.setControl(friendTree);
		
		groupItem = new CTabItem(tabFolder,SWT.NONE);
		groupItem.setText("群组 ");
		groupItem.setImage(SourceUtils.getImage("/image/main/tab/group_normal.png"));
		groupList = new CList(tabFolder, SWT.NONE);
		groupList.addSelectionListener(chatlistlistener);
		groupList.setMenu(new GroupListMenu(this,groupList));
		groupItem.setControl(groupList);
		
		searchsite = new Composite(mainline,SWT.SINGLE);
		searchsite.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
		searchsite.setLayout(new FillLayout());
		searchList = new CList(searchsite, SWT.NONE);
		searchList.addTextLabe("搜索：联系人、群组、聊天记录");
		searchList.addSelectionListener(chatlistlistener);
		
		// Starts on the contacts tab. loadChatList later switches to the messages tab when any
		// chats exist.
		mainstack.topControl = tabFolder;
		tabFolder.setSelection(freindsItem);
		
		//footer
		Composite btline = new Composite(shell, SWT.NONE);
		GridData btlay = new GridData(GridData.FILL_HORIZONTAL);
		btlay.heightHint = 40;
		btlay.grabExcessHorizontalSpace = true;
		btline.setLayoutData(btlay);
		btline.setLayout(new GridLayout(3, false));
		btline.setBackgroundMode(SWT.INHERIT_FORCE);
		btline.addListener(SWT.MouseDown, listener);
		btline.addListener(SWT.MouseMove, listener);
		
		ImageButton menubtn = new ImageButton(btline, SourceUtils.getImage("/image/main/mainmenu_hover.png"));
		menubtn.setToolTipText("主菜单");
		GridData mumlay = new GridData();
		mumlay.widthHint = 32;
		mumlay.heightHint = 32;
		menubtn.setLayoutData(mumlay);
		menubtn.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				sysmenu.setVisible(true);
			}
		});
		
		ImageButton skinbtn = new ImageButton(btline, SourceUtils.getImage("/image/main/skinbtn_hover.png"));
		skinbtn.setToolTipText("换皮肤");
		GridData sklay = new GridData();
		sklay.widthHint = 32;
		sklay.heightHint = 32;
		skinbtn.setLayoutData(sklay);
		skinbtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(skydlg==null){
					skydlg = new SkinDialog(shell);
				}
				skydlg.open();
			}
		});
		
		ImageButton msgbtn = new ImageButton(btline, SourceUtils.getImage("/image/main/message_hover.png"));
		msgbtn.setToolTipText("消息管理");
		GridData msglay = new GridData();
		msglay.widthHint = 32;
		msglay.heightHint = 32;
		msgbtn.setLayoutData(msglay);
		msgbtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				MessageManage.getInstance().show();
			}
		});
		
		// The window is opened before the menu items are added. The system entry is added only
		// when open() managed to load sysTitle.
		shell.open();
		
		if(sysTitle!=null){
			MenuItem sshowSystem = new MenuItem(sysmenu,SWT.PUSH);
			sshowSystem.setImage(SourceUtils.getImage("/image/main/browser.png"));
			sshowSystem.setText("打开 ["+sysTitle+"]");
			sshowSystem.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					openSystem();
				}
			});
		}
		
		new MenuItem(sysmenu,SWT.SEPARATOR);
		MenuItem setting = new MenuItem(sysmenu,SWT.PUSH);setting.setText("设置");
			setting.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(setdlg==null){
					setdlg = new SettingDialog(shell);
				}
				setdlg.open();
			}
		});
		
		new MenuItem(sysmenu,SWT.SEPARATOR);
		MenuItem logout = new MenuItem(sysmenu, SWT.PUSH);
		logout.setText("切换账号");
		logout.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				logout();
			}
		});
		
		MenuItem sexit = new MenuItem(sysmenu, SWT.PUSH);
		sexit.setText("退出"); 
		sexit.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				gotoExit();
			}
		});
		
		// The tray, tray menu and hotkeys are created once. runInback is set at the end of this
		// block.
		if(!runInback){
			try {
				Tray tray = display.getSystemTray();
				trayItem = new TrayItem(tray, SWT.NONE);
				trayItem.setImage(sysicon);
				trayItem.setToolTipText(title);
				
				//Menu
				traymenu = new Menu(new Shell(),SWT.POP_UP);
				
				//in traymenu
				new PresenceMenu(this, traymenu);
				
				new MenuItem(traymenu,SWT.SEPARATOR);
				
				MenuItem showSystem  = new MenuItem(traymenu,SWT.PUSH);
				showSystem.setImage(SourceUtils.getImage("/image/main/browser.png"));
				showSystem.setText("打开 ["+sysTitle+"]");
				showSystem.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						openSystem();
					}
				});
				
				MenuItem showpanel  = new MenuItem(traymenu,SWT.PUSH);
				showpanel.setText("显示/掩藏主面板");
				showpanel.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						toggleDisplay(false);
					}
				});
				
				MenuItem settingm = new MenuItem(traymenu,SWT.PUSH);
				settingm.setText("设置");
				settingm.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						if(setdlg==null){
							setdlg = new SettingDialog(shell);
						}
						setdlg.open();
					}
				});
				
				new MenuItem(traymenu,SWT.SEPARATOR);
				
				MenuItem exit  = new MenuItem(traymenu,SWT.PUSH);
				exit.setText("退出");
				exit.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						gotoExit();
					}
				});
				traymenu.setDefaultItem(exit);
				
				//trayitem lisenter
				trayItem.addMenuDetectListener(new MenuDetectListener() {
				
					@Override
					public void menuDetected(MenuDetectEvent e) {
						traymenu.setVisible(true);
					}
				});
				
				trayItem.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						hookMessageTray();
					}
				});
				
				// Identifier 1 is the message-panel hotkey and 2 is the screenshot hotkey, which
				// captures for the current chat. Any Throwable, errors included, is swallowed, so
				// tray setup still finishes and runInback is still set.
				try {
					JIntellitype.getInstance().addHotKeyListener(new HotkeyListener() {
						public void onHotKey(int identifier) {
							if(identifier == 1) {
								hookMessageTray();
							}
							//截屏
							if(identifier == 2) {
								try {
									Capturer.getInstance().beginCapture(IMClient.getCurrentChat());
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});
					registerHotKey(1, IMClient.messagePanelKey);
					registerHotKey(2, IMClient.screenshotsKey);
				} catch (Throwable e) {
				}
				runInback = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}//end show
	
	/**
	 * Runs through syncExec because hotkey callbacks may arrive off the UI thread. It stops the
	 * tray blink. If messages are queued, it opens each one and clears its markers at level 1.
	 * Otherwise it toggles the panel. Each message has its own try, and removal comes after
	 * opening, so a message that fails to open stays queued while the rest continue.
	 */
	private void hookMessageTray(){
		display.syncExec(new Runnable() {
			
			@Override
			public void run() {
				hideTrayMessage();
				if(waitMessage.size()>0){
					try{
						Iterator<Message> iterator = waitMessage.iterator();
						while (iterator.hasNext()){
							try{
								Message msg = iterator.next();
								openMessage(msg);
								hideNodeMessage(msg,1);
								iterator.remove();
							}catch(Exception ex){
								ex.printStackTrace();
							}
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}else{
					toggleDisplay(false);
				}
			}
		});
	}
	
	/**
	 * A failed registration is silently ignored, so that hotkey just does nothing.
	 */
	public void registerHotKey(int identifier,String modifierAndKeyCode) {
		try{
			JIntellitype.getInstance().registerHotKey(identifier,modifierAndKeyCode);
		}catch(Exception e){
			
		}
	}
	
	/**
	 * Acts only when a head was chosen and IMClient.updateHeader accepts its key. It then updates
	 * the avatar, the current user's head key and the local SQLLite user record. A failure in the
	 * local save is only printed.
	 */
	public void changeHeader(HeadData head){
		
		if(head!=null && IMClient.updateHeader(head.getKey())){
			
			header.setImage(HeadStore.getUserHeadImage(head.getKey(), 70));
			
			Personal person = UserManager.getCurrentUser();
			person.setHead(head.getKey());
			try {
				SQLLite.addUser(person);
			} catch (Exception er) {
				er.printStackTrace();
			}

		}
	}
	
	/**
	 * Exceptions, for example from the cast or a click on empty space, are ignored.
	 */
	Listener chtlistener = new Listener() {
		
		@Override
		public void handleEvent(Event event) {
			try{
				Point point = new Point(event.x, event.y);
				TreeNode item = (TreeNode)friendTree.getItem(point);
				openFriendTree(item);
			}catch(Exception e){
				
			}
		}
	};
	
	/**
	 * Only person nodes react. A node with pending messages opens each one, and hideNodeMessage
	 * runs at level 2 because the iterator already removes the message from the node's own list;
	 * the message is also removed from the global queue. A node without pending messages just
	 * opens or activates a chat window. The tray blink stops only if it was showing this contact.
	 */
	public void openFriendTree(TreeNode item){
		if(item!=null && item.getType()==NodeType.PSM){
			List<Message> waitMessage = item.getWaitMessage();
			if(waitMessage.size()>0){
				//如果小弹窗是此发消息人
				if(trayShowUser!=null && item.getUser().getId().equals(trayShowUser.getId())){
					hideTrayMessage();
				}
				try{
					Iterator<Message> iterator = waitMessage.iterator();
					while (iterator.hasNext()){
						Message msg = iterator.next();
						openMessage(msg);
						hideNodeMessage(msg,2);
						iterator.remove();
						this.waitMessage.remove(msg);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}else{
				ChatWindow chatwin = ChatWindowFactory.openChatWindow(item);
				if(chatwin!=null) chatwin.setActive();
			}
		}
	}
	
	/**
	 * Shows a loading view on the UI thread and fetches the friend list on a new thread, so the UI
	 * stays responsive. If the fetch returns null, it only closes the loading view. Otherwise it
	 * seeds UserManager, then on the UI thread rebuilds the tree, loads groups from the server
	 * (fline=true) and the chat list, closes the loading view and reports IMClient.loadComplete.
	 */
	public void loadFriendsList(){
		
		display.syncExec(new Runnable() {
			
			@Override
			public void run() {
				
				final LoadingView loading = new LoadingView(SideWindow.this.getShell());
				loading.open();
				
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						
						final JSONArray json = FriendsLite.getDataList(true);
						if(json==null) {
							SideWindow.this.display.syncExec(new Runnable() {
								
								@Override
								public void run() {
									loading.close();
								}
							});
							return;
						}
						
						UserManager.initFriendsList(json.toString());
						
						SideWindow.this.display.asyncExec(new Runnable() {
							
							@Override
							public void run() {
								realodFriendTree(json);
								loadGroupList(true);
								loadChatList();
								
								loading.close();	
								IMClient.loadComplete();
							}
						});
					}
				}).start();
				
			}
		});
		
	}
	
	/**
	 * Removes all tree widgets and adds the JSON array again as top-level nodes.
	 */
	public void realodFriendTree(JSONArray json){
		friendTree.removeAll();
		addFriendlistNode(json, null);
	}
	
	/**
	 * Refreshes one friend from a JSON row while keeping the online state UserManager already has,
	 * or OFFLINE for an unknown user. An existing node gets the new Personal. A new friend is
	 * attached under its SPARENT node, and if that parent is missing the whole list is reloaded
	 * and null is returned. Any exception, such as a missing key rejected by org.json's getString,
	 * also returns null.
	 */
	public Personal checkFriendList(JSONObject obj){
		Personal person = null;
		try {
			//更新好友信息
			Personal psm = new Personal();
			psm.setId(obj.getString("SID"));
			psm.setName(obj.getString("SNAME"));
			psm.setCode(obj.getString("SCODE"));
			String head = obj.getString("HEAD");
			// An empty or null HEAD falls back to IMClient's default head key.
			if(head==null || "".equals(head)) head = IMClient.PSM_DEFAULT_HEAD;
			psm.setHead(head);
			OnlineState onlinestate = OnlineState.OFFLINE;
			User user = UserManager.getUser(psm.getId());
			if(user!=null && user instanceof Personal){
				onlinestate = ((Personal) user).getState();
			}
			psm.setState(onlinestate.toValue());
			psm.setUserOrg(obj.getString("SFNAME"));
			psm.setAge(obj.getString("AGE"));
			psm.setSex(obj.getString("SEX"));
			
			UserManager.updateUser(psm);
			
			TreeNode node = friendTreeItems.get(psm.getId());
			if(node!=null){
				node.setUser(psm);
			}else{
				TreeNode parent = friendTreeItems.get(obj.getString("SPARENT"));
				if(parent==null){
					loadFriendsList();
					return null;
				}
				this.addFriendlistNode(obj,parent);
			}
			//只返回更新好友
			person = psm;
		} catch (Exception e) {
		}
		
		return person;
	}
	
	/**
	 * An exception stops the loop, so later rows in the array are not added.
	 */
	void addFriendlistNode(JSONArray json,TreeNode parent){
		try {
			for(int i=0;i<json.length();i++){
				JSONObject obj = json.getJSONObject(i);
				addFriendlistNode(obj,parent);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Creates a node under the tree root when parent is null, or under parent otherwise, and
	 * registers it in friendTreeItems by SID. PSM rows become OFFLINE Personal users with a 16px
	 * icon. Other rows recurse into "children". A row without that key throws, and the exception
	 * is ignored, so that row stays a leaf.
	 */
	void addFriendlistNode(JSONObject obj,TreeNode parent){
		try {
			TreeNode item = null;
			if(parent==null){
				item = new TreeNode(friendTree, SWT.NONE,obj.getString("SID"),obj.getString("SORGKINDID"));
			}else{
				item = new TreeNode(parent, SWT.NONE,obj.getString("SID"),obj.getString("SORGKINDID"));
			}
			item.setText(obj.getString("SNAME"));
			friendTreeItems.put(obj.getString("SID"), item);
			
			if(NodeType.get(obj.getString("SORGKINDID"))==NodeType.PSM){
				Personal psm = new Personal();
				psm.setId(obj.getString("SID"));
				psm.setName(obj.getString("SNAME"));
				psm.setCode(obj.getString("SCODE"));
				String head = obj.getString("HEAD");
				if(head==null || "".equals(head)) head = IMClient.PSM_DEFAULT_HEAD;
				psm.setHead(head);
				psm.setState(OnlineState.OFFLINE.toValue());
				psm.setUserOrg(obj.getString("SFNAME"));
				psm.setAge(obj.getString("AGE"));
				psm.setSex(obj.getString("SEX"));
				
				UserManager.addUser(psm);
				item.setUser(psm);
				
				if(head!=null && !"".equals(head)){
					item.setImage(psm.getHeadImage(16));
				}
				
			}else{
				try {
					JSONArray child = obj.getJSONArray("children");
					if(child.length()>0) this.addFriendlistNode(child,item);
				} catch (Exception e) {
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The event widget is the CListItem itself, and its id selects the chat.
	 */
	SelectionListener chatlistlistener = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			try {
				CListItem item = (CListItem)e.widget;
				openChatlist(item.getId());
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	};

	/**
	 * Stops the tray blink if it shows this id. Pending messages are read only from the chat list
	 * item, even when the click came from the group or search list. If any exist, each one is
	 * opened and cleared at level 3, and the method returns. Otherwise a chat window opens for the
	 * user with this id.
	 */
	public void openChatlist(String id){
		
		if(trayShowUser!=null && id.equals(trayShowUser.getId())){
			hideTrayMessage();
		}
		
		CListItem item = msgList.getCListItem(id);
		if(item!=null){
			List<Message> waitMessage = item.getWaitMessage();
			if(waitMessage.size()>0){
				try{
					Iterator<Message> iterator = waitMessage.iterator();
					while (iterator.hasNext()){
						Message msg = iterator.next();
						openMessage(msg);
						iterator.remove();
						hideNodeMessage(msg,3);
						this.waitMessage.remove(msg);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				return;
			}
		}
	
		ChatWindow chatwin = ChatWindowFactory.openChatWindow(UserManager.getUser(id));
		if(chatwin!=null) chatwin.setActive();
	}
	
	/**
	 * Syncs msgList with the stored chat list on the UI thread. Chats whose id UserManager does
	 * not know are skipped, and existing items are reused. setIndex(i) records the stored order
	 * before sortAsc runs. The messages tab is selected when any chat exists, and the contacts tab
	 * otherwise. IMClient.initedCall runs after every successful load, not just the first.
	 */
	public void loadChatList(){
		display.syncExec(new Runnable() {
			
			@Override
			public void run() {
				try{
					List<ChatInfo> list = MSGDaTaLite.getChatInfoList();
					for(int i=0;i<list.size();i++){
						ChatInfo chat = list.get(i);
						User user = UserManager.getUser(chat.getId());
						if(user!=null){
							CListItem citem = msgList.getCListItem(user.getId());
							if(citem==null){
								citem = new CListItem(msgList, SWT.NONE);
							}
							citem.setId(chat.getId());
							citem.setTitle(chat.getTitle());
							citem.setText(chat.getCentont());
							citem.setDtime(chat.getDtime());
							citem.setTop(chat.isTop());
							citem.setIndex(i);

							if(Toolkit.Converter.Date.isNow(chat.getDtime())){
								citem.setDate(Toolkit.Converter.Date.dateFormat(chat.getDtime(), "HH:mm"));
							}else{
								citem.setDate(Toolkit.Converter.Date.dateFormat(chat.getDtime(), "MM-dd"));
							}
							citem.setImage(user.getHeadImage(100));
						}
				}
				msgList.update();
				msgList.sortAsc();
				if(msgList.getLength()>0){
					tabFolder.setSelection(msgItem);
				}else{
					tabFolder.setSelection(freindsItem);
				}
				IMClient.initedCall();
				
				}catch(Exception  e){
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Exceptions, for example for an unknown chat id, are ignored.
	 */
	public void removeChatListItem(String chatid){
		try {
			msgList.removeItem(msgList.getCListItem(chatid));
		} catch (Exception e) {
		}
	}

	/**
	 * fline=true loads groups through IMClient.loadGroupList, and false reads the local GroupLite
	 * store. Each group is upserted into the list, stored on the item under "group" and registered
	 * with UserManager. A group that throws is skipped.
	 */
	public void loadGroupList(final boolean fline){
		display.syncExec(new Runnable() {
			
			@Override
			public void run() {
				try{
					
					List<Group> list = fline ? IMClient.loadGroupList() :GroupLite.getDataList() ;
					for(int i=0;i<list.size();i++){
						try{
							Group group = list.get(i);
							CListItem citem = groupList.getCListItem(group.getId());
							if(citem==null){
								citem = new CListItem(groupList, SWT.NONE);
							}
							citem.setId(group.getId());
							citem.setTitle(group.getName());
							citem.setText(group.getMemberNames());
							citem.setImage(group.getHeadImage(100));
							citem.setData("group", group);
							
							UserManager.addUser(group);
						}catch(Exception e){
						}
					}
					groupList.update();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	
	}
	
	public void removeGrouplistItem(Group group){
		try {
			groupList.removeItem(groupList.getCListItem(group.getId()));
		} catch (Exception e) {
		}
	}
	
	/**
	 * Exits only when the user confirms with OK.
	 */
	public void confirmExit() {
		MessageBox messageBox = new MessageBox(shell,SWT.ICON_QUESTION|SWT.OK|SWT.CANCEL);
		messageBox.setText("关闭确认");
		messageBox.setMessage("确定关闭窗口，并退出程序吗？");
		if(messageBox.open()==SWT.OK) gotoExit();
	}
	
	/**
	 * Removes only the tray icon. Windows are left to the caller.
	 */
	public void close(){
		if(trayItem!=null && !trayItem.isDisposed()) trayItem.dispose();
	}
	
	/**
	 * Disposes the tray and every shell of the display, stores atloginck=false locally, then
	 * restarts the client. A failure to save the setting is ignored.
	 */
	public void logout(){
		
		close();
		
		for (final Shell shell : display.getShells()) {
			shell.dispose();
		}
		
		try {
			SQLLite.addBase("atloginck", "false");
		} catch (Exception e) {
		}
		
		IMClient.restart();
	}
	
	public void gotoExit(){
		IMClient.stop(true);
	}
	
	/**
	 * Appends "&" or "?" before the parameters, depending on whether the URL already holds a '?'
	 * after its first character. It then adds the user name and the MD5Util encoding of the
	 * password, and hands the URL to OpenExplorer.browse.
	 */
	private void openSystem(){
		try {
			String url = this.sysUrl+"/portal/directLogin.html";
			if(url.indexOf("?")>0){
				url+="&";
			}else{
				url+="?";
			}
			url+="username="+IMClient.username;
			url+="&password="+MD5Util.encode(IMClient.password);
			OpenExplorer.browse(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A disposed shell is rebuilt through open(), which also reloads the lists. show=true forces
	 * the panel visible, and false flips its current visibility. A visible panel is also
	 * activated.
	 */
	private void toggleDisplay(boolean show) {
		if(shell.isDisposed()){
			open();
		}
		if(show){
			shell.setVisible(show);
		}else{
			shell.setVisible(!shell.isVisible());
		}
		if(shell.getVisible()) shell.setActive();
	}
	
	/**
	 * 消息托盘小弹窗,分用户显示和通用
	 * @param user 
	 */
	public void showTrayMessage(final User user){
		
		// Setting trayShowUser here lets a later call for another user end this loop, since the
		// loop checks reference equality on each tick.
		trayShowUser = user;
		msgshowing = true;

		display.asyncExec(new Runnable() {
			public void run() {
				// Starts after 600ms and then alternates. The empty image is shown for 200ms, then
				// the user's avatar for 600ms, because swk is flipped before the next delay is
				// chosen. When stopped, the loop puts stateicon back.
				display.timerExec(600, new Runnable() {
				
					boolean swk = false;
				
					@Override
					public void run() {
						try {
							
							if(!swk){
								trayItem.setImage(SourceUtils.getEmptyImage());
							}else{
								trayItem.setImage(user.getHeadImage(100));
							}
							
							swk = !swk;
							
							if(msgshowing && user==trayShowUser){
								display.timerExec(swk?200:600, this);
							}else{
								trayItem.setImage(stateicon);
							}
							
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				});
			}
		});
	}
	
	public void showTrayMessage(){
		
		// Unlike the per-user variant, this loop is not tied to trayShowUser and stops only when
		// msgshowing turns false.
		msgshowing = true;
		
		display.asyncExec(new Runnable() {
			public void run() {
				display.timerExec(600, new Runnable() {
				
					boolean swk = false;
				
					@Override
					public void run() {
						try {
							
							if(!swk){
								trayItem.setImage(SourceUtils.getEmptyImage());
							}else{
								// Alternates the empty image for 200ms with the alert icon for
								// 600ms, on the same timing as the per-user blink.
								trayItem.setImage(SourceUtils.getAlertMsgIcon());
							}
							
							swk = !swk;
							
							if(msgshowing){
								display.timerExec(swk?200:600, this);
							}else{
								trayItem.setImage(stateicon);
							}
							
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				});
			}
		});
	}
	
	/**
	 * Touches trayItem directly, so it must run on the UI thread. It sets the grey icon when the
	 * current user is offline, clears the blinking user and stops any playing audio.
	 */
	public void hideTrayMessage(){
		msgshowing = false;
		
		if(UserManager.getCurrentUser().getState()==OnlineState.OFFLINE){
			trayItem.setImage(graysysicon);
		}else{
			trayItem.setImage(stateicon);
		}
		
		trayShowUser = null;
		AudioUtils.stopAudio();
	}
	
	public Image getSysicon() {
		return sysicon;
	}

	public void setSysicon(Image sysicon) {
		this.sysicon = sysicon;
	}

	public Image getMsgicon() {
		return msgicon;
	}

	public void setMsgicon(Image msgicon) {
		this.msgicon = msgicon;
	}

	public String getSysTitle() {
		return sysTitle;
	}

	public void setSysTitle(String sysTitle) {
		this.sysTitle = sysTitle;
	}
	
	public String getSysUrl() {
		return sysUrl;
	}

	public void setSysUrl(String sysUrl) {
		this.sysUrl = sysUrl;
	}
	
	public Shell getShell(){
		return this.shell;
	}
	
	/**
	 * Any failure while loading system parameters is ignored, which leaves sysTitle and sysUrl as
	 * they were. The user data is filled in only after show() has created the labels and the tray
	 * item.
	 */
	public void open(){
		
		try {
			JSONObject syspa = IMClient.loadSystemParams();
			setSysTitle(syspa.getString("SystemName"));
			setSysUrl(syspa.getString("SystemUrl"));
		} catch (Exception e) {
		}
		
		show();
		
		Personal currentUser = UserManager.getCurrentUser();
		
		setUsername(currentUser.getName());
		setHeaderImage(currentUser.getHeadImage(100));
		setUserorg(currentUser.getUserOrg());
		setPresenceImage(Presence.getPresenceImage(currentUser.getState(),true));
		
		loadFriendsList();
	}
	
	public void offline(){
		IMClient.offline();
	}
	
	public void online(){
		IMClient.online();
	}
	
	/**
	 * Clears the node's message highlight on the UI thread.
	 */
	private void hideNodeMessage(final TreeNode node){
		if(node!=null){
			display.syncExec(new Runnable() {
				@Override
				public void run() {
					node.onMessage(false);
				}
			});
		}
	}
	
	/**
	 * 隐藏节点消息
	 * @param msg 消息对象
	 * @param lnum 层级
	 */
	public void hideNodeMessage(Message msg,int lnum){
		User user = ChatManager.getChatUser(msg);
		if(user!=null){
			TreeNode node = friendTreeItems.get(user.getId());
			if(node!=null){
				if(lnum!=2) node.removeWaitMessage(msg);
				hideNodeMessage(node);
			}else{
				groupList.onMessage(user.getId(),false);
			}
			if(lnum!=3){
				CListItem item = msgList.getCListItem(user.getId());
				if(item!=null){
					item.removeWaitMessage(msg);
				}
			}
			msgList.onMessage(user.getId(),false);
		}
	}
	
	/**
	 * 打开消息
	 * @param msg 消息对象
	 */
	public void openMessage(Message msg){
		ContentType contentType = ContentType.get(msg.getContentType());
		ChatWindow chatwin = null;
		if(msg.isPrivateChat()){
			User user = UserManager.getUser(msg.getFrom());
			chatwin = ChatWindowFactory.openChatWindow(user);
			
			chatwin.setFocus();

		}else if(msg.isGroupChat()){
			User user = UserManager.getUser(msg.getTo());
			chatwin = ChatWindowFactory.openChatWindow(user);
			
			chatwin.setFocus();
			
		}else{
			if(contentType==ContentType.TASK){//任务
				TaskWindow.getInstance(msg).show();
			}else{//alert
				SystemAlertWindow.getInstance().show(msg);
			}
		}
		if(contentType==ContentType.VOICE && chatwin!=null){
			chatwin.onMessage(msg);//消息由侧边栏打开的，自动回放
		}
	}
	
	/**
	 * The message is queued globally before the disposed check, so it stays queued even after
	 * logout or exit. A known contact node stores the message and is highlighted. Any other chat
	 * user is flagged in the group list. When addChatHist returns a chat id, loadChatList runs
	 * before the lookup so an item exists for a new conversation, and that item then stores the
	 * message and is flagged.
	 */
	public void addWaitMessage(final Message msg){
		
		waitMessage.add(msg);

		if( shell.isDisposed() )	return;

		User user = ChatManager.getChatUser(msg);
		if( user!=null ){

			final TreeNode node = friendTreeItems.get(user.getId());
			if( node!=null ){
				
				display.asyncExec(new Runnable() {
					@Override
					public void run() {
						if(node.isDisposed()) return;//联系人树已重新加载
						node.addWaitMessage(msg);//保存等待消息
						node.setEnabled(true);
						node.onMessage(true);
					}
				});
				
			}else{
				
				final User cuser = user;
				display.asyncExec(new Runnable() {
					@Override
					public void run() {
						if(shell.isDisposed()) return;//已注销或退出
						groupList.onMessage(cuser.getId(),true);
					}
				});
			}
			
			final String lid = ChatManager.addChatHist(msg);
			if( lid!=null ){
				display.asyncExec(new Runnable() {
					@Override
					public void run() {
						if(shell.isDisposed()) return;//已注销或退出
						loadChatList();
						
						CListItem item = msgList.getCListItem(lid);
						item.addWaitMessage(msg);//保存等待消息
						msgList.onMessage(lid, true);
					}
				});
			}
			
			
		}

	}
	
	/**
	 * 消息提醒
	 * @param msg
	 */
	public void messageNotification(Message msg){
		
		try {
			
			User fuser = UserManager.getUser(msg.getFrom());
			User tuser = UserManager.getUser(msg.getTo());

			if(fuser instanceof Personal){
				final TreeNode node = friendTreeItems.get(fuser.getId());
				if(node!=null){
					display.syncExec(new Runnable() {
						@Override
						public void run() {
							node.setEnabled(true);
						}
					});
				}
				CListItem item = msgList.getCListItem(fuser.getId());
				if(item!=null) item.setImage(fuser.getHeadImage(100));
				
			}else if(tuser instanceof Group){
			}
		}catch (Exception e){
			
		}
	}
	
	/**
	 * Runs on the UI thread. The inner syncExec, already on that thread, runs at once. The chat
	 * list avatar is refreshed only if an item exists for the id.
	 */
	public void refreshFriendsList(final String userid){
		display.asyncExec(new Runnable() {
			@Override
			public void run() {
				try{
					TreeNode node = friendTreeItems.get(userid);
					if(node!=null){
						display.syncExec(new Runnable() {
							@Override
							public void run() {
								node.setEnabled(true);
							}
						});
					}
					CListItem item = msgList.getCListItem(userid);
					if(item!=null) item.setImage(UserManager.getUser(userid).getHeadImage(100));
				}catch (Exception e){
					
				}
			}
		});
	}
	
	/**
	 * 好友状态通知
	 */
	public void stateNotification(){
		display.asyncExec(new Runnable() {
			public void run() {
				
				try{
					
					if(shell.isDisposed()) return;
					
					Personal currentUser = UserManager.getCurrentUser();

					header.setImage(currentUser.getHeadImage(100));
					setPresenceImage(Presence.getPresenceImage(currentUser.getState(),true));
					
					if(currentUser.getState()==OnlineState.OFFLINE){
						trayItem.setImage(graysysicon);
						isOffline = true;
					}else{
						trayItem.setImage(stateicon);
						isOffline = false;
					}
					
					for (Iterator<TreeNode> iterator = friendTreeItems.values().iterator(); iterator.hasNext();) {
						TreeNode node = iterator.next();
						node.setEnabled(true);
					}
					
					if(!isOffline){
						header.setEnabled(true);
					}else{
						header.setEnabled(false);
					}

					loadGroupList(false);
					loadChatList();
					
				}catch(Exception e){
				}
				
			}
		});
	}
	
	/**
	 * Applies the same avatar, presence and tray updates as stateNotification, but leaves the
	 * contact nodes and lists as they are.
	 */
	public void changeUserSateNote(){
		display.asyncExec(new Runnable() {
			public void run() {
				
				try{
					
					if(shell.isDisposed()) return;
					
					Personal currentUser = UserManager.getCurrentUser();

					header.setImage(currentUser.getHeadImage(100));
					setPresenceImage(Presence.getPresenceImage(currentUser.getState(),true));
					
					if(currentUser.getState()==OnlineState.OFFLINE){
						trayItem.setImage(graysysicon);
						isOffline = true;
					}else{
						trayItem.setImage(stateicon);
						isOffline = false;
					}

					if(!isOffline){
						header.setEnabled(true);
					}else{
						header.setEnabled(false);
					}
					
				}catch(Exception e){
				}
				
			}
		});
	}
}
