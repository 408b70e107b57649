/*
 * Builds a settings dialog with a menu tree on the left and, on the right, a stack of three
 * panels: general options, personal details and password change. Selecting a tree item passes its
 * integer data to show, which swaps the stack layout's top control. The general panel reads its
 * stored values through SQLLite when it is built, and writes each change back as soon as a
 * checkbox is toggled or a key is released. The password panel checks its three fields before
 * calling IMClient.onChangePassword, and it logs out when that call reports success. The panels
 * and stackLayout are fields assigned in createDialogArea, so show only works after that method
 * has run.
 */
package com.evletec.v8.im.client.view;

import com.evletec.v8.im.client.IMClient;
import com.evletec.v8.im.client.db.SQLLite;
import com.evletec.v8.im.client.head.HeadData;
import com.evletec.v8.im.client.head.HeadStore;
import com.evletec.v8.im.client.ui.Dialog;
import com.evletec.v8.im.client.ui.ImageButton;
import com.evletec.v8.im.client.ui.NumberText;
import com.evletec.v8.im.client.ui.tree.CTree;
import com.evletec.v8.im.client.user.Personal;
import com.evletec.v8.im.client.user.UserManager;
import com.evletec.v8.im.utils.Toolkit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;

public class SettingDialog extends Dialog {
	/**
	 * Menu tree whose items carry the integer keys 1, 3 and 4 that the selection listener hands to
	 * show.
	 */
	CTree menutree;
	
	 /**
	  * The stack layout shows exactly one child of rightsite at a time. normalsite, psnsite and
	  * pswsite are those children, and all of them are assigned in createDialogArea.
	  */
	 StackLayout stackLayout;
	 Composite rightsite,normalsite,psnsite,pswsite;
	/**
	 * Kept as a field so the head-picker listener can replace its image after a new head is
	 * chosen.
	 */
	ImageButton header;
	/**
	 * Read once when the dialog object is constructed. The personal panel fills its fields from
	 * this object.
	 */
	Personal myself=UserManager.getCurrentUser();
	 
	public SettingDialog(Shell parent) {
		super(parent, SWT.NONE);
	}
	@Override
	protected String getTitle() {
		return "系统设置";
	}
	 @Override
	 protected Point getInitialSize() {
		 return new Point(800, 600);
	 } 
	 /**
	  * Maps a menu key to a panel: 1 is general, 3 is personal and 4 is password. Any other value
	  * keeps the current panel. rightsite.layout() is still called because StackLayout only shows
	  * a new topControl after a relayout.
	  */
	 public void show(int mit){
		 switch(mit){
		 case 1:
			 stackLayout.topControl=normalsite;
			 break;
		 case 3:
			 stackLayout.topControl=psnsite;
			 break;
		 case 4:
			 stackLayout.topControl=pswsite;
			 break;
		 } 
		 rightsite.layout();
	 }
	@Override
	protected Control createDialogArea(Composite parent) {
		SashForm composite = new SashForm(parent, SWT.HORIZONTAL);
		composite.setLayout(new FillLayout());
		
		
		Composite leftsite=new Composite(composite,SWT.FILL);
		leftsite.setLayout(new GridLayout(2,false));
		menutree=new CTree(leftsite, SWT.FULL_SELECTION);
		menutree.setLayoutData(new GridData(GridData.GRAB_VERTICAL|GridData.GRAB_HORIZONTAL|GridData.FILL_HORIZONTAL|GridData.FILL_VERTICAL));
		menutree.addSelectionListener(new SelectionListener(){
			public void widgetSelected(SelectionEvent e) {
				// e.item may be null. The cast to Integer relies on every item having been given
				// an Integer via setData.
				TreeItem s = (TreeItem)e.item;
				if (s != null) {
					int mit = (Integer) s.getData();					
					show(mit);
				}
			}
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		// The keys are 1, 3 and 4 with no 2, and they must match the case labels in show.
		final TreeItem normal=new TreeItem(menutree,SWT.NONE);
		normal.setText("常规");
		normal.setData(1);
		final TreeItem personal=new TreeItem(menutree,SWT.NONE);
		personal.setText("个人信息");
		personal.setData(3);
		final TreeItem passchg=new TreeItem(menutree,SWT.NONE);
		passchg.setText("修改密码");
		passchg.setData(4);
		
		// Preselecting the general item matches the topControl set at the end of createDialogArea,
		// so the tree and the visible panel agree when the dialog opens.
		menutree.select(normal);
		
		Label sp=new Label(leftsite,SWT.SEPARATOR|SWT.VERTICAL|SWT.SHADOW_OUT);
		sp.setLayoutData(new GridData(GridData.FILL_VERTICAL));
		
		stackLayout=new StackLayout();
		// Both leftsite and rightsite are children of the SashForm, which gives them the 2:8
		// weights set before returning.
		rightsite=new Composite(composite,SWT.FILL);
		rightsite.setLayout(stackLayout);
		
		// The general panel is an 8-column grid. For example, the login row uses checkbox (1) +
		// spacer (1) + checkbox (1) + filler spanning 5 = 8 cells.
		int normalcell=8;
		
		normalsite=new Composite(rightsite,SWT.FILL);
		normalsite.setLayout(new GridLayout(normalcell,false));
		
		// Spans the full row, so each section heading sits on its own line.
		GridData nln=new GridData(GridData.FILL_HORIZONTAL);
		nln.grabExcessHorizontalSpace=true;
		nln.horizontalSpan=normalcell;
		
		// spl is a fixed 20-pixel gap between checkboxes. spv is a full-width, 10-pixel-high gap
		// between sections.
		GridData spl=new GridData();
		spl.widthHint=20;
		GridData spv=new GridData(GridData.FILL_HORIZONTAL);
		spv.grabExcessHorizontalSpace=true;
		spv.horizontalSpan=normalcell;
		spv.heightHint=10;
		Label nm0lb=new Label(normalsite,SWT.NONE);
		nm0lb.setLayoutData(nln);
		nm0lb.setText("登录和启动：");
		final Button nm0bt1=new Button(normalsite,SWT.CHECK|SWT.LEFT);
		nm0bt1.setLayoutData(new GridData());
		nm0bt1.setForeground(new Color(getDisplay(),0,0,0));
		nm0bt1.setText("自动登录");
		nm0bt1.addSelectionListener(new SelectionAdapter(){	
			public void widgetSelected(SelectionEvent e) { 
				try{
					// Persists the checkbox state under "atloginck" on every toggle. A failure is
					// only printed, and the checkbox keeps its new state.
					SQLLite.addBase("atloginck", nm0bt1.getSelection());
				}catch(Exception e1){
					e1.printStackTrace();
				}
			}
		});	
		String atloginck=SQLLite.getBaseValue("atloginck");
		// Boolean.valueOf yields true only for "true", ignoring case. A missing or other stored
		// value leaves the box unchecked.
		if(Boolean.valueOf(atloginck)){ 
			nm0bt1.setSelection(true); 
		}
		new Label(normalsite,SWT.NONE).setLayoutData(spl);
		
		final Button nm0bt2=new Button(normalsite,SWT.CHECK|SWT.LEFT);
		nm0bt2.setLayoutData(new GridData());
		nm0bt2.setForeground(new Color(getDisplay(),0,0,0));
		nm0bt2.setText("自动启动");		
		GridData rsp1=new GridData(GridData.FILL_HORIZONTAL);
		rsp1.grabExcessHorizontalSpace=true;
		// normalcell-3 = 5 columns, which fills the rest of a row after its three leading cells.
		rsp1.horizontalSpan=normalcell-3;
		new Label(normalsite,SWT.NONE).setLayoutData(rsp1);		
		new Label(normalsite,SWT.NONE).setLayoutData(spv);	


		Label nm1lb=new Label(normalsite,SWT.NONE);
		nm1lb.setLayoutData(nln);
		nm1lb.setText("发送消息快捷键：");
		final Button nm1bt1=new Button(normalsite,SWT.CHECK|SWT.LEFT);
		nm1bt1.setLayoutData(new GridData());
		nm1bt1.setForeground(new Color(getDisplay(),0,0,0));
		nm1bt1.setText("Enter");
		new Label(normalsite,SWT.NONE).setLayoutData(spl);
		final Button nm1bt2=new Button(normalsite,SWT.CHECK|SWT.LEFT);
		nm1bt2.setLayoutData(new GridData());
		nm1bt2.setForeground(new Color(getDisplay(),0,0,0));
		nm1bt2.setText("Ctrl+Enter");		
		// The two send-key checkboxes act as a radio pair. Toggling one sets the other to the
		// opposite state, and then the Ctrl+Enter state is stored. For example, checking Enter
		// clears Ctrl+Enter and calls setSendNeedCtrl(false).
		nm1bt1.addSelectionListener(new SelectionAdapter(){

			public void widgetSelected(SelectionEvent e) {
				 nm1bt2.setSelection(!nm1bt1.getSelection());
				 setSendNeedCtrl(nm1bt2.getSelection());
			}
			
		});	
		nm1bt2.addSelectionListener(new SelectionAdapter(){

			public void widgetSelected(SelectionEvent e) {
				 nm1bt1.setSelection(!nm1bt2.getSelection());
				 setSendNeedCtrl(nm1bt2.getSelection());
			}
			
		});
		// The initial state comes from the in-memory IMClient.sendNeedCtrl flag, so exactly one of
		// the two boxes starts checked.
		if(IMClient.sendNeedCtrl){
			nm1bt2.setSelection(true);
		}else{
			nm1bt1.setSelection(true);
		}
		new Label(normalsite,SWT.NONE).setLayoutData(rsp1);		
		new Label(normalsite,SWT.NONE).setLayoutData(spv);
		Label nm2lb=new Label(normalsite,SWT.NONE);
		nm2lb.setLayoutData(nln);
		nm2lb.setText("查看消息快捷键：");
		// The view and screenshot rows are disabled, so they only display fixed combinations:
		// Ctrl+Alt with the key shown in the text box.
		final Button nm2bt1=new Button(normalsite,SWT.CHECK|SWT.LEFT);
		nm2bt1.setLayoutData(new GridData());
		nm2bt1.setForeground(new Color(getDisplay(),0,0,0));
		nm2bt1.setText("Ctrl");
		nm2bt1.setSelection(true);
		nm2bt1.setEnabled(false);
		new Label(normalsite,SWT.NONE).setLayoutData(spl);
		Button nm2bt2=new Button(normalsite,SWT.CHECK|SWT.LEFT);
		nm2bt2.setLayoutData(new GridData());
		nm2bt2.setForeground(new Color(getDisplay(),0,0,0));
		nm2bt2.setText("Alt");
		nm2bt2.setSelection(true);
		nm2bt2.setEnabled(false);
		new Label(normalsite,SWT.NONE).setLayoutData(spl);
		Button nm2bt3=new Button(normalsite,SWT.CHECK|SWT.LEFT);
		nm2bt3.setLayoutData(new GridData());
		nm2bt3.setForeground(new Color(getDisplay(),0,0,0));
		nm2bt3.setText("Shift");
		nm2bt3.setEnabled(false);
		new Label(normalsite,SWT.NONE).setLayoutData(spl);
		
		// A 40x20 size shared by the single-key text boxes and the reminder interval box.
		GridData kly=new GridData();
		kly.widthHint=40;
		kly.heightHint=20;
		final Text nm2tx1=new Text(normalsite,SWT.BORDER|SWT.CENTER);
		nm2tx1.setLayoutData(kly);
		nm2tx1.setText("X");
		nm2tx1.setEnabled(false);
		

		new Label(normalsite,SWT.NONE).setLayoutData(spv);
		Label nm32lb=new Label(normalsite,SWT.NONE);
		nm32lb.setLayoutData(nln);
		nm32lb.setText("截屏快捷键：");
		Button nm32bt1=new Button(normalsite,SWT.CHECK|SWT.LEFT);
		nm32bt1.setLayoutData(new GridData());
		nm32bt1.setForeground(new Color(getDisplay(),0,0,0));
		nm32bt1.setText("Ctrl");
		nm32bt1.setSelection(true);
		nm32bt1.setEnabled(false);
		new Label(normalsite,SWT.NONE).setLayoutData(spl);
		Button nm32bt2=new Button(normalsite,SWT.CHECK|SWT.LEFT);
		nm32bt2.setLayoutData(new GridData());
		nm32bt2.setForeground(new Color(getDisplay(),0,0,0));
		nm32bt2.setText("Alt");
		nm32bt2.setSelection(true);
		nm32bt2.setEnabled(false);
		new Label(normalsite,SWT.NONE).setLayoutData(spl);
		Button nm32bt3=new Button(normalsite,SWT.CHECK|SWT.LEFT);
		nm32bt3.setLayoutData(new GridData());
		nm32bt3.setForeground(new Color(getDisplay(),0,0,0));
		nm32bt3.setText("Shift");
		nm32bt3.setEnabled(false);
		new Label(normalsite,SWT.NONE).setLayoutData(spl);
		
		Text nm3tx1=new Text(normalsite,SWT.BORDER|SWT.CENTER);
		nm3tx1.setLayoutData(kly);
		nm3tx1.setText("C");
		nm3tx1.setEnabled(false);
		new Label(normalsite,SWT.NONE).setLayoutData(spv);
		Label nm42lb=new Label(normalsite,SWT.NONE);
		nm42lb.setLayoutData(nln);
		nm42lb.setText("待办提醒：");
		final Button nm42bt1=new Button(normalsite,SWT.CHECK|SWT.LEFT);
		nm42bt1.setLayoutData(new GridData());
		nm42bt1.setForeground(new Color(getDisplay(),0,0,0));
		nm42bt1.setText("开启");
		new Label(normalsite,SWT.NONE).setLayoutData(spl);
		Label nm42lab=new Label(normalsite,SWT.RIGHT);
		nm42lab.setText("提醒间隔");		
		final Text nm42tx1=new Text(normalsite,SWT.BORDER|SWT.CENTER);
		nm42tx1.setLayoutData(kly);
		String taskremindstep=SQLLite.getBaseValue("taskremindstep");
		// A blank stored interval falls back to "5". The unit label that follows reads as minutes.
		if(Toolkit.Text.isBlank(taskremindstep)){ 
			taskremindstep="5";
		}
		nm42tx1.setText(taskremindstep);
		// The value is checked on every key release. A number of 0 or less shows an information
		// box and is not stored. Text that does not parse, including an empty field, shows a
		// warning and clears the field. Any other value is stored as typed, so entering "10"
		// stores "1" after the first key and "10" after the second.
		nm42tx1.addKeyListener(new KeyListener(){
			public void keyReleased(KeyEvent e) { 
				try{
					int s=Integer.parseInt(nm42tx1.getText());
					if(s<=0){
						MessageBox alerts = new MessageBox(getShell(),SWT.OK|SWT.CANCEL|SWT.ICON_INFORMATION); 
					    alerts.setText("提醒");
					    alerts.setMessage("间隔时间必须是一个大于0的数字！");  
					   	alerts.open();					
					}else{
						SQLLite.addBase("taskremindstep",nm42tx1.getText());
					}
				}catch(Exception er){
					MessageBox alerts = new MessageBox(getShell(),SWT.OK|SWT.CANCEL|SWT.ICON_WARNING); 
				    alerts.setText("错误");
				    alerts.setMessage("间隔时间必须是一个大于0的数字！");  
				   	alerts.open();
				   	nm42tx1.setText("");
				}
			}
			public void keyPressed(KeyEvent e) {
			}			
		});	
		 
		Label nm42labn=new Label(normalsite,SWT.NONE);
		nm42labn.setText("分钟");
		// Stores the reminder flag under "taskremind" on every toggle, and makes the interval box
		// editable only while the flag is on.
		nm42bt1.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) { 
				try{
					SQLLite.addBase("taskremind",nm42bt1.getSelection());
				}catch(Exception e1){
					e1.printStackTrace();
				}
				nm42tx1.setEnabled(nm42bt1.getSelection());
			}
		});	
		// Restores the stored flag. The interval box is editable only when the flag reads true.
		String taskremind=SQLLite.getBaseValue("taskremind");
		if(Boolean.valueOf(taskremind)){
			nm42bt1.setSelection(true);
			nm42tx1.setEnabled(true);
		}else{
			nm42tx1.setEnabled(false);
		}
	
		psnsite=new Composite(rightsite,SWT.FILL);
		// The personal panel is a single column: a 5-column base group stretched horizontally,
		// above a 6-column extended group that takes the remaining space.
		psnsite.setLayout(new GridLayout());
		
		
  		Group userbase=new Group(psnsite,SWT.NONE);
  		userbase.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
  		userbase.setLayout(new GridLayout(5,false)); 
  		userbase.setText("基础资料");
  		 
  		GridData bslbly=new GridData();bslbly.widthHint=60;  
  		GridData bstxly=new GridData();bstxly.widthHint=80;
  		
  		
  		Label ubs1=new Label(userbase,SWT.CENTER);
  		ubs1.setLayoutData(bslbly);
  		ubs1.setText("账号");
  		// The account and the name are shown disabled, so the user cannot edit them here.
  		Text scode=new Text(userbase,SWT.BORDER);
  		scode.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
  		scode.setEnabled(false);
  		scode.setText(myself.getCode());
  		
  		
  		Label ubs12=new Label(userbase,SWT.CENTER);
  		ubs12.setLayoutData(bslbly);
  		ubs12.setText("年龄");
  		
  		NumberText age=new NumberText(userbase,SWT.BORDER);
  		age.setLayoutData(bstxly);
  		age.setText(myself.getAge());	
  		
  		// The head image occupies column five across three rows: the account row, the thin spacer
  		// row and the name row.
  		GridData bshdly=new GridData();
  		bshdly.grabExcessVerticalSpace=true;bshdly.verticalSpan=3; 
  		bshdly.widthHint=70;bshdly.heightHint=70;
  		header=new ImageButton(userbase,myself.getHeadImage(70));
  		header.setLayoutData(bshdly);
		header.addSelectionListener(
			new SelectionAdapter(){   
			@Override
		public void widgetSelected(SelectionEvent e) {
		// The head picker returns null when nothing is chosen, and then the image stays as it was.
		// Otherwise both this button and the main window get the new head.
		HeadSelectDialog rhd=new HeadSelectDialog(getShell());
	    HeadData head=rhd.openDialog();
	    if(head!=null){
			header.setImage(HeadStore.getUserHeadImage(head.getKey(),70));
			IMClient.getMainwin().changeHeader(head);
	    }
		
		}
	}); 
  		
  		// Spans 4 columns, so the spacer fills the space beside the head image without disturbing
  		// it.
  		GridData bssp1=new GridData();bssp1.grabExcessHorizontalSpace=true;
  		bssp1.horizontalSpan=4;bssp1.heightHint=2; 
  		new Label(userbase,SWT.NONE).setLayoutData(bssp1); 

  		
  		Label ubs21=new Label(userbase,SWT.CENTER);
  		ubs21.setLayoutData(bslbly);
  		ubs21.setText("姓名");
  		Text sname=new Text(userbase,SWT.BORDER);
  		sname.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
  		sname.setEnabled(false);
  		sname.setText(myself.getName());
  		
  		
     		Label ubs22=new Label(userbase,SWT.CENTER);
  		ubs22.setLayoutData(bslbly);
  		ubs22.setText("性别");	
  		Combo sex=new Combo(userbase,SWT.NONE);
  		sex.setLayoutData(bstxly);
  		sex.add("男");sex.add("女");
  		sex.setText(myself.getSex());		
  		
   		Group userextend=new Group(psnsite,SWT.NONE);
  		userextend.setLayoutData(new GridData(GridData.FILL_BOTH));
  		userextend.setLayout(new GridLayout(6,false));
  		userextend.setText("扩展资料");

  		// Spans all 6 columns, giving a 2-pixel-high gap that ends each row of the extended group.
  		GridData bssp2=new GridData();bssp2.grabExcessHorizontalSpace=true;
  		bssp2.horizontalSpan=6;bssp2.heightHint=2; 
  		new Label(userextend,SWT.NONE).setLayoutData(bssp2);
  		
  		
  		Label uet11=new Label(userextend,SWT.CENTER);
  		uet11.setLayoutData(bslbly);
  		uet11.setText("国家");
  		Text scountry=new Text(userextend,SWT.BORDER);
  		scountry.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));	
  		
  		Label uet12=new Label(userextend,SWT.CENTER);
  		uet12.setLayoutData(bslbly);
  		uet12.setText("省");
  		Text sprovince=new Text(userextend,SWT.BORDER);
  		sprovince.setLayoutData(bstxly);	
  		
  		Label uet13=new Label(userextend,SWT.CENTER);
  		uet13.setLayoutData(bslbly);
  		uet13.setText("市");
  		Text city=new Text(userextend,SWT.BORDER);
  		city.setLayoutData(bstxly);
		new Label(userextend,SWT.NONE).setLayoutData(bssp2);

  		
  		Label uet21=new Label(userextend,SWT.CENTER);
  		uet21.setLayoutData(bslbly);
  		uet21.setText("地址");
  		Text saddr=new Text(userextend,SWT.BORDER);
  		GridData addrly=new GridData(GridData.FILL_HORIZONTAL);
  		// After its label, the address field takes the other five columns of the row.
  		addrly.grabExcessHorizontalSpace=true;addrly.horizontalSpan=5;
  		saddr.setLayoutData(addrly);	
		new Label(userextend,SWT.NONE).setLayoutData(bssp2);

  		
  		Label uet31=new Label(userextend,SWT.CENTER);
  		uet31.setLayoutData(bslbly);
  		uet31.setText("邮编");
  		Text szip=new Text(userextend,SWT.BORDER);
  		szip.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));	
  		
  		// A 3-column span fixed at 240 pixels, so each row is label (1) + text (1) + label (1) +
  		// text (3) = 6 columns.
  		GridData sbdly=new GridData();sbdly.horizontalSpan=3;sbdly.widthHint=240;
  		
  		Label uet32=new Label(userextend,SWT.CENTER);
  		uet32.setLayoutData(bslbly);
  		uet32.setText("生日");
  		Text sbirthday=new Text(userextend,SWT.BORDER|32);
  		sbirthday.setLayoutData(sbdly);
		new Label(userextend,SWT.NONE).setLayoutData(bssp2);

  		
  		Label uet41=new Label(userextend,SWT.CENTER);
  		uet41.setLayoutData(bslbly);
  		uet41.setText("电话");
  		Text sofficephone=new Text(userextend,SWT.BORDER);
  		sofficephone.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));	
  		
  		Label uet42=new Label(userextend,SWT.CENTER);
  		uet42.setLayoutData(bslbly);
  		uet42.setText("职称");
  		Text stitle=new Text(userextend,SWT.BORDER);
  		stitle.setLayoutData(sbdly);
		new Label(userextend,SWT.NONE).setLayoutData(bssp2);

  		
  		Label uet51=new Label(userextend,SWT.CENTER);
  		uet51.setLayoutData(bslbly);
  		uet51.setText("手机");
  		Text smobilephone=new Text(userextend,SWT.BORDER);
  		smobilephone.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));	
  		
  		Label uet52=new Label(userextend,SWT.CENTER);
  		uet52.setLayoutData(bslbly);
  		uet52.setText("毕业学校");
  		Text sgraduateschool=new Text(userextend,SWT.BORDER);
  		sgraduateschool.setLayoutData(sbdly);
		new Label(userextend,SWT.NONE).setLayoutData(bssp2);

  		
  		Label uet61=new Label(userextend,SWT.CENTER);
  		uet61.setLayoutData(bslbly);
  		uet61.setText("QQ");
  		Text sqq=new Text(userextend,SWT.BORDER);
  		sqq.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));	
  		
  		Label uet62=new Label(userextend,SWT.CENTER);
  		uet62.setLayoutData(bslbly);
  		uet62.setText("学历");
  		Text sdegree=new Text(userextend,SWT.BORDER);
  		sdegree.setLayoutData(sbdly);
		new Label(userextend,SWT.NONE).setLayoutData(bssp2);

  		
  		Label uet71=new Label(userextend,SWT.CENTER);
  		uet71.setLayoutData(bslbly);
  		uet71.setText("邮箱");
  		Text smail=new Text(userextend,SWT.BORDER);
  		smail.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));	
  		
  		Label uet72=new Label(userextend,SWT.CENTER);
  		uet72.setLayoutData(bslbly);
  		uet72.setText("专业");
  		Text sspeciality=new Text(userextend,SWT.BORDER);
  		sspeciality.setLayoutData(sbdly);
  		
		pswsite=new Composite(rightsite,SWT.FILL);
		// A two-column grid: a 100-pixel label and a 300-pixel password field on each row, with
		// pspl spacers spanning both columns in between.
		pswsite.setLayout(new GridLayout(2,false));
 
  		GridData plb=new GridData();plb.widthHint=100;
  		GridData ptx=new GridData();ptx.widthHint=300;
  		GridData ptxe=new GridData();ptxe.widthHint=100;
  		
  		GridData pspl=new GridData(GridData.FILL_HORIZONTAL);
  		pspl.heightHint=10;pspl.grabExcessHorizontalSpace=true;pspl.horizontalSpan=2;
  		
  		Label psolb=new Label(pswsite,SWT.NONE);
  		psolb.setLayoutData(plb);
  		psolb.setText("旧密码：");
  		final Text opass=new Text(pswsite,SWT.BORDER|SWT.PASSWORD);
  		opass.setLayoutData(ptx);  
  		
  		new Label(pswsite,SWT.NONE).setLayoutData(pspl);
  		
  		Label psn1lb=new Label(pswsite,SWT.NONE);
  		psn1lb.setLayoutData(plb);
  		psn1lb.setText("新密码：");
  		final Text n1pass=new Text(pswsite,SWT.BORDER|SWT.PASSWORD);
  		n1pass.setLayoutData(ptx);     
  		
  		new Label(pswsite,SWT.NONE).setLayoutData(pspl);

		
  		Label psn2lb=new Label(pswsite,SWT.NONE);
  		psn2lb.setLayoutData(plb);
  		psn2lb.setText("确认新密码：");
  		final Text n2pass=new Text(pswsite,SWT.BORDER|SWT.PASSWORD);
  		n2pass.setLayoutData(ptx);          		
  		
  		
  		new Label(pswsite,SWT.NONE).setLayoutData(pspl);
  		// An empty cell in column one pushes the button into column two, under the password
  		// fields.
  		new Label(pswsite,SWT.NONE).setLayoutData(new GridData());

  		  		
  		Button chpasbt=new Button(pswsite,SWT.NONE);
  		GridData psbtl=new GridData();psbtl.widthHint=160;psbtl.heightHint=40;
  		chpasbt.setLayoutData(psbtl);
  		chpasbt.setText("修改密码");
  		chpasbt.addSelectionListener(new SelectionAdapter(){

			// Checks run in order: old password blank, new password blank, then new and
			// confirmation different. Each failure alerts, focuses the offending field and
			// returns. A blank confirmation under a non-blank new password fails the mismatch
			// check.
			public void widgetSelected(SelectionEvent e) {    		
	  	  		if(Toolkit.Text.isBlank(opass.getText())){
	  	  			IMClient.alert("请输入旧密码！");
	  	  			opass.setFocus();
	  	  			return;
	  	  		} 
	  	  		if(Toolkit.Text.isBlank(n1pass.getText())){
	  	  			IMClient.alert("请输入新密码！");
	  	  			n1pass.setFocus();
	  	  			return;
	  	  		}
	  	  		if(!n1pass.getText().equals(n2pass.getText())){
	  	  			IMClient.alert("两次输入的密码不一致，请重新输入！");
	  	  			n2pass.setFocus();
	  	  			return;
	  	  		}
	  	  		boolean res=IMClient.onChangePassword(opass.getText(), n1pass.getText());
	  	  		// Only a true result alerts and logs out. A false result shows nothing from this
	  	  		// listener.
	  	  		if(res){
	  	  			IMClient.alert("密码修改成功,请重新登录！");
	  	  			IMClient.getMainwin().logout();
	  	  		}
			}
  			
  		});     		    		


		// The left menu gets 2/10 of the width and the panels get 8/10.
		composite.setWeights(new int[]{2, 8});
		
		// Without an initial topControl the stack would show no panel until a menu item is
		// selected.
		stackLayout.topControl=normalsite;
		return composite;
	}
	  /**
	   * Updates the global in-memory flag first, then stores it per user under the current user's
	   * id. If storing throws, the error is only printed, and the in-memory flag keeps the new
	   * value for the rest of the session.
	   */
	  public void setSendNeedCtrl(boolean sendNeedCtrl) {
		  IMClient.sendNeedCtrl=sendNeedCtrl;
		  try{
			  SQLLite.addUserBase(UserManager.getCurrentUser().getId(),"sendNeedCtrl", sendNeedCtrl);
		  }catch(Exception e){
		  	e.printStackTrace();
		  }
	  } 
	@Override
	protected void buttonPressed(int buttonId) {
		super.buttonPressed(buttonId);
	}
}
