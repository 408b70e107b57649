/*
 * Modal dialog for picking people from an organisation tree into a list on the right. The tree is
 * loaded once from FriendsLite into orgdata. Each search filters a deep copy of that JSON and
 * rebuilds the tree from the result, so orgdata keeps the full data. Double-click or ">>" adds the
 * selected person node to selectedlist and selectedMap, which both use the display name. "<<",
 * double-click on the list and the clear button remove entries from both.
 */
package com.evletec.v8.im.client.view;

import com.evletec.v8.im.client.db.FriendsLite;
import com.evletec.v8.im.client.swt.Toolkits;
import com.evletec.v8.im.client.ui.CustomButton;
import com.evletec.v8.im.client.ui.Dialog;
import com.evletec.v8.im.client.ui.SearchInput;
import com.evletec.v8.im.client.ui.tree.CTree;
import com.evletec.v8.im.client.ui.tree.TreeNode;
import com.evletec.v8.im.client.user.Personal;
import com.evletec.v8.im.client.user.UserManager;
import com.evletec.v8.im.em.NodeType;

import java.awt.Dimension;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.json.JSONArray;
import org.json.JSONObject;

public class SelectPersonDialog extends Dialog {
		
		static Dimension d = Toolkits.getScreenSize();
		SearchInput searchinput;
		StackLayout stackLayout;
		Composite treesite;
		CTree persontree;
		/**
		 * Holds the full tree data loaded in createDialogArea; searchData only ever reads it
		 * through a copy.
		 */
		JSONArray orgdata = new JSONArray();
		List selectedlist;
		
		/**
		 * Keyed by display name and kept in step with selectedlist, so two people with the same
		 * name cannot both be selected.
		 */
		Map<String,Personal> selectedMap = new HashMap<String,Personal>();

		public SelectPersonDialog(Shell parent) {
			super(parent, SWT.MIN|SWT.PRIMARY_MODAL);
		}
		
		protected String getTitle(){
			return "选择人员";
		}
		
		//界面初始大小
		protected Point getInitialSize() {
			// Three quarters of the screen width and four fifths of its height, capped at
			// 1000x700. A 1920x1080 screen gives min(1440,1000)=1000 by min(864,700)=700, while a
			// 1280x720 screen gives 960 by 576.
			return new Point(Math.min(d.width*3/4, 1000), Math.min(d.height*4/5, 700));
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			
			SashForm composite = new SashForm(parent,SWT.HORIZONTAL);
			composite.setLayout(new FillLayout());
			
			Composite leftsite = new Composite(composite,SWT.SINGLE);
			leftsite.setLayout(new GridLayout(2,false));
			
			searchinput = new SearchInput(leftsite,SWT.BORDER);
			searchinput.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			searchinput.addListener(SWT.KeyUp, new Listener(){
				@Override
				public void handleEvent(Event e) {
					// Both the main and the keypad Enter key start a search; other keys do
					// nothing.
					if(e.keyCode==SWT.CR||e.keyCode==SWT.KEYPAD_CR){
						doSearch(searchinput.getText());
					}
				}
			});
			
			CustomButton searbutton = new CustomButton(leftsite,SWT.NONE);
			searbutton.setBackground(this.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			searbutton.setText("搜索");
			GridData btnlay = new GridData();
			btnlay.widthHint = 80;
			btnlay.heightHint = 40;
			searbutton.setLayoutData(btnlay);
			searbutton.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent e) {
					doSearch(searchinput.getText());
				}
			});
			
			stackLayout = new StackLayout();
			Composite mainsite = new Composite(leftsite,SWT.SINGLE);
			GridData mainlay = new GridData(GridData.FILL_BOTH);
			mainlay.grabExcessHorizontalSpace = true;
			// Spans both columns of leftsite, so the tree area sits under the search field and the
			// button.
			mainlay.horizontalSpan = 2;
			mainsite.setLayoutData(mainlay);
			mainsite.setLayout(stackLayout);	
			
			Composite treesite = new Composite(mainsite,SWT.SINGLE);
			treesite.setLayout(new FillLayout());
			persontree = new CTree(treesite,SWT.BORDER|SWT.FULL_SELECTION);
			// Loaded only once, here; every later search starts from this array.
			orgdata = FriendsLite.getDataList(false);
			persontree.addListener(SWT.MouseDoubleClick, new Listener(){
				@Override
				public void handleEvent(Event e) {
					selectItem();
				}
			});
			realodFriendTree(orgdata);
			
			// The StackLayout holds only the tree composite, which is made the shown control.
			stackLayout.topControl = treesite;
			
			Composite rightsite = new Composite(composite,SWT.SINGLE);
			rightsite.setLayout(new GridLayout(2,false));
			
			Composite toolv = new Composite(rightsite,SWT.NONE);
			GridData toollay = new GridData(GridData.FILL_VERTICAL);
			toollay.widthHint = 100;
			toolv.setLayoutData(toollay);
			toolv.setLayout(new GridLayout());
			new Label(toolv,SWT.NONE).setLayoutData(new GridData(GridData.FILL_VERTICAL)); //占位
			GridData toolitemlay = new GridData(GridData.FILL_HORIZONTAL);
			toolitemlay.heightHint = 40;
			CustomButton select = new CustomButton(toolv,SWT.NONE);
			select.setBackground(this.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			select.setText(">>");
			select.setLayoutData(toolitemlay);
			select.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent e) {
					selectItem();
				}
			});
			CustomButton unselect = new CustomButton(toolv,SWT.NONE);
			unselect.setBackground(this.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			unselect.setText("<<");
			unselect.setLayoutData(toolitemlay);
			unselect.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent e) {
					unselectItem();
				}
			});
			CustomButton unselectAll = new CustomButton(toolv,SWT.NONE);
			unselectAll.setBackground(this.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			unselectAll.setText("清空选择");
			unselectAll.setLayoutData(toolitemlay);
			unselectAll.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent e) {
					unselectItemAll();
				}
			});
			new Label(toolv,SWT.NONE).setLayoutData(new GridData(GridData.FILL_VERTICAL)); //占位
			
			Composite listsite = new Composite(rightsite,SWT.NONE);
			listsite.setLayoutData(new GridData(GridData.FILL_BOTH));
			listsite.setLayout(new GridLayout());
			Label label = new Label(listsite,SWT.NONE);
			label.setText("已选人员列表");
			GridData labellay = new GridData(GridData.FILL_HORIZONTAL);
			labellay.heightHint = 45;
			label.setLayoutData(labellay);
			selectedlist = new List(listsite,SWT.BORDER|SWT.MULTI);
			selectedlist.setLayoutData(new GridData(GridData.FILL_BOTH));
			selectedlist.addListener(SWT.MouseDoubleClick, new Listener(){
				@Override
				public void handleEvent(Event e) {
					unselectItem();
				}
			});
			
			// The left and right halves of the sash start at equal width.
			composite.setWeights(new int[]{5,5});
			
			return composite;
		}
		
		void doSearch(String text){
			JSONArray json = searchData(text);
			realodFriendTree(json);
			// Results are fully expanded so every matching node is visible.
			setExpandedAll();
		}
		
		void setExpandedAll(){
			TreeItem[] items = persontree.getItems();
			for(TreeItem item:items){
				item.setExpanded(true);
				setExpandedAll(item);
			}
		}
		
		/**
		 * Recursive, depth-first walk that expands every descendant of pitem.
		 */
		void setExpandedAll(TreeItem pitem){
			TreeItem[] items = pitem.getItems();
			for(TreeItem item:items){
				item.setExpanded(true);
				setExpandedAll(item);
			}
		}
		
		/**
		 * 搜索
		 */
		JSONArray searchData(String text){
			// Returns each top-level node whose name contains the text, kept whole, plus pruned
			// versions of the others that still lead to a match. An empty text matches every name,
			// so the full tree comes back.
			JSONArray json = new JSONArray();
			try {
				// Going through a string gives a deep copy, so havaChild can replace children
				// arrays without altering orgdata.
				JSONArray jsonall = new JSONArray(orgdata.toString());
				for(int i=0;i<jsonall.length();i++){
					JSONObject jsono = jsonall.getJSONObject(i);
					if(jsono.getString("SNAME").contains(text)){
						json.put(jsono);
					}else{
						JSONObject jsona = havaChild(jsono,text);
						if(jsona!=null){
							json.put(jsona);
						}
					}
				}
			} catch (Exception e) {
				// On a parse error, the nodes collected so far are returned.
				e.printStackTrace();
			}
			return json;
		}
		
		JSONObject havaChild(JSONObject jsono,String text){
			// Returns jsono itself when its name matches. Otherwise its children are filtered
			// recursively, and the node comes back with its children replaced by the matches, or
			// null when none match. A node with no children array, such as a person who does not
			// match, ends in the catch and yields null.
			JSONObject json = null;
			try {
				if(jsono.getString("SNAME").contains(text)){
					json = jsono;
				}else{
					JSONArray jsonarr = jsono.getJSONArray("children");
					JSONArray njsonarr = new JSONArray();
					for(int i=0;i<jsonarr.length();i++){						
						JSONObject jsonn = havaChild(jsonarr.getJSONObject(i),text);
						if(jsonn!=null){
							njsonarr.put(jsonn);
						}
					}
					if(njsonarr.length()>0){
						// put returns the same object, so json becomes jsono holding the pruned
						// children.
						json = jsono.put("children",njsonarr);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return json;
		}

		void selectItem() {
			TreeNode item = null;
			try {
				// An empty selection throws at index 0 and a non-TreeNode fails the cast; both
				// leave item null, so nothing is added.
				item = (TreeNode)persontree.getSelection()[0];
			}catch(Exception e){}
			if(item!=null){
				// Only person nodes can be chosen; group nodes are ignored.
				if(item.getType()==NodeType.PSM){
					Personal user = item.getUser();
					if(!selectedMap.containsKey(user.getName())){
						selectedlist.add(user.getName());
						selectedMap.put(user.getName(), user);
					}
				}
			}
		}
		
		void unselectItem(){
			for(String name:selectedlist.getSelection()){
				// remove(String) drops the first entry with that text, which is the only one
				// because names are unique in the map.
				selectedlist.remove(name);
				selectedMap.remove(name);
			}
		}
		
		void unselectItemAll(){
			selectedlist.removeAll();
			selectedMap.clear();
		}
		
		void realodFriendTree(JSONArray json){
			// Clears the tree before rebuilding it from the given top-level array.
			persontree.removeAll();
			addFriendlistNode(json,null);
			persontree.update();
		}
		
		void addFriendlistNode(JSONArray json,TreeNode parent){
			try {
				for(int i=0;i<json.length();i++){
					JSONObject obj = json.getJSONObject(i);
					TreeNode item = null;
					if(parent==null){
						item = new TreeNode(persontree,SWT.NONE,obj.getString("SID"),obj.getString("SORGKINDID")); 
					}else{
						item = new TreeNode(parent,SWT.NONE,obj.getString("SID"),obj.getString("SORGKINDID"));
					}
					item.setText(obj.getString("SNAME"));
					// The SFNAME value is kept as the item's data.
					item.setData(obj.getString("SFNAME"));
					
					if(NodeType.get(obj.getString("SORGKINDID"))==NodeType.PSM){
						// Person nodes are leaves: their Personal comes from UserManager by SID
						// and supplies the 16-pixel head image.
						Personal psm = (Personal)UserManager.getUser(obj.getString("SID"));
						item.setUser(psm);
						item.setImage(psm.getHeadImage(16));
					}else{
						// Non-person nodes recurse into their children. A missing key or any other
						// error stops the loop at this level and leaves the remaining siblings
						// out.
						JSONArray child = obj.getJSONArray("children");
						if(child.length()>0){
							addFriendlistNode(child,item);
						}
					}
				}
			} catch (Exception e) {
			}
		}
		
		public Collection<Personal> getSelectedList(){
			// Returns a live view of the map's values in no set order, so later selection changes
			// show through it.
			return selectedMap.values();
		}
		
	}
