package com.evletec.v8.im.client;

import com.evletec.v8.im.bean.FileInfo;
import com.evletec.v8.im.net.FileDownloadAction;

import org.eclipse.swt.browser.Browser;

class IMClientClosure9 implements Runnable {
	private final FileInfo fileInfo;
	private final Browser msgout;

	IMClientClosure9(FileInfo imageInfo, Browser msgout) {
		super();
		this.fileInfo = imageInfo;
		this.msgout = msgout;
	}

	@Override
	public void run() {
		FileDownloadAction fileDownloader = new FileDownloadAction(
				fileInfo.getId(), new FileDownloadListener(this, fileInfo, msgout));
		IMClient.fileDownloaderMap.put(fileInfo.getId(), fileDownloader);
		fileDownloader.download();
	}

}
