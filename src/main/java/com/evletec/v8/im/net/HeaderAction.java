package com.evletec.v8.im.net;

import com.evletec.v8.im.net.http.HttpUtils;

public class HeaderAction {

	/**
	 * 修改当前用户的头像
	 * @param head 头像编号
	 */
	public static boolean updateHeader(String head) throws Exception {
		String restr = HttpUtils.excuteGet("/updateHeader?head=" + head);
		return GroupAction.check(restr);
	}
}
