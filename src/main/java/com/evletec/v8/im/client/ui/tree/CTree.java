package com.evletec.v8.im.client.ui.tree;

import com.evletec.v8.im.client.ui.FileOpenner;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class CTree extends Tree {

	public CTree(Composite parent, int style) {
		super(parent, style);
	
		String osname = FileOpenner.getOSName();
		// 非 Windows 系统下双击切换节点展开状态
		if(!osname.contains("win")){
			addMouseListener(new MouseListener() {
				@Override
				public void mouseUp(MouseEvent e) {
					
				}
				@Override
				public void mouseDown(MouseEvent e) {
					
				}
				@Override
				public void mouseDoubleClick(MouseEvent e) {
					
					try {
						TreeItem item = getSelection()[0];
						item.setExpanded(!item.getExpanded());
					} catch (Exception e2) {
					}
				}
			});
		}
	}

	@Override
	protected void checkSubclass() {

	}

}
