package com.evletec.v8.im.client.view.listener;

/**
 * 登录监听
 */
public interface LoginListener {
	/**
	 * 执行登录
	 * @return 登录是否成功
	 */
	public boolean doLogin(String username, String password);
}
