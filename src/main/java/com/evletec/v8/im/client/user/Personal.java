/*
 * Holds a person's profile fields and online state, and picks the head image to show from both
 * this person's state and the signed-in user's state.
 */
package com.evletec.v8.im.client.user;

import com.evletec.v8.im.client.head.HeadStore;
import com.evletec.v8.im.em.OnlineState;

import org.eclipse.swt.graphics.Image;

@SuppressWarnings("serial")
public class Personal extends UserAbstract {
	private OnlineState state;
	private String code;
	private String age;
	private String sex;
	private String userOrg;
	private String bgimg;
	
	public OnlineState getState() {
		return state;
	}

	public void setState(String state) {
		// Text states are parsed by OnlineState.getState, and UserManager.setCurrentUserSate goes
		// through this overload.
		this.state = OnlineState.getState(state);
	}
	
	public void setState(OnlineState state) {
		this.state = state;
	}
	
	public String getUserOrg() {
		return userOrg;
	}

	public void setUserOrg(String userOrg) {
		this.userOrg = userOrg;
	}

	protected Image getHeadGrayImage(int size) {
		return HeadStore.getUserHeadImage(getHead(), size, true);
	}

	@Override
	public Image getHeadImage(int size) {
		// The gray head is used when this person or the signed-in user is offline. It is also used
		// when this person is invisible, unless this person is the signed-in user, so users still
		// see their own head in color while invisible.
		Personal person = UserManager.getCurrentUser();
		if (state == OnlineState.OFFLINE || person.getState() == OnlineState.OFFLINE) {
			return getHeadGrayImage(size);
		}
		if (state == OnlineState.INVISIBLE && (!UserManager.getCurrentUser().getId().equals(this.getId()))) {
			return getHeadGrayImage(size);
		}
		return HeadStore.getUserHeadImage(getHead(), size);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}
	
	public String getBgimg() {
		return bgimg;
	}

	public void setBgimg(String bgimg) {
		this.bgimg = bgimg;
	}

	@Override
	public String getType() {
		return "人员";
	}
	
}
