/*
 * Builds a single-instance message history window with three tabs (contacts, group chats and
 * system messages), each a sash split of a selector on the left and an embedded browser on the
 * right that shows chat-show.html. Picking a contact, group or system category opens a
 * LoadingView, fetches the matching message list on the display's async queue, stores it under a
 * fresh GUID in a static SMSG map, and calls the page's loadChatHistory script with that id. The
 * header links swap the StackLayout's top control, and the search box reloads the current contact
 * or group with the typed filter. show(User) records a target that actionsel applies when the
 * contacts browser finishes loading its page, preselecting the right tab, item and history.
 */
package com.evletec.v8.im.client.view;

import com.evletec.v8.im.client.db.FriendsLite;
import com.evletec.v8.im.client.db.SQLLite;
import com.evletec.v8.im.client.swt.Toolkits;
import com.evletec.v8.im.client.template.bean.Message;
import com.evletec.v8.im.client.ui.CustomButton;
import com.evletec.v8.im.client.ui.LinkItem;
import com.evletec.v8.im.client.ui.SearchInput;
import com.evletec.v8.im.client.ui.TextList;
import com.evletec.v8.im.client.ui.Window;
import com.evletec.v8.im.client.ui.list.CList;
import com.evletec.v8.im.client.ui.list.CListItem;
import com.evletec.v8.im.client.ui.tree.CTree;
import com.evletec.v8.im.client.ui.tree.TreeNode;
import com.evletec.v8.im.client.user.Group;
import com.evletec.v8.im.client.user.Personal;
import com.evletec.v8.im.client.user.User;
import com.evletec.v8.im.client.user.UserManager;
import com.evletec.v8.im.client.view.js.DataTranseFunction;
import com.evletec.v8.im.client.view.js.FileCentextMenu;
import com.evletec.v8.im.client.view.js.JSTransferFileFunction;
import com.evletec.v8.im.client.view.js.JSopenFileUrl;
import com.evletec.v8.im.client.view.js.JSshowImageFunction;
import com.evletec.v8.im.client.view.js.OpenFolderFunction;
import com.evletec.v8.im.client.view.js.SearchChatHistoryFunction;
import com.evletec.v8.im.client.view.js.SearchChatHistoryFunction2;
import com.evletec.v8.im.client.view.js.TextCentextMenu;
import com.evletec.v8.im.client.view.listener.DProgressListener;
import com.evletec.v8.im.em.ContentType;
import com.evletec.v8.im.em.NodeType;
import com.evletec.v8.im.net.LoadGroupMessageAction;
import com.evletec.v8.im.net.LoadPersonMessageAction;
import com.evletec.v8.im.utils.IDUtils;
import com.evletec.v8.im.utils.SourceUtils;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TreeItem;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息管理窗口
 */
@SuppressWarnings("static-access")
public class MessageManage extends Window {
	/**
	 * Absolute path of the chat template directory; all three browsers load chat-show.html from
	 * here.
	 */
	private static  String  basecUrl        = SourceUtils.getSourceAbsPath("/template/chat/");
	/**
	 * Screen size read once per class load; the constructor derives the window size from it.
	 */
	static Dimension d=Toolkits.getScreenSize();
	/**
	 * Static, so shared by every instance: maps a personal user id to its contact tree node;
	 * filled by addFriendlistNode and read by actionsel to select that contact.
	 */
	static Map<String,TreeNode> TreeNodeMap= new HashMap<String,TreeNode>();
	LinkItem  linkman;
	LinkItem  qunliao;
	LinkItem  systemms;
	SearchInput searchinput;
	/**
	 * Header link that is currently highlighted; each tab handler unselects it before recording
	 * its own link, so only one link stays selected.
	 */
	private LinkItem currentItem;
	/**
	 * Shows exactly one of linkmansite, qunliaosite or sysmsgsite inside centersite.
	 */
	private StackLayout stackLayout;
	private Composite centersite;//容器
	private SashForm linkmansite;//联系人
	private Composite treesite;//树容器
	private CTree persontree;     //联系人树形
	private SashForm qunliaosite; //群聊
	private CList    groupList;    //所在群组
	private SashForm sysmsgsite;//系统
	
	/**
	 * Contact hierarchy from FriendsLite, replaced in createDialogArea and passed to
	 * realodFriendTree.
	 */
	JSONArray orgdata=new JSONArray();
	/**
	 * One browser per tab: msgout for contacts, msgout1 for groups, msgout2 for system messages.
	 */
	Browser   msgout;   //消息记录
	Browser   msgout1;  //消息记录
	Browser   msgout2;  //消息记录
	/**
	 * cuuser is the contact last picked in the tree and cuuser1 the group last picked in the list;
	 * each selection handler sets one and nulls the other, so doSearch reloads only the most
	 * recently picked pane.
	 */
	private User cuuser;
	private User cuuser1;
	
	/**
	 * Target passed to show(User), consumed by actionsel and cleared in dispose.
	 */
	private User user;
	//单例
	private static MessageManage instance;
	/**
	 * A new window is created and opened only when none exists or the previous one was closed; an
	 * existing open window is returned as is, and show() is what brings it forward.
	 */
	public static MessageManage getInstance(){
		if(instance==null||instance.isClosed()){
			instance =new MessageManage();
			instance.open();
		}
		return instance;
	}

	
	public MessageManage(){
		// Width is three quarters of the screen capped at 1000, height four fifths capped at 750;
		// e.g. a 1920x1080 screen gives 1440→1000 by 864→750, while 1280x720 gives 960 by 576.
		super("消息管理器",Math.min(d.width*3/4, 1000),Math.min(d.height*4/5, 750),SWT.MAX|SWT.MIN);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		
		// One-column grid: top bar, separator line, then the stacked center area that takes the
		// remaining space.
		Composite main=new Composite(parent,SWT.NONE);
		main.setBackground(new Color(getDisplay(),237,238,238));
		//主布局
		GridLayout  mainlayout=new GridLayout();
		mainlayout.marginWidth=0;
		mainlayout.marginHeight=0;
		mainlayout.verticalSpacing=1;
		main.setLayout(mainlayout);
		
		//顶部操作区
		Composite topsite=new Composite(main,SWT.NONE);
		GridData toplay=new GridData(GridData.FILL_HORIZONTAL);
		toplay.heightHint=50;
		topsite.setLayoutData(toplay);
		// Six columns: three tab links, a spacer label that absorbs spare width to push the search
		// field and button to the right edge, the search field and the button.
		topsite.setLayout(new GridLayout(6,false));
		GridData titemlay=new GridData();
		titemlay.widthHint=90;
		titemlay.heightHint=40;
		// One font object is shared by all three tab links.
		Font    titemft=new Font(getDisplay(),"",10,SWT.BOLD);
		
		//联系人
		linkman=new LinkItem(topsite,SWT.NONE);
		linkman.setText("联系人");
		linkman.setFont(titemft);
		linkman.setLayoutData(titemlay);
		linkman.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Same pattern in all three tab handlers: unselect the previous link, record this
				// one, swap the stack's top control, then relayout centersite, since StackLayout
				// shows the new control only after layout.
				if(currentItem!=null&&currentItem!=linkman){
					currentItem.setSelection(false);
				}
				currentItem=linkman;
				stackLayout.topControl=linkmansite;
				centersite.layout();
			}
		});
		// Contacts is the initial tab, matching the topControl set further down.
		currentItem=linkman;
		linkman.setSelection(true);
		
		//群聊
		qunliao=new LinkItem(topsite,SWT.NONE);
		qunliao.setText("群聊");
		qunliao.setFont(titemft);
		qunliao.setLayoutData(titemlay);
		qunliao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(currentItem!=null&&currentItem!=qunliao){
					currentItem.setSelection(false);
				}
				currentItem=qunliao;
				stackLayout.topControl=qunliaosite;
				centersite.layout();
			}
		});
		
		systemms=new LinkItem(topsite,SWT.NONE);
		systemms.setText("系统消息");
		systemms.setFont(titemft);
		systemms.setLayoutData(titemlay);
		systemms.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(currentItem!=null&&currentItem!=systemms){
					currentItem.setSelection(false);
				}
				currentItem=systemms;
				stackLayout.topControl=sysmsgsite;
				centersite.layout();
			}
		});
		
		//搜索
		Label   space=new Label(topsite,SWT.NONE);
		space.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		searchinput=new SearchInput(topsite, SWT.BORDER);
		GridData searchlay=new GridData();
		searchlay.widthHint=200;
		searchinput.setLayoutData(searchlay);
		searchinput.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent e){
				// Both the main Enter key and the keypad Enter start a search.
				if (e.keyCode == SWT.CR||e.keyCode == SWT.KEYPAD_CR){
					 doSearch();
				}
			}
		 });
		//搜索按钮
		CustomButton  searbutton=new CustomButton(topsite,SWT.NONE);
		searbutton.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		searbutton.setText("搜索");
		GridData btnlay=new GridData();
		btnlay.widthHint=80;
		btnlay.heightHint=40;
		searbutton.setLayoutData(btnlay);
		searbutton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				doSearch();
			}
		});
		
		//分割条
		GridData linelay=new GridData(GridData.FILL_HORIZONTAL);
		Label   linesep =new Label(main,SWT.NONE|SWT.SEPARATOR|SWT.HORIZONTAL);
		linesep.setLayoutData(linelay);
		
		//堆栈布局
		 stackLayout = new StackLayout();
		 //容器
		 centersite=new Composite(main,SWT.NONE);
		 centersite.setLayoutData(new GridData(GridData.FILL_BOTH));
		 centersite.setLayout(stackLayout);
		 
		 //联系人
		  linkmansite=new SashForm(centersite,SWT.HORIZONTAL);
		  linkmansite.setLayout(new FillLayout());
		  
		  treesite=new Composite(linkmansite,4);
		  treesite.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		  treesite.setLayout(new FillLayout());
		  persontree=new CTree(treesite, SWT.SINGLE|SWT.FULL_SELECTION);
		  orgdata=FriendsLite.getDataList(false);
		  //联系人树事件
		  persontree.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent e) {
					try{
						// An empty selection makes the [0] access throw; the catch swallows it, so
						// the click does nothing.
						TreeNode item=(TreeNode) persontree.getSelection()[0];
						cuuser=item.getUser();
						 loadHistory(item.getUser(),"");
						 cuuser1=null;
					}catch(Exception e1){}
				}
			  });
		  realodFriendTree(orgdata);
		  
		  //聊天记录
		  Composite   rightsite=new Composite(linkmansite,4);
		  rightsite.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		  GridLayout  rightsitelay=new GridLayout();
		  rightsite.setLayout(rightsitelay);
		  
		  msgout=new Browser(rightsite, SWT.NONE);
		  msgout.setLayoutData(new GridData(GridData.FILL_BOTH));
		  msgout.setJavascriptEnabled(true);
		  msgout.setUrl(basecUrl+"chat-show.html");
		  //页面准备完成后再选中联系人、载入记录
		  msgout.addProgressListener(new DProgressListener() {
			  public void completed(ProgressEvent e) {
				  actionsel();
			  }
		  });
		  //添加js传送数据方法
		  DataTranseFunction dt=new DataTranseFunction(msgout,"WinGetSendData");
		  //JavaopenFileUrl
		  JSopenFileUrl  outfunc=new JSopenFileUrl(msgout,"JavaopenFileUrl");
		  //JavaopenFolderUrl
		  OpenFolderFunction  outfunc1=new OpenFolderFunction(msgout,"JavaopenFolderUrl");
		  //send by js
		  JSTransferFileFunction outfunc2=new JSTransferFileFunction(msgout,"JavaTransferFile");
		  //showimage
		  JSshowImageFunction  showImgUrl=new JSshowImageFunction(msgout, "JavashowImage");
		  //查询聊天记录
		  SearchChatHistoryFunction  loadDataUrl=new SearchChatHistoryFunction(msgout,"JavaLoadChatHistory");
		  //文件右键菜单
		  FileCentextMenu   fmenu=new FileCentextMenu(this,msgout,"ClientShowFileNemu");
		  fmenu.setCandelete(false);
		  //文本操作右键菜单
		  TextCentextMenu  tmenu=new TextCentextMenu(this,msgout, "ClientShowTextNemu");
		  tmenu.setCandelete(false);
		  // Attaching an empty SWT menu replaces the browser's native context menu, leaving the
		  // script-driven file and text menus as the ones the page opens.
		  msgout.setMenu(new Menu(getShell()));
		  
		  
		  // Tree takes 30% of the width, history 70%.
		  linkmansite.setWeights(new int[]{3,7});
		 
		  // Contacts pane is the first one shown, in step with the initial linkman selection.
		  stackLayout.topControl=linkmansite;
		  
		  //群聊
		  qunliaosite=new SashForm(centersite,SWT.HORIZONTAL);
		  qunliaosite.setLayout(new FillLayout());
		  
		  Composite  groupsite=new Composite(qunliaosite,4);
		  groupsite.setLayout(new FillLayout());
		  groupList=new CList(groupsite,SWT.NONE);
		  groupList.addItemClickListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent event) {
					try{
						CListItem  citem=groupList.getSelection();
						// The group is resolved from the clicked item's id; any failure, such as
						// no selection, is swallowed.
						User  guser=UserManager.getUser(citem.getId());
						cuuser1=guser;
						loadHistory1(guser, "");
						cuuser=null;
					}catch(Exception e){}
				}
		  });
		  
		  
		  Composite   rightsite1=new Composite(qunliaosite,4);
		  rightsite1.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		  GridLayout  rightsitelay1=new GridLayout();
		  rightsite1.setLayout(rightsitelay1);
		  
		  msgout1=new Browser(rightsite1, SWT.NONE);
		  msgout1.setLayoutData(new GridData(GridData.FILL_BOTH));
		  msgout1.setJavascriptEnabled(true);
		  msgout1.setUrl(basecUrl+"chat-show.html");
		  //添加js传送数据方法
		  DataTranseFunction dt1=new DataTranseFunction(msgout1,"WinGetSendData");
		  //JavaopenFileUrl
		  JSopenFileUrl   outfunc3=new JSopenFileUrl(msgout1,"JavaopenFileUrl");
		  //JavaopenFolderUrl
		  OpenFolderFunction  outfunc4=new OpenFolderFunction(msgout1,"JavaopenFolderUrl");
		  //send by js
		  JSTransferFileFunction outfunc5=new JSTransferFileFunction(msgout1,"JavaTransferFile");
		  //showimage
		  JSshowImageFunction  showImgUrl1=new JSshowImageFunction(msgout1, "JavashowImage");
		  //查询聊天记录
		  SearchChatHistoryFunction  loadDataUrl1=new SearchChatHistoryFunction(msgout1,"JavaLoadChatHistory");
		  //文件右键菜单
		  FileCentextMenu   fmenu1=new FileCentextMenu(this,msgout1,"ClientShowFileNemu");
		  fmenu1.setCandelete(false);
		  //文本操作右键菜单
		  TextCentextMenu  tmenu1=new TextCentextMenu(this,msgout1, "ClientShowTextNemu");
		  tmenu1.setCandelete(false);
		  
		  
		  msgout1.setMenu(new Menu(getShell()));
		  
		  // Same 3:7 split as the contacts tab.
		  qunliaosite.setWeights(new int[]{3,7});
		  
		  //系统消息
		  sysmsgsite=new SashForm(centersite,SWT.HORIZONTAL);
		  sysmsgsite.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		  sysmsgsite.setLayout(new FillLayout());
		  
		  Composite  sysleftsite=new Composite(sysmsgsite,4);
		  sysleftsite.setLayout(new FillLayout());
		  // Item order matters: the selection handler maps the first entry to TASK and the second
		  // to SYSTEM.
		  TextList   systype=new TextList(sysleftsite, SWT.NONE);
		  systype.addItem("待办提醒");
		  systype.addItem("系统通知");
		  systype.update();
		  systype.addSelectionListener(new SelectionAdapter(){
			   public void widgetSelected(SelectionEvent event) {
				   System.out.println(event);
				   // detail 0 loads TASK-type messages; any other value loads SYSTEM-type.
				   if(event.detail==0){
					   loadHistory2(ContentType.TASK.value(),"");
				   }else{
					   loadHistory2(ContentType.SYSTEM.value(),"");
				   }
			   }
		  });
		  
		  
		  Composite   rightsite2=new Composite(sysmsgsite,4);
		  rightsite2.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		  GridLayout  rightsitelay2=new GridLayout();
		  rightsite2.setLayout(rightsitelay2);
		  
		  msgout2=new Browser(rightsite2, SWT.NONE);
		  msgout2.setLayoutData(new GridData(GridData.FILL_BOTH));
		  msgout2.setJavascriptEnabled(true);
		  msgout2.setUrl(basecUrl+"chat-show.html");
		  //showimage
		  JSshowImageFunction  showImgUrl2=new JSshowImageFunction(msgout2, "JavashowImage");
		  //查询聊天记录
		  SearchChatHistoryFunction2  loadDataUrl2=new SearchChatHistoryFunction2(msgout2,"JavaLoadChatHistory");
		  //右键菜单
		  msgout2.setMenu(new Menu(getShell()));
		  
		  // System categories get 20% of the width, messages 80%.
		  sysmsgsite.setWeights(new int[]{2,8});
		  return main;
	}

	@Override
	protected void createCompletion() {
		// Fills the group list once the dialog area exists, since loadGroupList needs groupList.
		loadGroupList("");
		
	}
	
	//联系人树形
	void  realodFriendTree(JSONArray json){
		// Rebuild order: clear the tree, add nodes recursively from the root, refresh, then expand
		// the top level.
		persontree.removeAll();
		addFriendlistNode(json,null);
		persontree.update();
		setExpandedFirst();
	}
	//添加联系人
		void addFriendlistNode(JSONArray json,TreeNode parent){
			// Each JSON object carries SID, SORGKINDID, SNAME and SFNAME; PSM kinds become contact
			// leaves with a user, a 16px head image and a TreeNodeMap entry, while other kinds
			// recurse into "children". An exception stops the rest of that level only, because
			// each nested call has its own catch.
			try {
				for(int m = 0; m < json.length(); m++) {
					JSONObject tt = json.getJSONObject(m);
					// The logged-in user's own entry is left out of the tree.
					if(UserManager.getCurrentUser().getId().equals(tt.getString("SID"))) continue;
					TreeNode item = null;
					if(parent == null) {
						item = new TreeNode(persontree, SWT.NONE, tt.getString("SID"),tt.getString("SORGKINDID"));
					}else {
						item = new TreeNode(parent, SWT.NONE, tt.getString("SID"),tt.getString("SORGKINDID"));
					}
					item.setText(tt.getString("SNAME"));
					// The full name (SFNAME) is kept as item data, while SNAME is the visible
					// label.
					item.setData(tt.getString("SFNAME"));
					if(NodeType.get(tt.getString("SORGKINDID")) == NodeType.PSM) {
						Personal psm = (Personal) UserManager.getUser(tt.getString("SID"));
						item.setUser(psm);
						item.setImage(psm.getHeadImage(16));
						TreeNodeMap.put(psm.getId(), item);
					} else {
						JSONArray child = tt.getJSONArray("children");
						if(child.length() > 0) {
							addFriendlistNode(child,item);
						}
					}
				}
				
			} catch(Exception e) {
			}
		}
		
		//展开第一层
		void setExpandedFirst(){
			// Only top-level items are expanded; deeper groups stay collapsed.
			for (TreeItem item:persontree.getItems()){
				item.setExpanded(true);
			}
		}
		
		//搜索
		private void  doSearch(){
			// The filter applies to whichever contact or group is current; with neither picked
			// nothing loads, and the system tab is never searched.
			String  text=searchinput.getText();
			if(cuuser!=null){
				 loadHistory(cuuser,text);
			}
			if(cuuser1!=null){
				loadHistory1(cuuser1,text);
			}
			
		}
		
    //载入历史记录
	void loadHistory(final User user,final String text){
		// The loading view opens first, then the fetch runs later on the UI thread through
		// asyncExec; Personal users load person messages and anything else loads group messages.
		// The list is stored under a new GUID and the page gets only that id. loading.close() sits
		// after the catch, so the view closes whether the load succeeds or fails.
		final LoadingView  loading=new LoadingView(getShell());
		loading.open();
		getDisplay().asyncExec(new Runnable(){
			public void run(){
				try{
					List<Message>  list=new ArrayList<Message>();
				   if(user instanceof Personal){
					  list=LoadPersonMessageAction.getMessageList(user.getId(),text);
				   }else{
					  list=LoadGroupMessageAction.getMessageList(user.getId(),text);
				   }
				   String  id=IDUtils.getGUID();
				   SearchChatHistoryFunction.SMSG.put(id, list);
				   msgout.execute("loadChatHistory('"+id+"')");
				}catch(Exception e){
					e.printStackTrace();
				}
				loading.close();
			}
		});
	}
	//载入所在群组
	void loadGroupList(String word){
		try{
			// Existing rows are cleared; getCListItem reuses a row with the same id if the list
			// still returns one, otherwise a new row is created, and then its fields are
			// refreshed.
			groupList.clearAll();
			List<Group> glist=UserManager.searchGroup(word);
			for(int m=0;m<glist.size();m++){
				    Group group=glist.get(m);
				    CListItem  citem=groupList.getCListItem(group.getId());
				    if(citem==null){
				      citem=new CListItem(groupList,SWT.NONE);
				    }
			        citem.setId(group.getId());
				    citem.setTitle(group.getName());
				    citem.setText(group.getMemberNames());
				    citem.setImage(group.getHeadImage(100));
				}
			groupList.update();
		}catch(Exception e){e.printStackTrace();}
	   
	}
	//载入历史记录
		void loadHistory1(final User user,final String text){
			// Same flow as loadHistory, but the result is rendered in the group browser msgout1.
			final LoadingView  loading=new LoadingView(getShell());
			loading.open();
			getDisplay().asyncExec(new Runnable(){
				public void run(){
					try{
						List<Message>  list=new ArrayList<Message>();
					   if(user instanceof Personal){
						  list=LoadPersonMessageAction.getMessageList(user.getId(),text);
					   }else{
						  list=LoadGroupMessageAction.getMessageList(user.getId(),text);
					   }
					   String  id=IDUtils.getGUID();
					   SearchChatHistoryFunction.SMSG.put(id, list);
					   msgout1.execute("loadChatHistory('"+id+"')");
					}catch(Exception e){
						e.printStackTrace();
					}
					loading.close();
				}
			});
		}
	
	//载入历史消息
		void loadHistory2(final String systype,final String text){
			// Same loading and async pattern; messages come from the local store by system type
			// and filter text and are handed to msgout2 through SearchChatHistoryFunction2's map.
			final LoadingView  loading=new LoadingView(getShell());
			loading.open();
			getDisplay().asyncExec(new Runnable(){
				public void run(){
					try{
						List<Message>  list=SQLLite.getSysMessageList(systype,text);
						  String  id=IDUtils.getGUID();
						   SearchChatHistoryFunction2.SMSG.put(id, list);
						   msgout2.execute("loadChatHistory('"+id+"')");
					}catch(Exception e){
						e.printStackTrace();
					}
					loading.close();
				}
			});
		}
	
		/**
		 * Activates and forces focus onto the existing window.
		 */
		public void show(){
			setActive();
			forceActive();
		}
		
		/**
		 * Only records the target; the tab and history switch happen in actionsel on msgout's next
		 * completed page load.
		 */
		public void show(final User user){
			this.show();
			this.user=user;
		}
		
		/**
		 * Personal targets switch to the contacts tab, select their node from TreeNodeMap and load
		 * its history; others switch to the group tab, select the list row with that id and load
		 * the group history. Failures such as a missing row are swallowed, and cuuser and cuuser1
		 * are left unchanged, so a later search uses the last clicked item.
		 */
		private void actionsel(){
			if(user==null)return;
			try{
				if(user instanceof Personal){
					// The link is highlighted here directly because setting the selection in code
					// does not run the tab handler.
					linkman.setSelection(true);
					if(currentItem!=null&&currentItem!=linkman){
						currentItem.setSelection(false);
					}
					currentItem=linkman;
					stackLayout.topControl=linkmansite;
					centersite.layout();
					persontree.setSelection(TreeNodeMap.get(user.getId()));
					loadHistory(user, "");
				}else{
					qunliao.setSelection(true);
					if(currentItem!=null&&currentItem!=qunliao){
						currentItem.setSelection(false);
					}
					currentItem=qunliao;
					stackLayout.topControl=qunliaosite;
					centersite.layout();
					groupList.getCListItem(user.getId()).setSelection(true);
					loadHistory1(user, "");
				}
			}catch(Exception e){
				
			}
			
		}
		/**
		 * Clears the pending target before the window is disposed.
		 */
		public void dispose(){
			user=null;
			super.dispose();
		}

}
