/*
 * Builds and shows the right-click menu for a file or image message in a chat page. Page script
 * calls function with the message id, file id and local path, which are stored in fields before
 * the menu is rebuilt. Every item's handler reads those fields when clicked, so it sees the values
 * of the latest call. Which items appear depends on whether a local path exists, whether a
 * download is running, the hosting view type, the message's sender and age, and the candelete
 * flag. Actions use the file and image repositories, the SQLite store, the chat manager and the
 * client's send, withdraw and download calls, then refresh the page or view.
 */
package com.evletec.v8.im.client.view.js;

import com.evletec.v8.im.bean.FileInfo;
import com.evletec.v8.im.bean.ImageInfo;
import com.evletec.v8.im.client.IMClient;
import com.evletec.v8.im.client.WaitDownload;
import com.evletec.v8.im.client.chat.ChatManager;
import com.evletec.v8.im.client.db.SQLLite;
import com.evletec.v8.im.client.template.FileRepository;
import com.evletec.v8.im.client.template.ImageRepository;
import com.evletec.v8.im.client.template.bean.Message;
import com.evletec.v8.im.client.ui.FileOpenner;
import com.evletec.v8.im.client.ui.View;
import com.evletec.v8.im.client.user.User;
import com.evletec.v8.im.client.user.UserManager;
import com.evletec.v8.im.client.view.ChatWindow;
import com.evletec.v8.im.client.view.ChathistoryDialog;
import com.evletec.v8.im.client.view.TransferDialog;
import com.evletec.v8.im.em.ContentType;
import com.evletec.v8.im.utils.ClipboardUtils;
import com.evletec.v8.im.utils.IDUtils;
import com.evletec.v8.im.utils.Toolkit;

import java.io.File;
import java.util.Collection;
import java.util.Date;

import javax.swing.filechooser.FileSystemView;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileCentextMenu extends BrowserFunction {

	private static final Logger LOGGER = LoggerFactory.getLogger(FileCentextMenu.class);
	
	/**
	 * Read only while the menu is built, so setCandelete takes effect at the next right-click and
	 * does not change a menu already shown.
	 */
	private boolean candelete = true;
	
	View view;
	Menu menu;
	/**
	 * Set by each page call before the rebuild; the anonymous handlers read these fields at click
	 * time rather than copies taken at build time.
	 */
	String msgid;
	String fileid;
	String filepath;

	/**
	 * Builds an initial menu while all three fields are still null, and the first page call
	 * replaces it.
	 */
	public FileCentextMenu(View view, Browser browser, String name) {
		super(browser, name);
		this.view = view;
		buildItem();
	}

	private void buildItem() {
		// Each right-click builds a fresh menu, so the previous one is disposed to release its
		// native resources.
		if(menu != null){//上次右键时的菜单
			menu.dispose();
		}
		menu = new Menu(view.getShell(), SWT.POP_UP);
		
		// The page may pass the path as null, as the text "null" or as an empty string. All three
		// mean there is no local copy yet, so a cancel or download item is offered.
		if(filepath == null || "null".equals(filepath) || "".equals(filepath)){
			// A running download gets a cancel item only when the repository still holds its file
			// info; otherwise neither cancel nor download appears.
			if(WaitDownload.isDownloading(fileid)){	
				// 如果是下载中的文件
				final FileInfo fileinf = FileRepository.getInstance().getFileInfo(fileid);
				if(fileinf != null){
					MenuItem canelload = new MenuItem(menu, SWT.NONE);
					canelload.setText("取消");
					canelload.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent event) {
							IMClient.cancelDownloadFile(fileinf,FileCentextMenu.this.getBrowser());
						}
					});
				}
			}else {
				// 下载文件
				MenuItem downloadfile = new MenuItem(menu, SWT.NONE);
				downloadfile.setText("下载");
				downloadfile.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent event) {
						try {
							// Looks the id up as a file first and falls back to the image
							// repository, so the same item downloads either kind.
							FileInfo fileinf = FileRepository.getInstance().getFileInfo(fileid);
							if (fileinf != null) {
								// 下载文件
								WaitDownload.downloadFile(fileinf, FileCentextMenu.this.getBrowser());
							} else {
								ImageInfo image = ImageRepository.getInstance().getImage(fileid);
								WaitDownload.downloadImage(image, FileCentextMenu.this.getBrowser());
							}
						} catch (Exception e) {
							LOGGER.debug(e.getMessage());
						}
					}
				});
				
			}
		}
		
		MenuItem openfile = new MenuItem(menu, SWT.NONE);
		openfile.setText("打开(&O)");
		openfile.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				try {
					FileOpenner.openFile(filepath);
				} catch (Exception e) {
					LOGGER.debug(e.getMessage());
				}
			}
		});
		
		MenuItem copy = new MenuItem(menu, SWT.NONE);
		copy.setText("复制(&C)");
		copy.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				LOGGER.info("复制文件");
				try {
					File file = new File(filepath);
					ClipboardUtils.CopyFile(file);
				} catch (Exception e) {
					LOGGER.debug(e.getMessage());
				}
			}
		});
		
		MenuItem savefile = new MenuItem(menu, SWT.NONE);
		savefile.setText("另存为(&S)");
		savefile.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				try {
					File file = new File(filepath);
					FileDialog saveFileDlg = new FileDialog(IMClient.getMainShell(), SWT.SAVE);
					saveFileDlg.setText("文件另存为");
					saveFileDlg.setFileName(file.getName());
					// The save dialog starts in the user's home directory, proposes the existing
					// file name and asks before overwriting a file that already exists.
					saveFileDlg.setFilterPath(FileSystemView.getFileSystemView().getHomeDirectory().getAbsolutePath());
					saveFileDlg.setOverwrite(true);
					// open returns null when the user cancels, and in that case nothing is copied.
					String filePath = saveFileDlg.open();
					LOGGER.info(filePath);
					if(filePath != null){
						Toolkit.File.copy(file, new File(filePath));
					}
				} catch (Exception e) {
					LOGGER.debug(e.getMessage());
				}
			}
		});
		
		MenuItem openfloder = new MenuItem(menu, SWT.NONE);
		openfloder.setText("打开文件夹");
		openfloder.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				try {
					File file = new File(filepath);
					// Opens the folder that contains the file, taken from the parent of the stored
					// path.
					FileOpenner.openFolder(file.getParentFile().getAbsolutePath());
				} catch (Exception e) {
					LOGGER.debug(e.getMessage());
				}
			}
		});
		
		new MenuItem(menu, SWT.SEPARATOR);
		
		MenuItem forward = new MenuItem(menu, SWT.NONE);
		forward.setText("转发");
		forward.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) { // webpage 右键转发对话框逻辑
				// A known file id is forwarded through a temporary JSTransferFileFunction, which
				// is disposed right after its synchronous call. Any other message is re-sent with
				// its original content type and content.
				FileInfo file = FileRepository.getInstance().getFileInfo(fileid);
				if (file != null) {
					JSTransferFileFunction fn = new JSTransferFileFunction(FileCentextMenu.this.getBrowser(), "_temp_api_");
					fn.function(new String[] { fileid });
					fn.dispose();
				} else {
					Message omsg = SQLLite.getMessage(msgid);
					// A message missing from the local store can still be found among the
					// history-search results cached in SearchChatHistoryFunction.MSGMAP.
					if(omsg == null)
						omsg = SearchChatHistoryFunction.MSGMAP.get(msgid);
					if(omsg != null){
						TransferDialog seldialog = new TransferDialog(view.getShell());
						int re = seldialog.open();
						if (re == SWT.OK) {
							Collection<User> selpsm = seldialog.getSelectedList();
							boolean issend = false;
							// Each selected user gets a separate copy with a new id and the
							// current time; if one user fails, the failure is logged and the loop
							// continues.
							for (User person : selpsm) {
								try {
									Message msg = new Message();
									msg.setId(IDUtils.getGUID());
									msg.setContentType(omsg.getContentType());
									msg.setSendTime(new Date().getTime());
									msg.setFrom(UserManager.getCurrentUser().getId());
									msg.setTo(person.getId());
									msg.setContent(omsg.getContent());
									// Storing and displaying happen only after the send succeeds,
									// and their failures are logged without undoing the send. The
									// result box therefore reports success if at least one send
									// went through.
									if(IMClient.onSendMessage(msg)){
										try {
											SQLLite.addMessage(msg);
											ChatManager.addChatHist(msg);
										} catch (Exception e) {
											LOGGER.warn(e.getMessage());
										}
										try {
											IMClient.addNewMessage(msg);
										} catch (Exception e) {
											LOGGER.warn(e.getMessage());
										}
										issend = true;
									}
								} catch (Exception e) {
									LOGGER.warn(e.getMessage());
								}
							}
							MessageBox alert = new MessageBox(view.getShell(), SWT.ICON_INFORMATION);
							alert.setText("提示");
							if (issend)
								alert.setMessage("转发成功！");
							else
								alert.setMessage("转发失败！");
							alert.open();
						}
					}
				}
			}
		});
		
		new MenuItem(menu, SWT.SEPARATOR);
		
		// The withdraw item appears only in a chat window, for a stored message sent by the
		// current user less than 600000 ms (ten minutes) ago. A message sent 540000 ms ago
		// qualifies; one sent 600000 ms ago does not.
		final Message omessage = SQLLite.getMessage(msgid);
		if(view instanceof ChatWindow
				&& omessage != null
				&& omessage.getFrom().equals(UserManager.getCurrentUser().getId())
				&& new Date().getTime() - omessage.getSendTime() < 600000){ // ms

			final ChatWindow chatwin = (ChatWindow) view;
			
			MenuItem withdraw = new MenuItem(menu, SWT.NONE);
			withdraw.setText("撤回");
			withdraw.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					// The message is read again at click time. Its recipient becomes the recipient
					// of the withdraw notice, and the notice's content is the withdrawn message's
					// id.
					Message omessage = SQLLite.getMessage(msgid);
					Message message = new Message();
					message.setId(IDUtils.getGUID());
					message.setSendTime(new Date().getTime());
					message.setContentType(ContentType.WITHDRAW.value());
					message.setContent(msgid);
					message.setFrom(UserManager.getCurrentUser().getId());
					message.setTo(omessage.getTo());
					
					// Local cleanup follows only a successful withdraw. The stored row and the
					// page element whose id is the message id are removed, the notice is shown and
					// stored, and the chat list reloads.
					if(IMClient.onWithdraw(message)){
						try {
							SQLLite.removeMessage(msgid);
							FileCentextMenu.this.getBrowser().execute(new StringBuilder("$('#").append(msgid).append("').remove()").toString());
							chatwin.addNewMessage(message);
							SQLLite.addMessage(message);
							ChatManager.addChatHist(message);
							// 刷新chat list
							IMClient.getMainwin().loadChatList();
						} catch (Exception e) {
							LOGGER.warn(e.getMessage());
						}
					}
				}
			});
		}
		
		if(candelete){
			MenuItem delete = new MenuItem(menu, SWT.NONE);
			delete.setText("删除");
			delete.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					MessageBox confirm = new MessageBox (view.getShell (), SWT.OK | SWT.CANCEL | SWT.ICON_QUESTION);
					confirm.setText("删除确认");
					confirm.setMessage("确认删除消息记录吗？");
					int cf = confirm.open();
					if(cf == SWT.OK){
						// After deletion the hosting view reloads: a chat window reloads its
						// history and a history dialog reruns its search. Other view types are not
						// refreshed.
						SQLLite.removeMessage(msgid);
						if(view instanceof ChatWindow){
							ChatWindow chatwin = (ChatWindow) view;
							chatwin.loadChatHistory();
						}else if(view instanceof ChathistoryDialog){
							ChathistoryDialog hisilg = (ChathistoryDialog) view;
							hisilg.doSearchHistory();
						}
					}
				}
			});
		}
		
		if(view instanceof ChatWindow){
			final ChatWindow chatwin = (ChatWindow) view;
			 
			MenuItem clear = new MenuItem(menu, SWT.NONE);
			clear.setText("清屏");
			clear.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					// Calls SQLLite.cleanScreen for this window's user, then reloads the history
					// so the page matches the store.
					SQLLite.cleanScreen(chatwin.getUser());
					chatwin.loadChatHistory();
				}
			});
		}
		
		menu.addMenuListener(new MenuListener() {
			public void menuShown(MenuEvent event) {
				// Enable state is set each time the menu opens. With a blank path, open, copy,
				// save, open-folder and forward are disabled; otherwise all five are enabled.
				if (Toolkit.Text.isBlank(filepath)) {
					openfile.setEnabled(false);
					copy.setEnabled(false);
					savefile.setEnabled(false);
					openfloder.setEnabled(false);
					forward.setEnabled(false);
				} else {
					openfile.setEnabled(true);
					copy.setEnabled(true);
					savefile.setEnabled(true);
					openfloder.setEnabled(true);
					forward.setEnabled(true);
				}
			}
			public void menuHidden(MenuEvent event) {}
		});
	}

	/**
	 * Expects three string arguments from page script: message id, file id and local path. A
	 * missing or non-string argument throws an exception, which is logged, and no menu is shown;
	 * the page always gets null.
	 */
	public Object function(Object[] arguments) {
		try {
			msgid = (String) arguments[0];
			fileid = (String) arguments[1];
			filepath= (String) arguments[2];
			LOGGER.info(new StringBuilder("msgid:").append(msgid).toString());
			LOGGER.info(new StringBuilder("fileid:").append(fileid).toString());
			LOGGER.info(new StringBuilder("filepath:").append(filepath).toString());
			buildItem();
			// Shows the menu that was just rebuilt from this call's values.
			menu.setVisible(true);
		} catch (Exception e) {
			LOGGER.warn(e.getMessage());
		}
		return null;
	}

	public boolean isCandelete() {
		return candelete;
	}

	public void setCandelete(boolean candelete) {
		this.candelete = candelete;
	}
	
}
