package com.evletec.v8.im.net;

import com.evletec.v8.im.net.http.HttpUtils;
import com.evletec.v8.im.utils.MD5Util;

public class ChangePasswordAction {

	/**
	 * 修改当前用户的密码
	 * @param password 原密码
	 * @param npassword 新密码
	 */
	public static boolean doChange(String password, String npassword) throws Exception {
		String restr = HttpUtils.excutePost("/changePassword?password=" + MD5Util.encode(password) + "&npassword="
				+ MD5Util.encode(npassword), "");
		return GroupAction.check(restr);
	}
}
