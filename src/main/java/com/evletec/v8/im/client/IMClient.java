/*
 * Runs the SWT desktop chat client as static state and entry points: start builds the display,
 * shows the login window, then spins the event loop until stop clears the run flag. A login
 * through clientLogin fills in the current user, creates the chat client with a shared callback
 * and connects. If the connection drops while auto-reconnect is on, that callback starts a thread
 * that retries every three seconds. Incoming text is parsed and processed on the UI thread.
 * Uploads and downloads run on their own threads, tracked by file id so they can be paused,
 * resumed or cancelled.
 */
package com.evletec.v8.im.client;

import com.evletec.v8.im.bean.FileInfo;
import com.evletec.v8.im.bean.ImageInfo;
import com.evletec.v8.im.client.db.GroupLite;
import com.evletec.v8.im.client.db.SQLLite;
import com.evletec.v8.im.client.template.bean.Message;
import com.evletec.v8.im.client.ui.FileOpenner;
import com.evletec.v8.im.client.user.Group;
import com.evletec.v8.im.client.user.Personal;
import com.evletec.v8.im.client.user.UserManager;
import com.evletec.v8.im.client.view.ChatWindow;
import com.evletec.v8.im.client.view.LoginWindow;
import com.evletec.v8.im.client.view.SideWindow;
import com.evletec.v8.im.client.view.listener.FileUploadListener;
import com.evletec.v8.im.client.view.listener.ImageUploadListener;
import com.evletec.v8.im.client.view.listener.LoginListener;
import com.evletec.v8.im.em.ContentType;
import com.evletec.v8.im.em.GroupActions;
import com.evletec.v8.im.em.OnlineState;
import com.evletec.v8.im.net.ChangePasswordAction;
import com.evletec.v8.im.net.FileDownloadAction;
import com.evletec.v8.im.net.FileUploadAction;
import com.evletec.v8.im.net.GroupAction;
import com.evletec.v8.im.net.HeaderAction;
import com.evletec.v8.im.net.ImageUploadAction;
import com.evletec.v8.im.net.LoadOrgInfoAction;
import com.evletec.v8.im.net.LoadSystemParamAction;
import com.evletec.v8.im.net.LoginAction;
import com.evletec.v8.im.net.LogoutAction;
import com.evletec.v8.im.net.PersonAction;
import com.evletec.v8.im.net.RecivedAction;
import com.evletec.v8.im.net.chat.ChatClient;
import com.evletec.v8.im.net.chat.ChatClientHandler;
import com.evletec.v8.im.utils.IDUtils;
import com.evletec.v8.im.utils.SourceUtils;
import com.evletec.v8.im.utils.Toolkit;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IMClient {

	final static Logger LOGGER = LoggerFactory.getLogger(IMClient.class);

	
	/**
	 * The single Display for the process, created in start and used for the event loop, asyncExec
	 * and timerExec.
	 */
	protected static Display display;
	/**
	 * On Windows and macOS this is a hidden zero-size shell made in start; otherwise it is
	 * replaced by the login window's shell and later by the main window's shell.
	 */
	protected static Shell shell;
	/**
	 * Starts true and is cleared only in start when the OS name contains "win" or "mac", so every
	 * other OS name is handled as Linux.
	 */
	public static boolean islinux = true;
	/**
	 * Condition of the loop in keep; stop clears it, and callbacks, timers and connect return
	 * early once it is false.
	 */
	static boolean isrun = false;//运行状态标识
	
	public static boolean isonline = false;//在线状态
	/**
	 * Cleared by stop and offline so the reconnect thread's loop ends; clientLogin and online set
	 * it again.
	 */
	public static boolean autoconn = true;//是否自动重连
	
	/**
	 * Set by the reconnect thread around each online call; while true, connect skips setOnline and
	 * only fetches online users.
	 */
	public static boolean isreconn = false;//是否是重连
	
	private static LoginWindow login;
	static SideWindow mainwin;
	
	private static ChatWindow currentChat;
	
	/**
	 * Read per user from the local database after login; Boolean.valueOf gives false for null or
	 * any text other than "true", ignoring case.
	 */
	public static boolean sendNeedCtrl = false; //消息发送按键是否需要Ctrl按下
	
	public static String messagePanelKey = "CTRL+ALT+X";
	public static String screenshotsKey = "CTRL+ALT+C";
	
	/**
	 * Head code given to the current user by clientLogin when the server returns a blank head.
	 */
	public static String PSM_DEFAULT_HEAD = "176"; //默认头像
	
	public static String username;	//当前用户名
	public static String password;	//当前密码
	
	public static Image sysicon = SourceUtils.getSysIcon();
	public static String imTitle = "TLv8 IM";
	public static String imVersion = "1.0";
	
	/**
	 * Created in clientLogin; connect, initedCall, loadComplete, offline and the send methods use
	 * it without a null check, so they need a prior successful login.
	 */
	static ChatClient chatclient;
	
	/**
	 * Keyed by file id; an entry is added before an upload starts and removed on completion or
	 * cancel, so switchUploadFile can tell a running or paused upload from none.
	 */
	static Map<String,FileUploadAction> fileUploaderMap = new ConcurrentHashMap<String,FileUploadAction>();//上传线程和界面线程都用
	/**
	 * Keyed by file id; cancelDownloadFile looks the action up here to set its cancel flag.
	 */
	static Map<String,FileDownloadAction> fileDownloaderMap = new HashMap<String,FileDownloadAction>();
	
	public static void main(String[] args) {
		start();
	}
	
	/**
	 * Order matters: app name and version are set before Display.getDefault creates the display,
	 * the update check is queued so it runs only once the event loop is dispatching, and keep
	 * blocks until isrun is false.
	 */
	public static void start(){
		
		Display.setAppName(imTitle);
		Display.setAppVersion(imVersion);
		
		display = Display.getDefault();
		
		String osname = FileOpenner.getOSName();
		
		System.out.println(osname);
		
		if(osname.contains("win") || osname.contains("mac")){
			shell = new Shell(display,SWT.NO_TRIM);
			shell.setText(imTitle);
			shell.setImage(sysicon);
			shell.setSize(0, 0);
			shell.setVisible(false);
			islinux = false;
		}
		
		// Must be true before initConfig, because connect and the callbacks do nothing while it is
		// false.
		isrun = true;
		
		initConfig();
		
		display.asyncExec(ClientUpdater::update);//登录窗口加载完（等待框关闭）后再检查，免得更新提示随等待框关闭
			
		keep();
	}
	
	
	/**
	 * stop(false) ends the current loop without exiting the JVM; start then builds a new loop, so
	 * this call blocks while the restarted client runs.
	 */
	public static void restart(){
		stop(false);
		start();
	}
	
	/**
	 * 保持进程运行
	 */
	private static void keep(){
		// readAndDispatch returns false when no event is pending, and sleep then waits for the
		// next one, so the loop does not spin; it exits after the dispatch during which isrun
		// turns false.
		while(isrun){
			if(!display.readAndDispatch()){
				display.sleep();
			}
		}
	}
	
	public static void stop(boolean exit){
		
		// Cleared first so a disconnect caused by quitting does not start the reconnect thread.
		autoconn = false;	//标识重连
		
		// Any failure while closing windows is only logged at debug level, so isrun is still
		// cleared and exit still happens.
		try {
			//此处加判断，防止出现dispose异常
			if(!mainwin.getShell().isDisposed()){
				mainwin.close();
			}
			ChatWindowFactory.clearAll();
			
			// Quit and logout are queued on the UI thread rather than run here.
			display.asyncExec(new Runnable() {
				
				@Override
				public void run() {
					if(chatclient != null){
						chatclient.quit();
					}
					LogoutAction.doLogout();
				}
			});
			
		} catch (Exception e) {
			LOGGER.debug(e.toString());
		}
		isrun = false;
		if(exit){
			System.exit(0);
		}
	}
	
	
	//-------------------------------------------------------------------------
	

	/**
	 * 初始化加载
	 */
	private static void initConfig(){
		// The listener stores the credentials in the static fields that clientLogin reads, marks
		// the login as not a reconnect and passes clientLogin's result back to the login window.
		login = new LoginWindow(imTitle);
		login.addLoginlistener(new LoginListener() {
			
			@Override
			public boolean doLogin(String username, String password) {
				IMClient.username = username;
				IMClient.password = password;
				isreconn = false;
				return clientLogin();
			}
		});
		login.show();
		// Linux has no hidden shell, so the login window's shell becomes the base shell for
		// dialogs.
		if(islinux){
			shell = login.getShell();
		}
	}
	 

	public static SideWindow getMainwin() {
		return mainwin;
	}

	public static void setMainwin(SideWindow mainwin) {
		IMClient.mainwin = mainwin;
		// On Linux the main window's shell replaces the login shell as base shell.
		if(islinux){
			shell = mainwin.getShell();
		}
	}

	public static Display getMainDisplay(){
		return display;
	}
	
	public static Shell getBaseShell(){
		return shell;
	}
	
	/**
	 * 获取主窗口
	 * @return
	 */
	public static Shell getMainShell(){
		return mainwin.getShell();
	}

	public static ChatWindow getCurrentChat() {
		return currentChat;
	}

	public static void setCurrentChat(ChatWindow currentChat) {
		IMClient.currentChat = currentChat;
	}
	
	public static Shell getCurrentShell(){
		// Dialogs are parented to the active shell when it exists and is not disposed, so they
		// appear over the window in use; otherwise the base shell is used.
		Shell shell = display.getActiveShell();
		if(shell != null && !shell.isDisposed()){
			return shell;
		}
		return getBaseShell();
	}

	public static ChatClient getChatClient() {
		return chatclient;
	}
	
	public static void alert(String message){
		MessageBox alerts = new MessageBox(getCurrentShell(), SWT.ICON_INFORMATION);
		alerts.setText("提示");
		alerts.setMessage(message);
		alerts.open();
		return ;
	}
	
	public static boolean confirm(String message){
		MessageBox alerts = new MessageBox(getCurrentShell(), SWT.ICON_QUESTION | SWT.OK | SWT.CANCEL);
		alerts.setText("确认");
		alerts.setMessage(message);
		int reid = alerts.open();
		// Only OK returns true; Cancel or closing the box returns false.
		if (SWT.OK == reid) {
			return true;
		}
		return false;
	}
	
	public static void initedCall(){
		chatclient.getOnlineUsers();
	}
	
	/**
	 * Server login first: a non-"success" status shows the server's msg, and a null user id fails
	 * without a message. Any exception shows a generic network alert and returns false. The result
	 * of connect does not change the return value.
	 */
	public static boolean clientLogin() {
		try {
			JSONObject res = LoginAction.doLogin(username, password);
			if(!"success".equals(res.getString("status"))){
				alert(res.getString("msg"));
				return false;
			}
			Personal currentUser = LoginAction.getCurrentUser();
			if (currentUser.getId() == null) {
				return false;
			}
			Personal person = UserManager.getCurrentUser();
			// A previous non-offline state of the current user, for example after logging in again
			// in the same process, is kept; otherwise the user starts ONLINE.
			if (person != null && person.getState() != OnlineState.OFFLINE) {
				currentUser.setState(person.getState());
			} else {
				currentUser.setState(OnlineState.ONLINE);
			}

			Personal dbperson = SQLLite.getUser(currentUser.getCode()); // 获取数据库用户信息
			if (dbperson != null) {
				currentUser.setBgimg(dbperson.getBgimg());
			}

			if (Toolkit.Text.isBlank(currentUser.getHead())) {
				currentUser.setHead(PSM_DEFAULT_HEAD);
			}

			// 初始化当前用户信息
			UserManager.initUserInfo(currentUser);
			
			// The chat client is obtained for this user's id with the shared callback below.
			chatclient = ChatClient.getInstance(currentUser.getId(), chatcalback, true);
			
			// Resetting isonline makes connect open the connection and log in rather than skip
			// that step.
			isonline = false;
			autoconn = true;
			connect();
			
			try {
				// A failed read leaves sendNeedCtrl at its previous value.
				sendNeedCtrl = Boolean.valueOf(SQLLite.getUserBaseValue(currentUser.getId(), "sendNeedCtrl"));
			} catch (Exception e) {
				LOGGER.debug(e.getMessage());
			}
			
		} catch (Exception e) {
			alert("登录异常，请检查网络或检查服务器地址配置！");
			return false;
		}
		return true;
	}
	
	static ChatClientHandler.Callback chatcalback = new ChatClientHandler.Callback() {
		
		// Remembers the last non-offline state across a disconnect so connected can restore it
		// instead of leaving the user OFFLINE.
		OnlineState bfstate = OnlineState.OFFLINE;
		
		@Override
		public void messageReceived(String message) {
			onMessage(message);
		}
		
		@Override
		public void disconnected() {
			
			if (!isrun) {
				return;
			}
			isonline = false;
			// If the user is already OFFLINE, bfstate keeps the earlier value rather than being
			// overwritten with OFFLINE.
			if(UserManager.getCurrentUser().getState() != OnlineState.OFFLINE){
				bfstate = UserManager.getCurrentUser().getState();
			}
			UserManager.getCurrentUser().setState(OnlineState.OFFLINE.toValue());
			if(mainwin != null){
				mainwin.stateNotification();
			}
			if(autoconn){
				// Each pass marks the call as a reconnect, calls online, then waits 3000 ms; the
				// loop ends when connected sets isonline or when stop or offline clears isrun or
				// autoconn. Afterwards setOnline is sent because connect skipped it while isreconn
				// was set.
				new Thread(new Runnable() {
					@Override
					public void run() {
						while(!isonline && isrun && autoconn){//注销、退出或下线后不再重连
							
							isreconn = true;
							online();
							
							try {
								Thread.sleep(3000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						isreconn = false;
						chatclient.setOnline();//重连后通知好友当前状态
					}
				}).start();
			}
		}
		
		@Override
		public void connected() {
			if (!isrun) {
				return;
			}
			isonline = true;
			// Only an OFFLINE state set by disconnected is replaced, so a state the user chose
			// meanwhile is kept.
			if(UserManager.getCurrentUser().getState() == OnlineState.OFFLINE){
				UserManager.getCurrentUser().setState(bfstate);
			}
			if(mainwin != null){
				mainwin.stateNotification();
			}
		}
	};
	
	//客户端资源加载完成
	public static void loadComplete(){
		
		if(!isrun){
			return;
		}
		
		//数据控机中的消息通知
		chatclient.loadWaitMessage();
		
		//加载任务
		loadTaskExec();
	}
	
	//同一个计时器：联系人重新加载时不再多出一路待办提醒
	static Runnable taskTimer = new Runnable() {
		@Override
		public void run() {
			// loadTaskExec reschedules this same Runnable, so the reminders form a repeating
			// chain; returning here after stop ends it.
			if(!isrun){
				return;
			}
			loadTaskExec();
		}
	};
	
	//每五分钟检测一次用户代办
	public static void loadTaskExec(){
		
		//默认5分钟
		String taskremind = SQLLite.getBaseValue("taskremind");
		// A missing or non-numeric "taskremindstep" leaves the default of 5 minutes.
		int step = 5;
		try {
			step = Integer.parseInt(SQLLite.getBaseValue("taskremindstep"));
		} catch (Exception e) {
		}
		
		// The interval is minutes times 60000 ms, e.g. 5 gives 300000 ms. When "taskremind" is not
		// "true", no timer is scheduled and the chain stops. Reusing one Runnable lets SWT reset a
		// pending timer instead of adding a second.
		if(Boolean.valueOf(taskremind)){
			chatclient.loadTask();
			display.timerExec(step*60*1000, taskTimer);
		}
	}
	
	/**
	 * 建立聊天服务器连接
	 */
	public static boolean connect() {
		if(!isrun){
			return false;
		}
		try {
			// When already online, opening the connection and logging in are skipped.
			if(!isonline){
				if(!chatclient.connect()){
					return false;
				}
				loginchat(); //登录到服务器
			}
			// On a first connect the setOnline result decides success, and online users are
			// fetched only if it succeeded; during a reconnect users are fetched and true is
			// returned. Any exception returns false.
			if(!isreconn){   //不为重连
				boolean cd = chatclient.setOnline();
				if(cd){
					chatclient.getOnlineUsers();
				}
				return cd;
			}else{
				chatclient.getOnlineUsers();
			}
			
			return true;
		} catch (Exception e) {
			return false;
		}

	}
	
	/**
	 * 登录到聊天服务器
	 */
	public static void loginchat(){
		chatclient.login(UserManager.getCurrentUser().getId(), "PC");
	}
	
	/**
	 * 连接服务器重新上线
	 */
	public static void online(){
		if(!isrun){
			return;
		}
		// Reenables auto-reconnect; on success the main window reloads its friend list and state
		// note.
		autoconn = true;
		boolean conn = connect();
		if(conn && IMClient.getMainwin() != null){
			IMClient.getMainwin().loadFriendsList();
			IMClient.getMainwin().changeUserSateNote();
		}
	}
	
	/**
	 * 下线
	 */
	public static void offline(){
		if(!isrun){
			return;
		}
		// Cleared before quit so the resulting disconnect does not start the reconnect thread.
		autoconn = false;
		chatclient.quit();
		if(IMClient.getMainwin() != null){
			IMClient.getMainwin().stateNotification();
		}
	}
	
	/**
	 * 加载系统基础信息
	 * @return
	 */
	public static JSONObject loadSystemParams(){
		return LoadSystemParamAction.load();
	}
	
	/**
	 * 加载好友列表
	 * @return
	 */
	public static JSONArray loadFriendsList(){
		return LoadOrgInfoAction.load();
	}
	
	/**
	 * 从服务器加载群组信息
	 * @return
	 */
	public static List<Group> loadGroupList(){
		
		// Online, groups come from the server; offline, the locally stored list is used.
		if(isonline){
			return GroupAction.loadGroup();
		}
		return GroupLite.getDataList();
	}
	
	
	/**
	 * 修改头像
	 * @param head 
	 */
	public static boolean updateHeader(String head){
		try {
			return HeaderAction.updateHeader(head);
		} catch (Exception e) {
			alert(e.getMessage());
			return false;
		}
	}
	
	
	//添加一条新的消息
	public static void addNewMessage(Message msg){
		IMClient.getMainwin().loadChatList();
	}

	
	
	/**
	 * 响应创建群
	 * @param group
	 */
	public static boolean onCreateGroup(Group group){
		try {
			return GroupAction.createGroup(group);
		} catch (Exception e) {
			alert(e.getMessage());
			return false;
		}
	}
	
	/**
	 * 响应修改群资料
	 * @param group
	 * @return
	 */
	public static boolean onUpdateGroup(Group group){
		try {
			return GroupAction.updateGroup(group);
		} catch (Exception e) {
			alert(e.getMessage());
		}
		return false;
	}
	
	/**
	 * 解散群
	 * @param group
	 */
	public static boolean onDissolutionGroup(Group group){
		
		// The DELETE group action, with content like {"action":...,"groupid":...}, is sent to the
		// group first. The group is removed only if that send succeeds, which needs the client to
		// be online.
		try {
			Message msg = new Message();
			msg.setId(IDUtils.getGUID());
			msg.setContentType(ContentType.GROUPAC.value());
			JSONObject acjs = new JSONObject();
			acjs.put("action", GroupActions.DELETE.value());
			acjs.put("groupid", group.getId());
			msg.setContent(acjs.toString());
			msg.setFrom(UserManager.getCurrentUser().getId());
			msg.setTo(group.getId());
			msg.setSendTime(new Date().getTime());
			if(!onSendMessage(msg)){
				return false;
			}
			return GroupAction.removeGroup(group);
		} catch (Exception e) {
			alert(e.getMessage());
		}
		return false;
	}
	
	/**
	 * 响应上传图片
	 * @param imageinfo
	 * @param uploadlistener
	 */
	public static void onUploadImage(ImageInfo imageinfo,ImageUploadListener uploadlistener){
		// Runs on the calling thread; progress is ignored and the listener gets the same image
		// info on completion.
		new ImageUploadAction(imageinfo, new ImageUploadAction.UploadListener() {
			@Override
			public void onProgress(long processedSize) {
			}
			@Override
			public void onCompleted() {
				uploadlistener.onCompleted(imageinfo);
			}
		}).upload();
	}
	
	/**
	 * 响应上传文件 
	 * @param fileinfo
	 * @param uploadlistener
	 */
	public static void onUploadFile(FileInfo fileinfo,FileUploadListener uploadlistener){
		LOGGER.info("上传文件名："+fileinfo.getName());
		LOGGER.info("上传文件路径："+fileinfo.getFileUrl());
		// The action is registered in fileUploaderMap before upload starts so switchUploadFile and
		// cancelUploadFile can find it; completion removes it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				FileUploadAction fileuploadaction = new FileUploadAction(fileinfo, new FileUploadAction.UploadListener() {
					@Override
					public void onProgress(long processedSize) {
						
						try {
							// E.g. 512 of 2048 bytes gives 25. With a size of zero the float
							// division yields Infinity (or NaN before any progress), which
							// Math.round turns into Integer.MAX_VALUE or 0. Failures in the
							// database update or listener are swallowed so the upload continues.
							int percent = Math.round((float) processedSize/fileinfo.getSize()*100);
							fileinfo.setProgress(percent);
							SQLLite.updateFileInfo(fileinfo);
							uploadlistener.onProgress(fileinfo, processedSize);
						} catch (Exception e) {
						}
					}
					
					@Override
					public void onCompleted() {
						LOGGER.info("上传文件【"+fileinfo.getName()+"】完成");
						uploadlistener.onCompleted(fileinfo);
						IMClient.fileUploaderMap.remove(fileinfo.getId());
					}
				});
				fileUploaderMap.put(fileinfo.getId(), fileuploadaction);
				fileuploadaction.upload();
			}
		}).start();
	}
	
	/**
	 * 开始，停止文件上传
	 * @param fileinfo
	 */
	public static void switchUploadFile(FileInfo fileinfo,FileUploadListener uploadlistener){
		
		try {
			
			final FileUploadAction fileuploadaction = fileUploaderMap.get(fileinfo.getId());
			
			// A registered paused upload resumes on a new thread, a registered running one is
			// paused, and an unregistered one (first start or after cancel) starts anew.
			if(fileuploadaction != null){
				if(fileuploadaction.isPaused()){
					new Thread(new Runnable() {
						@Override
						public void run() {
							fileuploadaction.upload();
						}
					}).start();
				}else{
					fileuploadaction.pause();
				}
			}else{
				onUploadFile(fileinfo, uploadlistener);
			}
				
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 取消文件上传
	 * @param fileinfo
	 */
	public static void cancelUploadFile(FileInfo fileinfo){
		try {
			FileUploadAction fileuploadaction = fileUploaderMap.get(fileinfo.getId());
			if(fileuploadaction != null){
				fileuploadaction.pause();
				// Pausing and then removing the entry makes the next switch start a fresh upload
				// through onUploadFile.
				fileUploaderMap.remove(fileinfo.getId());//取消后再切换不会续传
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 下载图片
	 * @param image
	 */
	public static void onDownloadImage(final ImageInfo image,final Browser msgout){
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				new FileDownloadAction(image.getId(), new FileDownloadAction.DownloadListener() {
					@Override
					public void onProgress(long processedSize) {
					}
					@Override
					public void onCompleted(String savepath) {
						
						// The saved path becomes url and fileUrl and its file name the title, e.g.
						// "/tmp/a.png" gives "a.png". The record is then stored and the given
						// browser, or without one the forward window, is updated.
						image.setTitle(new File(savepath).getName());
						image.setUrl(savepath);
						image.setFileUrl(savepath);
						
						try {
							SQLLite.updateImageInfo(image);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						if(msgout != null){
							WaitDownload.onCompleted(image,msgout);
						}else{
							WaitDownload.onCompleted(image);//转发窗口
						}
						IMClient.getMainwin().loadChatList();
					}
					@Override
					public void onError() {
						
						if(msgout != null){
							WaitDownload.onLoadError(image,msgout);
						}else{
							WaitDownload.onLoadError(image);//转发窗口
						}
					}
				}).download();
			}
		}).start();
		
	}
	
	public static void onDownloadImage(final ImageInfo image){
		onDownloadImage(image, null);
	}
	
	/**
	 * 下载文件
	 * @param fileinfo
	 */
	public static void onDownloadFile(final FileInfo fileinfo,final Browser msgout){
		// The download runs on its own thread so the caller is not blocked.
		new Thread(new FileDownloadTask(fileinfo, msgout)).start();
	}
	
	public static void onDownloadFile(final FileInfo fileinfo){
		onDownloadFile(fileinfo, null);
	}
	
	public static void cancelDownloadFile(FileInfo fileinfo,final Browser msgout){
		try {
			// The cancel flag is set only if a downloader is registered, but the browser or window
			// is told of the cancel in either case; exceptions are ignored.
			if(fileDownloaderMap.containsKey(fileinfo.getId())){
				FileDownloadAction fileDownloader = fileDownloaderMap.get(fileinfo.getId());
				fileDownloader.setCancel(true);
			}
			if(msgout != null){
				WaitDownload.onCancelDownload(fileinfo, msgout);
			}else{
				WaitDownload.onCancelDownload(fileinfo);
			}
			
		} catch (Exception e) {
		}
	}
	
	/**
	 * 获取群信息
	 * @param groupid
	 * @return
	 */
	public static Group onLoadGroup(String groupid){
		return GroupAction.getGroupInfo(groupid);
	}
	
	/**
	 * 获取用户基本信息
	 * @param psnid
	 * @return
	 */
	public static Personal onLoadPerson(String psnid){
		// The fetched person JSON goes to the main window's checkFriendList, which builds the
		// returned Personal, so mainwin must already be set.
		JSONObject json = PersonAction.getPersonInfo(psnid);
		return mainwin.checkFriendList(json);
	}
	
	/**
	 * 修改用户密码
	 * @param password
	 * @param npassword
	 * @return
	 */
	public static boolean onChangePassword(String password,String npassword){
		boolean res = false;
		try {
			res = ChangePasswordAction.doChange(password, npassword);
		} catch (Exception e) {
			alert(e.getMessage());
		}
		return res;
	}
	//-----------------------------------------------------------------------
	
	/**
	 * 发送消息
	 * @param message
	 * @return
	 */
	public static boolean onSendMessage(Message message){
		// The message is serialized with toString and sent only while online; offline it is not
		// queued, the user is alerted and false is returned.
		if(IMClient.isonline){
			String msg = message.toString();
			LOGGER.info("send:"+msg);
			return chatclient.sendMessage(msg);
		}else{
			alert("您当前在离线状态，无法发送消息！");
			return false;
		}
		
	}
	
	
	/**
	 * 发送撤回消息
	 * @param message
	 * @return
	 */
	public static boolean onWithdraw(Message message){
		// Same rule as onSendMessage, without logging the text.
		if(IMClient.isonline){
			String msg = message.toString();
			return chatclient.sendMessage(msg);
		}else{
			alert("您当前在离线状态，无法撤回消息！");
			return false;
		}
		
	}

	public static void onMessage(String msg){
		
		LOGGER.info("recive:"+msg);
		Message message = Message.jsonTo(msg);
		
		// Text that jsonTo cannot turn into a Message (null) is dropped.
		if(message != null){
			onMessage(message);
		}
	}


	//异步接收消息
	public static void onMessage(final Message message){
		
		if(!isrun || message == null){
			return;
		}
		// asyncExec moves processing onto the UI thread whatever thread delivered the message; a
		// receipt, flagged as group or private, is sent only when MessageProcess.onReceive reports
		// success.
		display.asyncExec(new Runnable() {
			@Override
			public void run() {
				
				boolean scs = MessageProcess.onReceive(message);
				if(scs){
					RecivedAction.feedback(message.getId(),message.isGroupChat());//回执消息
				}
			}
		});
	}
}
