/*
 * Modal picker for choosing whom to forward to. The left side has a tab folder with a contacts
 * tree and a group list, and the right side holds the chosen names. Double-clicking, selecting a
 * list item or pressing ">>" all call selectItem. It adds from whichever source is visible into
 * selectedMap and the on-screen selectedlist, both keyed by display name. "<<", a double-click on
 * the right list and the clear button undo this. The contacts tree is filled from FriendsLite data
 * kept in orgdata, searches rebuild it from a pruned copy, and callers read the result through
 * getSelectedList.
 */
package com.evletec.v8.im.client.view;

import com.evletec.v8.im.client.db.FriendsLite;
import com.evletec.v8.im.client.ui.CustomButton;
import com.evletec.v8.im.client.ui.Dialog;
import com.evletec.v8.im.client.ui.SearchInput;
import com.evletec.v8.im.client.ui.list.CList;
import com.evletec.v8.im.client.ui.list.CListItem;
import com.evletec.v8.im.client.ui.tree.CTree;
import com.evletec.v8.im.client.ui.tree.TreeNode;
import com.evletec.v8.im.client.user.Group;
import com.evletec.v8.im.client.user.Personal;
import com.evletec.v8.im.client.user.User;
import com.evletec.v8.im.client.user.UserManager;
import com.evletec.v8.im.em.NodeType;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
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

/**
 *  转发聊天记录弹出窗体
 */
public class TransferDialog extends Dialog {
    
	/**
	 * Chosen targets keyed by display name, kept in step with selectedlist so a name appears at
	 * most once in each.
	 */
	Map<String, User> selectedMap = new HashMap<>();
	SearchInput searchinput;	
    SearchInput searchinput2;			
    StackLayout stackLayout;
    StackLayout stackLayout2;
	CTree persontree;
	CList  groupList;
	/**
	 * Full contact tree data as loaded when the dialog area is built; searchData works on a copy,
	 * so orgdata stays the full set for every later search.
	 */
	JSONArray orgdata = new JSONArray();
     
    Label tilabel;
	/**
	 * Right-hand list of chosen names; its item count drives the tilabel text.
	 */
	List  selectedlist;
	
	/**
	 * Create a new instance of the transfer dialog.
	 */
	public TransferDialog(Shell parent) {
		// PRIMARY_MODAL blocks input to the parent shell while this dialog is open; MIN adds a
		// minimize button.
		super(parent, SWT.PRIMARY_MODAL | SWT.MIN);
	
	}
	
	protected String getTitle() {
		return "转发";
	}

	protected Point getInitialSize() {
		return new Point(900, 660);
	}	

	/**
	 * Builds a horizontal sash. The left side is a tab folder with the contacts and group tabs.
	 * The right side is a column of move buttons beside the selected list.
	 */
	protected Control createDialogArea(final Composite parent) {
		SashForm composite = new SashForm(parent, SWT.HORIZONTAL);
		composite.setLayout(new FillLayout());

		Composite leftsite = new Composite(composite, SWT.FILL);
		leftsite.setLayout(new FillLayout());
	
		CTabFolder tabfolder =new CTabFolder(leftsite,SWT.NONE);
    
		CTabItem item1 = new CTabItem(tabfolder,SWT.NONE);
		item1.setText("联系人");
	
		Composite leftsite1 = new Composite(tabfolder, SWT.FILL);
		leftsite1.setLayout(new GridLayout(2,false));

		searchinput = new SearchInput(leftsite1, SWT.BORDER);
		searchinput.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		searchinput.addListener(SWT.KeyUp, new Listener() {		
			public void handleEvent(Event e) {
				// Only Enter or keypad Enter starts a search; other keys just edit the text.
				if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
					doSearch(searchinput.getText());	
				}		
			}
		});		
		CustomButton searbutton = new CustomButton(leftsite1, SWT.NONE);
		searbutton.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		searbutton.setText("搜索");
		GridData btnlay = new GridData();
		btnlay.widthHint=80;
		btnlay.heightHint=40;
		searbutton.setLayoutData(btnlay);
		searbutton.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {			
				doSearch(searchinput.getText());	
			} 
		});
	
         
		stackLayout = new StackLayout();
    	Composite mainsite=new Composite(leftsite1,SWT.FILL);
		GridData mainlay = new GridData(GridData.FILL_BOTH);	
		mainlay.grabExcessHorizontalSpace = true;
		// Spanning both grid columns puts the tree area on its own row under the search field and
		// button.
		mainlay.horizontalSpan = 2;
		mainsite.setLayoutData(mainlay);

		mainsite.setLayout(stackLayout);

		persontree = new CTree(mainsite,SWT.BORDER | SWT.FULL_SELECTION);
        // Loaded before the first realodFriendTree call, which fills the tree from it without
        // expanding anything.
        orgdata = FriendsLite.getDataList(false);
		persontree.addListener(SWT.MouseDoubleClick, new Listener(){
			public void handleEvent(Event e) {
				// Double-click adds the selected node, but selectItem ignores anything that is not
				// a person node.
				selectItem();
			}
			
		});

		realodFriendTree(orgdata);
      
		stackLayout.topControl= persontree;

       ///群组
		item1.setControl(leftsite1);	
		CTabItem item2 = new CTabItem(tabfolder,SWT.NONE);
		item2.setText(" 群组 ");
	
		Composite leftsite2 = new Composite(tabfolder, SWT.FILL);
		leftsite2.setLayout(new GridLayout(2,false));

		searchinput2 = new SearchInput(leftsite2, SWT.BORDER);
		searchinput2.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		searchinput2.addListener(SWT.KeyUp, new Listener() {
		public void handleEvent(final Event e) {		
			if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
				loadGroupList(searchinput2.getText());
			}
			}
		});		
		
		CustomButton searbutton2 = new CustomButton(leftsite2, SWT.NONE);
		searbutton2.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		searbutton2.setText("搜索");
		// Shares btnlay with the contacts search button, so both get the same 80x40 size hint.
		searbutton2.setLayoutData(btnlay);
		searbutton2.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			loadGroupList(searchinput2.getText());
			} 
		});

		stackLayout2 = new StackLayout();
    	Composite mainsite2=new Composite(leftsite2,SWT.FILL);
		// Reuses mainlay, so the group list also spans both columns below its search row.
		mainsite2.setLayoutData(mainlay);
		mainsite2.setLayout(stackLayout2);

    	groupList = new CList(mainsite2,SWT.BORDER);
		groupList.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		groupList.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event) {
				// Selecting a group adds it to the chosen list at once; no button press is needed
				// on this tab.
				selectItem();
			}
		});

		stackLayout2.topControl= groupList;

		item2.setControl(leftsite2);	

	

		Composite rightsite = new Composite(composite, SWT.FILL);
		rightsite.setLayout(new GridLayout(2,false));

		//中间工具选区
	    Composite toolv = new Composite(rightsite,SWT.NONE);
		GridData  toollay = new GridData(GridData.FILL_VERTICAL);	
		toollay.widthHint=100;
		toolv.setLayoutData(toollay);
		toolv.setLayout(new GridLayout());
		Label tolabel = new Label(toolv,SWT.NONE);
		tolabel.setLayoutData(new GridData(GridData.FILL_VERTICAL));


		GridData toolitemlay = new GridData(GridData.FILL_HORIZONTAL);	
		toolitemlay.heightHint=40;
		CustomButton select = new CustomButton(toolv, SWT.NONE);
		select.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));		
		select.setText(">>");		
		select.setLayoutData(toolitemlay);
		select.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				selectItem();		
			} 
		});
		
		CustomButton unselect = new CustomButton(toolv, SWT.NONE);
		unselect.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));		 
		unselect.setText("<<");		
		unselect.setLayoutData(toolitemlay);
		unselect.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				unselectItem();		
			} 
		});

		CustomButton unselectAll = new CustomButton(toolv, SWT.NONE);
		unselectAll.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));		 
		unselectAll.setText("清空选择");		
		unselectAll.setLayoutData(toolitemlay);
		unselectAll.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				unselectItemAll();		
			} 
		});

		Label tolabel1 = new Label(toolv,SWT.NONE);	
		tolabel1.setLayoutData(new GridData(GridData.FILL_VERTICAL));
      
       //已选列表
       Composite listsite = new Composite(rightsite,SWT.NONE);
       listsite.setLayoutData(new GridData(GridData.FILL_BOTH));
       listsite.setLayout(new GridLayout());

       tilabel = new Label(listsite,SWT.NONE);	
       tilabel.setText("选择需要转发的联系人");
	   GridData labellay = new GridData(GridData.FILL_HORIZONTAL);	
	   labellay.heightHint=45;
       tilabel.setLayoutData(labellay);
	 
       selectedlist = new List(listsite,SWT.BORDER | SWT.MULTI);
       selectedlist.setLayoutData(new GridData(GridData.FILL_BOTH));
	   selectedlist.addListener(SWT.MouseDoubleClick, new Listener(){
		   public void handleEvent(Event e) {
			   unselectItem();
		   }
	   });

		// Equal weights split the sash width evenly between the picker and the selection side.
		composite.setWeights(new int[]{5,5});

		tabfolder.setSelection(item1);
		return composite;
	}

	protected void createCompletion(){	    	
		// Fills the group tab with the result of an empty-text group search.
		loadGroupList("");
	}

    /**
     * Runs later on the UI thread via asyncExec. It clears the list and then sets title, member
     * names and image for each group from UserManager.searchGroup. It reuses an existing item when
     * getCListItem finds the group id. An exception is printed, and the list keeps whatever was
     * filled before it.
     */
    void loadGroupList(String text){
		getDisplay().asyncExec(new Runnable(){
			public void run(){
		try {
			groupList.clearAll();	
	       java.util.List<Group> list = UserManager.searchGroup(text);
           for(int i=0; i<list.size();i++){
		    Group group = list.get(i);
			CListItem citem = groupList.getCListItem(group.getId());
			if(citem==null){
				citem = new CListItem(groupList,SWT.NONE);
			}
					
			citem.setId(group.getId());		
			citem.setTitle(group.getName());
			citem.setText(group.getMemberNames());
			citem.setImage(group.getHeadImage(100));	
			
		   }	
		   groupList.update();
		} catch (Exception e) {
			e.printStackTrace();
			}
		}
	});


	}

	/**
	 * Filters the contacts data by text, rebuilds the tree from the result and expands every node
	 * so matches deep in the hierarchy show.
	 */
	void doSearch(String text){
		JSONArray json = searchData(text);
		realodFriendTree(json);
		setExpandedAll();
	}

	/**
	 * Expands each top-level item and, through the overload, every descendant, depth first.
	 */
	void setExpandedAll(){
		TreeItem[] items = persontree.getItems();
		for (TreeItem item : items) {
			item.setExpanded(true);
			setExpandedAll(item);
		}
	}
	

	void setExpandedAll(TreeItem pitem) {
		TreeItem[] items = pitem.getItems();
		for (TreeItem item : items) {			
			item.setExpanded(true);
			setExpandedAll(item);
		}
	}

	/**
	 * A top-level entry whose SNAME contains text is kept with its whole subtree. Otherwise
	 * havaChild returns a pruned version when some descendant matches. Example: with text "Li", an
	 * org "Sales" with children "Li Wei" and "Zhao" comes back as "Sales" holding only "Li Wei".
	 * An empty text matches every name, so the full tree returns.
	 */
	JSONArray searchData(String text){
		JSONArray json = new JSONArray();
	    try {
            // Round-tripping through a string gives a deep copy, so havaChild's replacement of
            // children arrays touches only the copy.
            JSONArray jsonall = new JSONArray(orgdata.toString());
			for(int i=0; i<jsonall.length(); i++){
				JSONObject jsono= jsonall.getJSONObject(i);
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
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Returns the node unchanged if its own name matches. Otherwise it recurses into the children
	 * and returns the node with its children replaced by the matching ones, or null when none
	 * match. A non-matching node without a children array throws in getJSONArray; that is caught,
	 * so it yields null.
	 */
	JSONObject havaChild(JSONObject jsono,String text){
		JSONObject json = null;
		try {
		  if(jsono.getString("SNAME").contains(text)){
            json = jsono;
          }else{
			JSONArray jsonarr = jsono.getJSONArray("children");
			JSONArray njsonarr = new JSONArray();
			for(int i=0; i<jsonarr.length(); i++){
				JSONObject jsonn = havaChild(jsonarr.getJSONObject(i),text);
				if(jsonn!=null){
                 njsonarr.put(jsonn);
				}			
			}
			if(njsonarr.length()>0){
			  // JSONObject.put returns the same object, so json is jsono with its children
			  // replaced.
			  json = jsono.put("children",njsonarr);
			}
		  }
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Makes two independent attempts, one per source, each guarded by a visibility check so only
	 * the tab on show contributes. An empty selection throws, as does a missing user, and the
	 * exception is swallowed. The other attempt and the label update still run.
	 */
	void selectItem(){
		try {
			TreeNode item = (TreeNode)persontree.getSelection()[0];
			// Only person nodes (NodeType.PSM) can be added; organisation nodes are skipped.
			if(item!=null && item.getType()==NodeType.PSM && persontree.isVisible()){//只取当前标签页里的选择
				Personal user=item.getUser();
				// The name is the key, so a second user with the same display name is not added.
				if(!selectedMap.containsKey(user.getName())){
					selectedlist.add(user.getName());
					selectedMap.put(user.getName(), user);			
				}
			}
	   } catch (Exception e) {

	   }

		try {			
			CListItem item = groupList.getSelection();
			// The group item's id is resolved to a User through UserManager before the name check.
			User user=UserManager.getUser(item.getId());
			if(groupList.isVisible() && !selectedMap.containsKey(user.getName())){
				selectedlist.add(user.getName());
				selectedMap.put(user.getName(), user);			
			}
		
	   } catch (Exception e) {

	   }
	   // The count comes from the visible list; three names give "已选择3个联系人".
	   tilabel.setText("已选择"+selectedlist.getItemCount()+"个联系人");
	}

	/**
	 * Removes every highlighted name from both the list and the map. List.remove(String) drops the
	 * first match, which is the only one because names are unique there.
	 */
	void unselectItem(){
		String[] names = selectedlist.getSelection();
		for (String name : names) {
			selectedlist.remove(name);
			selectedMap.remove(name);						
		}
		tilabel.setText("已选择"+selectedlist.getItemCount()+"个联系人");
	}

	void unselectItemAll(){
	
		// Both stores are emptied together so getSelectedList agrees with the empty list.
		selectedlist.removeAll();
		selectedMap.clear();
		
		// Restores the initial prompt rather than showing a zero count.
		tilabel.setText("选择需要转发的联系人");
	
	}
	
	void realodFriendTree(JSONArray json){		
		persontree.removeAll();
	    addFriendlistNode(json,null);
		persontree.update();
	}

	/**
	 * Recursively adds one TreeNode per entry under parent, or at the tree root when parent is
	 * null. Entries whose SID equals the current user's id are skipped along with their whole
	 * subtree. Person entries get their Personal and a 16-pixel head image, and other kinds
	 * descend into a non-empty children array. An exception is caught at the level where it
	 * occurs, so that level's remaining siblings are not added while outer levels continue.
	 */
	void addFriendlistNode(JSONArray json,TreeNode parent){	
		try {
			for(int i=0; i<json.length(); i++){
				JSONObject obj= json.getJSONObject(i);
				if(!UserManager.getCurrentUser().getId().equals(obj.getString("SID"))){	
					TreeNode item = null;
					if(parent==null){
						item = new TreeNode(persontree, SWT.NONE,obj.getString("SID"),obj.getString("SORGKINDID"));
					}else{
						item = new TreeNode(parent, SWT.NONE,obj.getString("SID"),obj.getString("SORGKINDID"));
					}
					item.setText(obj.getString("SNAME"));
					// The SFNAME value is attached as item data, not shown as text.
					item.setData(obj.getString("SFNAME"));

					if(NodeType.get(obj.getString("SORGKINDID"))==NodeType.PSM){
						Personal psm = (Personal)UserManager.getUser(obj.getString("SID"));
						item.setUser(psm);
						item.setImage(psm.getHeadImage(16));
					}else{
						JSONArray child = obj.getJSONArray("children");
						if(child.length()>0){
							addFriendlistNode(child, item);
						}
					}				
				}
			}
		} catch(Exception e) {
				
		}
	}
	
	/**
	 * Returns the map's values view, which follows later changes to selectedMap and has no defined
	 * order.
	 */
	public Collection<User> getSelectedList(){
	  return selectedMap.values();
	}
}
