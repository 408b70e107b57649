/*
 * Shows a right-click popup menu for a message in the page, rebuilt on every call from the message
 * id, selected text and message HTML passed by the script. The menu offers copy and forward to
 * chosen users. In a chat window it adds withdraw for the current user's recent own message and
 * clear-screen. Delete can be switched off. The item listeners read the fields msgid, seltext and
 * msghtml when clicked, so they act on whatever the latest call set.
 */
package com.evletec.v8.im.client.view.js;

import com.evletec.v8.im.client.ChatContext;
import com.evletec.v8.im.client.IMClient;
import com.evletec.v8.im.client.chat.ChatManager;
import com.evletec.v8.im.client.db.SQLLite;
import com.evletec.v8.im.client.template.bean.Message;
import com.evletec.v8.im.client.ui.View;
import com.evletec.v8.im.client.user.User;
import com.evletec.v8.im.client.user.UserManager;
import com.evletec.v8.im.client.view.ChatWindow;
import com.evletec.v8.im.client.view.ChathistoryDialog;
import com.evletec.v8.im.client.view.TransferDialog;
import com.evletec.v8.im.em.ContentType;
import com.evletec.v8.im.utils.ClipboardUtils;
import com.evletec.v8.im.utils.IDUtils;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * centextMenu
 */
public class TextCentextMenu extends BrowserFunction {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(TextCentextMenu.class); 
	
	/**
	 * When false, buildItem leaves out the delete item. The change takes effect at the next
	 * rebuild.
	 */
	private boolean candelete = true;
	
	View view;
	
	Menu menu;
	
	String msgid;
	
	String seltext;
	
	String msghtml;

	public TextCentextMenu(View view,Browser browser, String name) {
		super(browser, name);
		this.view = view;
		// Building here means menu is set before the first call; function rebuilds it with real
		// message data.
		buildItem();
	}
	
	
	
	private void buildItem(){
		// Disposing the previous menu keeps only one popup per instance alive across repeated
		// right-clicks.
		if(menu != null){//上次右键时的菜单
			menu.dispose();
		}
		menu = new Menu(view.getShell(), SWT.POP_UP);
		
		MenuItem copy = new MenuItem(menu, SWT.NONE);
		copy.setText("复制(&C)");
		copy.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				ClipboardUtils.setSysClipboardText(seltext);
			}
		});
		
		MenuItem forward = new MenuItem(menu, SWT.NONE);
		forward.setText("转发");
		forward.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				LOGGER.info("转发消息");
				// Each entry is a [key, value] pair taken from the message HTML. With no pairs,
				// forwarding does nothing.
				List<String[]> nodelist = ChatContext.splitNodes(msghtml);
				if(nodelist.size()<1){
					return;
				}
				
				JSONArray json = new JSONArray();
				
				// Each pair becomes a one-key object, e.g. [k, v] gives [{"k":"v"}]. Pairs that
				// fail to convert are silently dropped.
				for(int i=0;i<nodelist.size();i++){
					try {
						String[] node = nodelist.get(i);
						JSONObject jsonobj = new JSONObject();
						jsonobj.put(node[0], node[1]);
						json.put(jsonobj);
					} catch (Exception e) {
						
					}
				}
				String sendcontent = json.toString();
				
				LOGGER.info(sendcontent);
				
				TransferDialog seldialog = new TransferDialog(view.getShell());
				int re = seldialog.open();
				// Nothing is sent unless the selection dialog closes with OK.
				if(re==SWT.OK){
					Collection<User> selpsm = seldialog.getSelectedList();
					boolean issend = false;
					// Each recipient gets a separate message with a fresh GUID. Local storage and
					// the chat refresh run only when onSendMessage returns true, and their
					// failures do not undo the send.
					for(User person:selpsm){
						try {
							Message msg = new Message();
			        		
			        		msg.setId(IDUtils.getGUID());
			        		msg.setContentType(ContentType.CONTENT.value());
			        		msg.setSendTime(new Date().getTime());
			        		msg.setFrom(UserManager.getCurrentUser().getId());
			        		msg.setTo(person.getId());
			        		msg.setContent(sendcontent);
			        		
			        		if(IMClient.onSendMessage(msg)){
			        			//本地插入SQLLite
			        			try {
			        				SQLLite.addMessage(msg);
			        				ChatManager.addChatHist(msg);
								} catch (Exception e) {
									e.printStackTrace();
								}
			        			//刷新聊天界面
			        			try {
			        				IMClient.addNewMessage(msg);
								} catch (Exception e) {
									e.printStackTrace();
								}
			        			
			        			issend = true;
			        		}
						} catch (Exception e) {
							
						}
					}
					
					MessageBox alert = new MessageBox(view.getShell(), SWT.ICON_INFORMATION);          		  
					alert.setText("提示");
					// One successful recipient is enough for the success notice. Failure is shown
					// only when no send went through.
					if(issend){
						alert.setMessage("转发成功！");
					}else{
						alert.setMessage("转发失败！");
					}    
			    	alert.open();
			    	
				}
				
			}
		});
		
		
		new MenuItem(menu, SWT.SEPARATOR);
		
		//有效期内的自己的消息，可以撤回
		Message omessage = SQLLite.getMessage(msgid);
		// The message must be stored, sent by the current user, and less than 10*60*1000 ms old.
		// For example, a message sent 9 minutes ago qualifies and one sent 11 minutes ago does
		// not.
		if(view instanceof ChatWindow && omessage != null && 
				omessage.getFrom().equals(UserManager.getCurrentUser().getId()) &&
				new Date().getTime()-omessage.getSendTime()<10*60*1000L){
			final ChatWindow chatwin = (ChatWindow)view;
			
			MenuItem withdraw = new MenuItem(menu, SWT.NONE);
			withdraw.setText("撤回");
			withdraw.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent event) {
					// The withdraw notice carries the withdrawn message id as its content and goes
					// to the original recipient.
					Message message = new Message();
					
					message.setId(IDUtils.getGUID());
					message.setSendTime(new Date().getTime());
					message.setContentType(ContentType.WITHDRAW.value());
					message.setContent(msgid);
					//消息的发送方
					message.setFrom(UserManager.getCurrentUser().getId());
					//消息的接收方
					message.setTo(omessage.getTo());
					
					// Local changes happen only after onWithdraw returns true. An exception at any
					// step is only logged, and the steps after it are left undone.
					if (IMClient.onWithdraw(message)) {
						try {
							SQLLite.removeMessage(msgid);
							// msgid doubles as the element id in the page, so the jQuery id
							// selector removes exactly that message.
							getBrowser().execute("$('#"+msgid+"').remove()");
							
							chatwin.addNewMessage(message);
							SQLLite.addMessage(message);
							ChatManager.addChatHist(message);
							
							// Refreshing the main window's chat list is the last step, after the
							// notice is stored.
							IMClient.getMainwin().loadChatList();
						} catch (Exception e) {
							LOGGER.warn(e.getMessage());
						}
					}
				}
			});
		}
		
		if (candelete) {
			MenuItem delete = new MenuItem(menu, SWT.NONE);
			delete.setText("删除");
			delete.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent event) {
					MessageBox confirm = new MessageBox(view.getShell(), SWT.OK|SWT.CANCEL|SWT.ICON_QUESTION);    
					confirm.setText("删除确认");    
					confirm.setMessage("确认删除消息记录吗？");    
					int cf = confirm.open();
					// After deletion the view reloads from storage. A chat window reloads its
					// history, and a history dialog reruns its search.
					if(cf ==  SWT.OK){
						SQLLite.removeMessage(msgid);
						if(view instanceof ChatWindow){
							ChatWindow chatwin = (ChatWindow)view;
							chatwin.loadChatHistory();
						}else if(view instanceof ChathistoryDialog){
							ChathistoryDialog hisilg = (ChathistoryDialog)view;
							hisilg.doSearchHistory();
						}
					}
					
				}
			});
		}
		
		if(view instanceof ChatWindow){
			final ChatWindow chatwin = (ChatWindow)view;
			MenuItem clear = new MenuItem(menu, SWT.NONE);
			clear.setText("清屏");
			clear.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent event) {
					// Unlike delete, clearing the screen asks for no confirmation.
					SQLLite.cleanScreen(chatwin.getUser());
					chatwin.loadChatHistory();
				}
			});
		}
		
	}

	@Override
	public Object function(Object[] arguments) {
		try {
			// Arguments come in the order message id, selected text, message HTML. A missing or
			// wrong-typed one throws and is swallowed, so no menu appears, though fields assigned
			// before it keep their new values.
			msgid = (String)arguments[0];
			seltext = (String)arguments[1];
			msghtml = (String)arguments[2];
			LOGGER.info(msgid);
			LOGGER.info(seltext);
			LOGGER.info(msghtml);
			// A rebuild is needed on each call because the withdraw and delete items depend on the
			// current message and settings.
			buildItem();
			
			menu.setVisible(true);
		} catch (Exception e) {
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
