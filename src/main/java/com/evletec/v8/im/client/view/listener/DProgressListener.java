package com.evletec.v8.im.client.view.listener;

import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;

/**
 * 浏览器加载进度监听（按需重写）
 */
public class DProgressListener implements ProgressListener {

	@Override
	public void changed(ProgressEvent event) {
	}

	@Override
	public void completed(ProgressEvent event) {
	}
}
