/*
 * Runnable that builds a FileDownloadAction for one file, wired to a FileDownloadListener sharing
 * the same FileInfo and Browser, puts it in IMClient.fileDownloaderMap under the file id, then
 * calls download().
 */
package com.evletec.v8.im.client;

import com.evletec.v8.im.bean.FileInfo;
import com.evletec.v8.im.net.FileDownloadAction;

import org.eclipse.swt.browser.Browser;

class FileDownloadTask implements Runnable {
	private final FileInfo fileInfo;
	private final Browser msgout;

	FileDownloadTask(FileInfo fileInfo, Browser msgout) {
		this.fileInfo = fileInfo;
		this.msgout = msgout;
	}

	@Override
	public void run() {
		FileDownloadAction fileDownloader = new FileDownloadAction(
				fileInfo.getId(), new FileDownloadListener(fileInfo, msgout));
		IMClient.fileDownloaderMap.put(fileInfo.getId(), fileDownloader);
		fileDownloader.download();
	}

}
