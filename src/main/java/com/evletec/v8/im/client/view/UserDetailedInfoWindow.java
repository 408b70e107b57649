/*
 * Shows a profile window for one user or group. The left half has a background picture with a dark
 * band carrying the avatar, name, type and a send-message button. That button asks the main window
 * to open a chat with this user's id. The right half is a two-column label/value grid whose rows
 * depend on the runtime type. A Personal gets code, name, sex, age and organisation; a Group gets
 * name, owner and a read-only member list. Any other User type leaves the right half empty.
 */
package com.evletec.v8.im.client.view;

import com.evletec.v8.im.client.IMClient;
import com.evletec.v8.im.client.ui.CircularImage;
import com.evletec.v8.im.client.ui.CustomButton;
import com.evletec.v8.im.client.ui.Window;
import com.evletec.v8.im.client.user.Group;
import com.evletec.v8.im.client.user.Personal;
import com.evletec.v8.im.client.user.User;
import com.evletec.v8.im.client.user.UserManager;
import com.evletec.v8.im.utils.SourceUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

public class UserDetailedInfoWindow extends Window {	
	User user;
 
	public UserDetailedInfoWindow(User user) {
		// The title is the user's name followed by a fixed suffix; 800 by 600 is the size passed
		// to Window.
		super(user.getName()+"的资料", 800, 600, SWT.MIN);
		this.user=user;
	}


	protected Control createDialogArea(Composite parent) {
		Composite main = new Composite(parent,SWT.NONE);
		// Two equal-width columns with zero margins and spacing make the left and right panels
		// meet edge to edge, each taking half the window.
		GridLayout mainlayout = new GridLayout(2,true);
		mainlayout.marginWidth=0;
		mainlayout.marginHeight=0;
		mainlayout.horizontalSpacing=0;
		mainlayout.verticalSpacing=0;
		main.setLayout(mainlayout);
	
		//左边
		Composite leftsite = new Composite(main,SWT.NONE);	
		leftsite.setLayoutData(new GridData(GridData.FILL_BOTH));
		leftsite.setBackgroundImage(SourceUtils.getImage("/image/left/wote.jpg"));
		GridLayout leftline = new GridLayout();
		leftline.marginWidth=0;
		leftline.marginHeight=0;
		leftsite.setLayout(leftline);
		
		Label vempty = new Label(leftsite,SWT.NONE);
		// This filler takes the spare height and pushes the dark band to the bottom of the left
		// panel.
		vempty.setLayoutData(new GridData(GridData.FILL_BOTH));

		Composite userlabel = new Composite(leftsite,SWT.NONE);
		userlabel.setBackground(getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));	
		userlabel.setForeground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		GridData userlblay = new GridData(GridData.FILL_HORIZONTAL);
		userlblay.heightHint=200;
		userlabel.setLayoutData(userlblay);

		// Four columns: spacer, avatar, text, spacer. The outer spacers and the avatar span two
		// rows, so the name lands in column 3 of row one and the type in column 3 of row two. Row
		// three holds a spacer, the two-column send button and a spacer. The outer spacers grab
		// width, centring the content between them.
		GridLayout luserlb = new GridLayout(4,false);		
		luserlb.marginHeight=35;
		userlabel.setLayout(luserlb);
		GridData lrempty = new GridData(GridData.FILL_HORIZONTAL);	
		lrempty.grabExcessVerticalSpace = true;
		lrempty.verticalSpan = 2;

		new Label(userlabel,SWT.NONE).setLayoutData(lrempty);
		// The same 90-pixel size is used for the circular image, its layout hints and the
		// requested head image, so the image asked for matches the widget.
		int headsize=90;
		CircularImage header = new CircularImage(userlabel, headsize);
		GridData headlay = new GridData();
		headlay.widthHint=headsize;
		headlay.heightHint=headsize;	
		headlay.grabExcessVerticalSpace = true;
		headlay.verticalSpan = 2;
		header.setLayoutData(headlay);
		header.setImage(user.getHeadImage(headsize));

			
		Label name = new Label(userlabel,SWT.WRAP);
		name.setForeground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		GridData namelay = new GridData();
		namelay.widthHint=130;
		namelay.heightHint=30;	
		name.setText(user.getName());
		new Label(userlabel,SWT.NONE).setLayoutData(lrempty);

	    Label text = new Label(userlabel,SWT.WRAP);	
		text.setForeground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		text.setLayoutData(namelay);
		text.setText(user.getType());

		new Label(userlabel,SWT.NONE).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		GridData sndbtnlay = new GridData(GridData.FILL_HORIZONTAL);	
		sndbtnlay.heightHint=35;
		sndbtnlay.grabExcessHorizontalSpace = true;
		sndbtnlay.horizontalSpan = 2;
	  
	    CustomButton sendbtn = new CustomButton(userlabel, SWT.CENTER);	
		sendbtn.setBackground(new Color(getDisplay(),231,228,224));
	    sendbtn.setLayoutData(sndbtnlay);
	    sendbtn.setText("发消息");
		sendbtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {						
				// Opens the chat by this user's id through the main window held by IMClient.
				IMClient.getMainwin().openChatlist(user.getId());
			} 
		});

		new Label(userlabel,SWT.NONE).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));



		Composite rightsite = new Composite(main,SWT.NONE);
		rightsite.setLayoutData(new GridData(GridData.FILL_BOTH));
		rightsite.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));

		GridLayout rvtxtlay = new GridLayout(2,false);
		rvtxtlay.marginWidth=10;
		rvtxtlay.verticalSpacing=10;
		rightsite.setLayout(rvtxtlay);		
		
		
		GridData tlabellay = new GridData();
		tlabellay.widthHint=80;
		GridData tvaluelay = new GridData(GridData.FILL_HORIZONTAL);	

		// Rows come in label/value pairs that fill rightsite's two columns. The shared tlabellay
		// fixes label width at 80, and tvaluelay lets values fill the rest.
		if(user instanceof Personal){
			Personal person =(Personal)user;
			Label labelcn = new Label(rightsite,SWT.NONE);		
			labelcn.setLayoutData(tlabellay);
			labelcn.setText("编号");
			Label labelcv = new Label(rightsite,SWT.WRAP);	
			labelcv.setLayoutData(tvaluelay);
			labelcv.setText(person.getCode());

			Label labelnn = new Label(rightsite,SWT.NONE);		
			labelnn.setLayoutData(tlabellay);
			labelnn.setText("姓名");
			Label labelnv = new Label(rightsite,SWT.WRAP);	
			labelnv.setLayoutData(tvaluelay);
			labelnv.setText(person.getName());
		
			Label labelxn = new Label(rightsite,SWT.NONE);		
			labelxn.setLayoutData(tlabellay);
			labelxn.setText("性别");
			Label labelxv = new Label(rightsite,SWT.WRAP);	
			labelxv.setLayoutData(tvaluelay);
			labelxv.setText(person.getSex());

			Label labelsn = new Label(rightsite,SWT.NONE);		
			labelsn.setLayoutData(tlabellay);
			labelsn.setText("年龄");
			Label labelsv = new Label(rightsite,SWT.WRAP);	
			labelsv.setLayoutData(tvaluelay);
			labelsv.setText(person.getAge());
				
			Label labelon = new Label(rightsite,SWT.NONE);		
			labelon.setLayoutData(tlabellay);
			labelon.setText("组织");
			Label labelov = new Label(rightsite,SWT.WRAP);	
			labelov.setLayoutData(tvaluelay);
			labelov.setText(person.getUserOrg());
				
		}else if(user instanceof Group){
			Group group =(Group)user;
			Label labelnn = new Label(rightsite,SWT.NONE);		
			labelnn.setLayoutData(tlabellay);
			labelnn.setText("名称");
			Label labelnv = new Label(rightsite,SWT.WRAP);	
			labelnv.setLayoutData(tvaluelay);
			labelnv.setText(group.getName());
			Label labelcn = new Label(rightsite,SWT.NONE);		
			labelcn.setLayoutData(tlabellay);
			labelcn.setText("群主");
			Label labelcv = new Label(rightsite,SWT.WRAP);	
			labelcv.setLayoutData(tvaluelay);
			// The owner's name is looked up through UserManager from the group's creator id.
			labelcv.setText(UserManager.getUser(group.getCreator()).getName());
			Label labelmn = new Label(rightsite,SWT.NONE);		
			labelmn.setLayoutData(tlabellay);
			labelmn.setText("成员");
			List meml = new List(rightsite,SWT.BORDER);
			meml.setLayoutData(new GridData(GridData.FILL_BOTH));
			java.util.List<Personal> memblist=group.getMemberList();
			for (Personal mpsm: memblist) {	
				// The creator is left out, as the owner row above already names them.
				if(mpsm.getId().equals(group.getCreator())){
					continue;
				}
				meml.add(mpsm.getName());
			}	
			// Disabling the list makes it display-only, so entries cannot be selected.
			meml.setEnabled(false);	
		}
	
		return main;	
	}

}
