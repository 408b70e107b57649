/*
 * Lets the user pick one head image from a scrolling nine-column grid of 80-by-80 toggle buttons,
 * listing group heads or user heads by the isgroup flag. Toggling a tile unchecks the previous one
 * and records its HeadData in cldata; buttonPressed copies it to resdata only on OK with a choice,
 * and openDialog clears resdata, opens the dialog and returns that field.
 */
package com.evletec.v8.im.client.view;

import com.evletec.v8.im.client.head.HeadData;
import com.evletec.v8.im.client.head.HeadStore;
import com.evletec.v8.im.client.ui.CustomButton;
import com.evletec.v8.im.client.ui.Dialog;
import com.evletec.v8.im.utils.SourceUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * <p>
 * 头像选择对话框
 * </p>
 * 
 */
public class HeadSelectDialog extends Dialog {

	ScrolledComposite sc;
	Composite composite;
	CustomButton selectitem;
	HeadData resdata;
	boolean isgroup = false;
	/**
	 * Current toggled choice, or null when no tile is checked.
	 */
	private HeadData cldata;

	public HeadSelectDialog(Shell parent) {
		super(parent, SWT.PRIMARY_MODAL);
	}
	
	public HeadSelectDialog(Shell parent, boolean isgroup){
		super(parent, SWT.PRIMARY_MODAL);
		this.isgroup = isgroup;
	}

	protected String getTitle() {
		return "头像设置";
	}

	protected Point getInitialSize() {
		return new Point(800, 600);
	}

	protected Control createDialogArea(Composite parent) {
		sc = new ScrolledComposite(parent, SWT.V_SCROLL);
		sc.setLayout(new FillLayout());
		composite = new Composite(sc, SWT.NONE);
		GridLayout comlay = new GridLayout(9, false);
		comlay.horizontalSpacing = 4;
		comlay.verticalSpacing = 4;
		composite.setLayout(comlay);
		
		// Shared by every tile: checking a different tile unchecks the old one, giving a single
		// choice, and unchecking the current tile clears it; exceptions are ignored.
		SelectionAdapter selecta = new SelectionAdapter(){

			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					CustomButton citem = (CustomButton)e.item;
					if(selectitem!=null&&citem!=selectitem){
						selectitem.setSelection(false);
					}
					if(citem.getSelection()){
						selectitem = citem;
						cldata = (HeadData)selectitem.getData();
					}else{
						selectitem = null;
						cldata = null;
					}
				} catch (Exception er) {
				}

			}
			
		};
		
		GridData itml = new GridData();
		itml.widthHint = 80;
		itml.heightHint = 80;
		List<HeadData> headlist = new ArrayList<HeadData>();
		if(isgroup){
			headlist = HeadStore.getGroupHeadPathList();	
		}else{
			headlist = HeadStore.getUserHeadPathList();
		}
		
		for(HeadData data:headlist){
			CustomButton item = new CustomButton(composite, SWT.CHECK);
			item.setLayoutData(itml);
			item.setBackgroundImage(SourceUtils.getImage(data.getPath()));
			item.setHoverBackgroundImage(null);
			item.setDownBackgroundImage(null);
			item.setData(data);
			item.addSelectionListener(selecta);
		}
		// Content is given its preferred size so the ScrolledComposite can scroll it; for example
		// 20 heads make 3 rows of the 9-column grid.
		composite.setSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		sc.setContent(composite);
		return sc;
	}

	protected void createCompletion() {
	}

	public HeadData openDialog() {
		resdata = null;
		super.open();
		return resdata;
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// OK with no choice shows a notice and returns before super.buttonPressed runs; other
		// buttons pass straight through.
		if(cldata==null&&buttonId==SWT.OK){
			MessageBox alert = new MessageBox(getShell());
			alert.setText("提示");
			alert.setMessage("请选择图像！");
			alert.open();
			return;
		}
		if(buttonId==SWT.OK){
			resdata = cldata;
		}
		super.buttonPressed(buttonId);
	}

}
