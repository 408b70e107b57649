/*
 * An SWT tree item for an organization, department, position or person node, whose type comes from
 * the kind string and whose icon comes from that type at construction. The last icon set is kept
 * so it can be restored after blinking. onMessage(true) starts a self-rescheduling display timer
 * that swaps the icon with an empty image and expands the node's ancestors. onMessage(false)
 * clears the flag that stops the timer and restores the icon.
 */
package com.evletec.v8.im.client.ui.tree;

import com.evletec.v8.im.client.template.bean.Message;
import com.evletec.v8.im.client.ui.CFont;
import com.evletec.v8.im.client.user.Personal;
import com.evletec.v8.im.em.NodeType;
import com.evletec.v8.im.utils.MD5Util;
import com.evletec.v8.im.utils.SourceUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class TreeNode extends TreeItem {

	private String id;		// 节点ID
	private NodeType type;	//节点类型
	private String orgkind;	// 节点类型字符
	private Personal user;	// 所属用户
	/**
	 * Updated only through the overridden setImage; blinking writes through super.setImage, so
	 * this keeps the icon to restore.
	 */
	Image defimage;
	
	private List<Message> waitMessage = new ArrayList<Message>(); // 待处理消息
	/**
	 * True while a blink timer chain is running; clearing it makes the next tick stop
	 * rescheduling.
	 */
	private boolean msgshowing = false;
	
	public TreeNode(Tree parent, int style, String id, String orgkind) {
		super(parent, style);
		this.id = id;

		this.orgkind = orgkind;
		// Must run before initImage, which picks the icon from type; an unrecognised kind leaves
		// type null and sets no icon.
		initType();
		initImage();
		checkSubclass();
		
		setFont(CFont.bigfont);
	}
	
	public TreeNode(TreeItem parent, int style, String id, String orgkind) {
		super(parent, style);
		this.id = id;
		
		this.orgkind = orgkind;
		initType();
		initImage();
		checkSubclass();

		setFont(CFont.bigfont);
	}
	

	@Override
	protected void checkSubclass() {
		
	}
	
	protected void initType(){
		// Matching is exact and case-sensitive, so "dept" gives DEPT but "Dept" leaves type null.
		if("org".equals(orgkind) || "ogn".equals(orgkind)) this.type = NodeType.OGN;
		if("dpt".equals(orgkind) || "dept".equals(orgkind)) this.type = NodeType.DEPT;
		if("pos".equals(orgkind) || "post".equals(orgkind)) this.type = NodeType.POS;
		if("psm".equals(orgkind)) this.type = NodeType.PSM;
	}

	protected void initImage(){
		if(type == NodeType.OGN) setImage(SourceUtils.getImage("/image/org/org20.png"));
		if(type == NodeType.DEPT) setImage(SourceUtils.getImage("/image/org/dept20.png"));
		if(type == NodeType.POS) setImage(SourceUtils.getImage("/image/org/pos20.png"));
		if(type == NodeType.PSM) setImage(SourceUtils.getImage("/image/org/person20.png"));
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}


	public NodeType getType() {
		return type;
	}

	public void setType(NodeType type) {
		this.type = type;
	}

	public String getOrgkind() {
		return orgkind;
	}

	public void setOrgkind(String orgkind) {
		this.orgkind = orgkind;
	}

	public Personal getUser() {
		return user;
	}

	public void setUser(Personal user) {
		this.user = user;
	}
	
	public String getNodeid(){
		// Non-person nodes use an MD5 of their label, so two nodes with the same text get the same
		// id.
		return user != null ? user.getId() : MD5Util.encode(getText());
	}
	
	@Override
	public void setImage(Image image) {
		this.defimage = image;
		super.setImage(image);
	}
	
	@Override
	public void setExpanded(boolean expanded) {
		// Expanding opens every ancestor up to the root so this node becomes visible; collapsing
		// affects only this node.
		if(expanded){
			TreeItem p = getParentItem();
			while (p != null) {
				p.setExpanded(true);
				p = p.getParentItem();
			}
		}
		super.setExpanded(expanded);
	}
	
	public void setEnabled(boolean enabled) {

		// The enabled argument is not read; person nodes need user set before this call.
		if(type == NodeType.PSM){
			
			Image dimg = user.getHeadImage(40);
			setImage(dimg);
			getParent().update();
		}
	}
	
	public List<Message> getWaitMessage() {
		return waitMessage;
	}

	/***
	 * 添加消息
	 * @param msg
	 */
	public void addWaitMessage(Message msg) {
		this.waitMessage.add(msg);
	}
	
	/***
	 * 移除消息
	 * @param msg
	 */
	public void removeWaitMessage(Message msg) {
		this.waitMessage.remove(msg);
	}
	
	/***
	 * 设置消息闪烁
	 * @param show
	 */
	public void onMessage(boolean show){
		if(show){
			// Prevents a second timer chain from starting while one runs.
			if(msgshowing){
				return;
			}
			
			msgshowing = true;
			
			getDisplay().timerExec(600, new Runnable() {
				boolean swk = false;
				@Override
				public void run() {

					try {
						if(!swk){
							TreeNode.super.setImage(SourceUtils.getEmptyImage()); 
							getParent().update();
						} else{
							TreeNode.super.setImage(defimage); 
							getParent().update();
						}
						// Trace: the first tick after 600 ms blanks the icon and reschedules in
						// 200 ms, and the next tick restores it and waits 600 ms.
						swk = !swk;
						if (msgshowing) {
							getDisplay().timerExec(swk ? 200 : 600, this);
						} else {
							TreeNode.super.setImage(defimage); 
							getParent().update();
						}
					} catch (Exception e) {
					}
				}
			});
			
			setExpanded(true);
		} else {
			msgshowing = false;
			TreeNode.super.setImage(defimage); 
			getParent().update();
		}
	}
	
}
