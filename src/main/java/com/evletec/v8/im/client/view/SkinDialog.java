/*
 * Builds a skin picker dialog with three tabs of background thumbnails, and one listener is shared
 * by all of them. On a click, that listener applies the picture to the parent shell and to the
 * dialog, records the button's id on the current user, and hands that user to SQLLite.addUser.
 * Each thumbnail carries its id string through setData, and the listener reads it back, so that
 * string is what ends up stored.
 */
package com.evletec.v8.im.client.view;

import com.evletec.v8.im.client.db.SQLLite;
import com.evletec.v8.im.client.ui.Dialog;
import com.evletec.v8.im.client.ui.ImageButton;
import com.evletec.v8.im.client.user.Personal;
import com.evletec.v8.im.client.user.UserManager;
import com.evletec.v8.im.utils.SourceUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * 皮肤设置窗口
 */
public class SkinDialog extends Dialog {
	/**
	 * Parent window whose background is changed together with the dialog's own when a thumbnail is
	 * picked.
	 */
	Shell imwinShell;
	public SkinDialog(Shell parent) {
	    super(parent, SWT.NONE);
	    this.imwinShell = parent;
	}

	@Override
	protected String getTitle() {
		return "皮肤设置";
	}
	
	/**
	 * 窗口大小
	 * @return
	 */
	@Override
	protected Point getInitialSize() {
		return new Point(1000, 670);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		CTabFolder tabFolder = new CTabFolder(parent, SWT.TOP);

		// One size hint shared by every thumbnail: 190 by 110 pixels, so five in a row take 950 of
		// the dialog's 1000 pixel width before spacing.
		GridData imlay = new GridData();
		imlay.widthHint = 190;
		imlay.heightHint = 110;
		//点击背景图片选择
		SelectionAdapter selecta = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				try{
					// The event's data is taken to be the clicked picture and its widget the
					// button; a failed cast or a null current user lands in the catch below,
					// leaving any background already set in place but nothing stored.
					Image img = (Image) e.data;
					// 设置背景图片
					imwinShell.setBackgroundImage(img);
					setBackgroundImage(img);
					//设置图片ID
					ImageButton imgbtn = (ImageButton) e.widget;
					String bgimg = (String) imgbtn.getData();
					Personal user = UserManager.getCurrentUser();
					user.setBgimg(bgimg);
					SQLLite.addUser(user);
				}catch (Exception er) {
					er.printStackTrace();
				}
			}
		};
		//皮肤－图片
		CTabItem sItem = new CTabItem(tabFolder, SWT.NONE);
		sItem.setText(" 图片 ");
		Composite area = new Composite(tabFolder, SWT.NONE);
		area.setLayout(new GridLayout(5, false));
		// Ids "0" to "24", filling five rows of five.
		for(int i=0; i<25; i++){
			ImageButton img = new ImageButton(area, SourceUtils.getImage("/image/bg/"+i+".jpg"));
			img.setLayoutData(imlay);
		    img.addSelectionListener(selecta);
		    img.setData(String.valueOf(i));
		}
		sItem.setControl(area);
		//皮肤－简单
		CTabItem dItem = new CTabItem(tabFolder, SWT.NONE);
		dItem.setText(" 简单 ");
		Composite brea = new Composite(tabFolder, SWT.NONE);
		brea.setLayout(new GridLayout(5, false));
		
		// The simple tab starts with the id "blue", then ids "201" to "223", 24 thumbnails in all.
		ImageButton img0 = new ImageButton(brea, SourceUtils.getImage("/image/bg/blue.jpg"));
		img0.setLayoutData(imlay);
	    img0.addSelectionListener(selecta);
	    img0.setData("blue");
		
		for(int i=201; i<224; i++){
			ImageButton img = new ImageButton(brea, SourceUtils.getImage("/image/bg/"+i+".jpg"));
			img.setLayoutData(imlay);
		    img.addSelectionListener(selecta);
		    img.setData(String.valueOf(i));
		}
		dItem.setControl(brea);
		//皮肤－绚丽
		CTabItem eItem = new CTabItem(tabFolder, SWT.NONE);
		eItem.setText(" 绚丽 ");
		Composite crea = new Composite(tabFolder, SWT.NONE);
		crea.setLayout(new GridLayout(5, false));
		
		// Ids "101" to "108", eight thumbnails.
		for(int i=101; i<109; i++){
			ImageButton img = new ImageButton(crea, SourceUtils.getImage("/image/bg/"+i+".jpg"));
			img.setLayoutData(imlay);
		    img.addSelectionListener(selecta);
		    img.setData(String.valueOf(i));
		}
		eItem.setControl(crea);
		//默认页
		tabFolder.setSelection(sItem);
		return tabFolder;
	}
	
	/**
	 * 去掉按钮
	 */
	@Override
	protected Button createButton(Composite parent, int id, String label,
			boolean defaultButton) {
		// Returns null for every requested button, so none is created here.
		return null;
	}
}
