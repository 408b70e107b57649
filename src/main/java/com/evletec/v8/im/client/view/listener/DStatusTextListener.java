package com.evletec.v8.im.client.view.listener;

import org.eclipse.swt.browser.StatusTextEvent;
import org.eclipse.swt.browser.StatusTextListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 浏览器状态栏文字监听（只记录日志）
 */
public class DStatusTextListener implements StatusTextListener {
	private static final Logger LOGGER = LoggerFactory.getLogger(DStatusTextListener.class);

	@Override
	public void changed(StatusTextEvent event) {
		LOGGER.debug(event.text);
	}
}
