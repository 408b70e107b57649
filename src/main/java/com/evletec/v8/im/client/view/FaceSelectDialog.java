/*
 * Pops up a borderless emoticon picker beside a chat window, showing the classical face set from
 * FaceRepository as a grid of image buttons, 20 per row. Clicking a face inserts it into the
 * requesting window's input and hides the picker, and losing focus hides it too. The first open
 * builds the shell and runs a nested event loop until the shell is disposed. Later opens only move
 * and show the hidden shell.
 */
package com.evletec.v8.im.client.view;

import com.evletec.v8.im.client.face.FaceRepository;
import com.evletec.v8.im.client.face.bean.FaceInfo;
import com.evletec.v8.im.client.ui.ImageButton;
import com.evletec.v8.im.utils.SourceUtils;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Shell;

/**
 * 表情选择窗口
 * 
 *
 */
public class FaceSelectDialog extends Dialog {
		
	private Object result;
	private ChatWindow parent;
	private Shell shell;
	
	private static FaceSelectDialog instance;
	
	public static FaceSelectDialog getInstance(ChatWindow parent) {
		// One picker is reused while the same window asks. A request from a different window
		// builds a new picker so that faces go into the right input.
		if(instance == null || instance.parent != parent) {//表情插入请求它的聊天窗口
			instance = new FaceSelectDialog(parent);
		}
		return instance;
	}
	
	public FaceSelectDialog(ChatWindow parent) {
		super(parent.getShell(), SWT.NO_TRIM);
		this.parent = parent;
	}
	
	public Object open() {
		if(shell==null || shell.isDisposed()){
			createContents();
			shell.open();
			shell.layout();
			Display display = shell.getDisplay();
			// Blocks the caller and dispatches events until the shell is disposed. Hiding only
			// makes the shell invisible, so the loop keeps running.
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
		}else{
			shell.setLocation(parent.getFaceLocation());
			shell.setVisible(true);
			shell.setFocus();
		}
		return result;
	}
	
	/**
	 * This listener is shared by every face button. The face comes from the button's data, and the
	 * picker hides even when inserting throws.
	 */
	SelectionAdapter itemselect=new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent e) {
			try{
				ImageButton item=(ImageButton) e.item;
				FaceInfo fci=(FaceInfo) item.getData();
				parent.insertFacetoInput(fci);
			}catch(Exception e1){}
			shell.setVisible(false);
		}
	};
	
	protected void createContents() {
		shell = new Shell(getParent(), getStyle());
		Layout mainlay=new FillLayout();
		shell.setLayout(mainlay);
		// The picker has a fixed size of 680 by 342 pixels.
		shell.setSize(700-20, 370-28);
		shell.setLocation(parent.getFaceLocation());
		
		//创建滚动容器
		ScrolledComposite sc=new ScrolledComposite(shell, SWT.H_SCROLL|SWT.V_SCROLL|SWT.BORDER);

		//获取表情列表
		FaceRepository fr=FaceRepository.getInstance();
		
		//失去焦点时自动隐藏
		FocusAdapter fcotls=new FocusAdapter(){
			@Override
			public void focusLost(FocusEvent e) {
				shell.setVisible(false);
			}
		};
		
		//创建容器
		Composite c = new Composite(sc,SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns=20;
		c.setLayout(layout);
		
		GridData itemlay=new GridData();
		// A single GridData with a 28-pixel square hint is shared by all buttons.
		itemlay.widthHint=28;
		itemlay.heightHint=28;
		
		//加载经典表情集合
		List<FaceInfo> clsf=fr.getFaceInfoList("classical");
		for(int i=0;i<clsf.size();i++){
			try{
				FaceInfo fci=clsf.get(i);
				// A face whose image or button fails is skipped, and the remaining faces still
				// appear.
				ImageButton item=new ImageButton(c, SourceUtils.getImage(fci.getShowPath()));
				item.setToolTipText(fci.getText());
				item.setLayoutData(itemlay);
				item.setData(fci);
				item.addSelectionListener(itemselect);
				item.addFocusListener(fcotls);
			}catch (Exception  e1){
				
			}
		}
		
		// The grid is sized to its preferred size before it becomes the content, so the scrolled
		// composite can scroll over all of it.
		c.setSize(c.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		sc.setContent(c);
		
		// The container and the scroller also get the focus listener, besides each button, so
		// focus leaving any of them hides the picker.
		c.addFocusListener(fcotls);
		sc.addFocusListener(fcotls);
	}
	
	public Shell getShell() {
		return shell;
	}
}
