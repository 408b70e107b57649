/*
 * Updates a FileInfo as its download reports progress and completion, saves each change through
 * SQLLite, and forwards it to WaitDownload, which uses the given Browser when there is one or
 * finds the chat window itself.
 */
package com.evletec.v8.im.client;

import com.evletec.v8.im.bean.FileInfo;
import com.evletec.v8.im.client.db.SQLLite;
import com.evletec.v8.im.net.FileDownloadAction;

import org.eclipse.swt.browser.Browser;

//文件下载监听器
class FileDownloadListener implements FileDownloadAction.DownloadListener {
	private final FileInfo fileInfo;
	private final Browser msgout;

	FileDownloadListener(FileInfo fileInfo,
			Browser msgout) {
		this.fileInfo = fileInfo;
		this.msgout = msgout;
	}

	@Override
	public void onProgress(long processedSize) {
		fileInfo.setCompedsize(processedSize);
		// Whole percent of processed bytes, e.g. 512 of 2048 gives 25; a failed database update
		// below is printed and the view still updates.
		int percent = Math.round((float) processedSize / fileInfo.getSize() * 100.f);
		fileInfo.setProgress(percent);
		try {
			SQLLite.updateFileInfo(fileInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (msgout != null)
			WaitDownload.updateProgress(fileInfo, msgout, processedSize);
		else
			WaitDownload.updateProgress(fileInfo, processedSize);
	}

	@Override
	public void onCompleted(String savepath) {
		fileInfo.setFileUrl(savepath);
		try {
			SQLLite.updateFileInfo(fileInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (msgout != null)
			WaitDownload.onCompleted(fileInfo, msgout);
		else
			WaitDownload.onCompleted(fileInfo);
	}

	@Override
	public void onError() {
	}

}
