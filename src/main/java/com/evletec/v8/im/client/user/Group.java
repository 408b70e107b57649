/*
 * Models a chat group as a UserAbstract that holds the creator's id and a list of Personal
 * members, and converts it to and from JSON. The JSON has the keys id, name, head, creator and
 * memberList, where memberList is an array of member ids; toString writes the same keys that
 * jsonTo reads. jsonTo turns member ids back into Personal objects through UserManager's registry,
 * so the registry must already hold those people when a group is parsed.
 */
package com.evletec.v8.im.client.user;

import com.evletec.v8.im.client.head.HeadStore;
import com.evletec.v8.im.em.OnlineState;
import com.evletec.v8.im.utils.StringArray;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.json.JSONArray;
import org.json.JSONObject;

public class Group extends UserAbstract {
	private List<Personal> memberList = new ArrayList<Personal>();
	private String creator;// 创建人
	
	public List<Personal> getMemberList() {
		return memberList;
	}

	public void setMemberList(List<Personal> memberList) {
		this.memberList = memberList;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	@Override
	public String getType() {
		return "群组";
	}

	protected Image getHeadGrayImage(int size) {
		return HeadStore.getGroupHeadImage(getHead(), true);
	}

	@Override
	public Image getHeadImage(int size) {
		// A group has no online state of its own, so its head turns gray only when the signed-in
		// user is offline.
		Personal person = UserManager.getCurrentUser();
		if (person.getState() == OnlineState.OFFLINE) {
			return getHeadGrayImage(size);
		}
		return HeadStore.getGroupHeadImage(getHead());
	}

	/**
	 * Names are joined with commas in member-list order, so members named A and B give "A,B".
	 */
	public String getMemberNames() {
		StringArray arr = new StringArray();
		for (Personal person:memberList) {
			arr.push(person.getName());
		}
		return arr.join(",");
	}
	
	public String getMemberIds() {
		StringArray strs = new StringArray();
		for (User user:memberList) {
			strs.push(user.getId());
		}
		return strs.toJson();
	}

	public static Group jsonTo(JSONObject json) throws Exception {
		Group group = new Group();
		group.setId(json.getString("id"));
		group.setName(json.getString("name"));
		group.setHead(json.getString("head"));
		group.setCreator(json.getString("creator"));
		
		JSONArray meml = json.getJSONArray("memberList");
		for (int i=0;i<meml.length();i++) {
			String psnid = meml.getString(i);
			// The member comes from the registry, not from the JSON, so the registry's current
			// data for that id is what the group holds.
			Personal person = (Personal) UserManager.getUser(psnid);
			group.getMemberList().add(person);
		}
		
		return group;
	}
	
	public static Group jsonTo(String str) throws Exception {
		JSONObject json = new JSONObject(str);
		return jsonTo(json);
	}
	
	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", this.getId());
			json.put("name", this.getName());
			json.put("head", this.getHead());
			json.put("creator", this.getCreator());
			
			JSONArray ja = new JSONArray();
			for (int i=0;i<memberList.size();i++) {
				ja.put(memberList.get(i).getId());
			}
			json.put("memberList", ja);
			
		}catch (Exception e) {}
		return json.toString();
	}
	
}
