package com.evletec.v8.im.client.view.listener;

import com.evletec.v8.im.bean.FileInfo;

import org.eclipse.swt.browser.Browser;

/**
 * 文件上传监听：在聊天页面中显示上传进度和完成状态
 */
public class FileUploadAdapter implements FileUploadListener {
	protected Browser msgout;

	public FileUploadAdapter(Browser msgout) {
		this.msgout = msgout;
	}

	@Override
	public void onProgress(FileInfo fileinfo, long processedSize) {
		execute(new StringBuilder("updateProgress('").append(fileinfo.getId()).append("',")
				.append(fileinfo.getProgress()).append(",").append(processedSize)
				.append(",").append(fileinfo.getSize()).append(")").toString());
	}

	@Override
	public void onCompleted(FileInfo fileinfo) {
		String path = fileinfo.getFileUrl().replace("\\", "/").replace("'", "\\'");
		execute(new StringBuilder("onDownloadCompletedDo('").append(fileinfo.getId())
				.append("','").append(path).append("');").toString());
	}

	// 在界面线程中执行页面脚本，窗口已关闭则忽略
	private void execute(final String script) {
		try {
			if (msgout.isDisposed()) {
				return;
			}
			msgout.getDisplay().syncExec(new Runnable() {
				public void run() {
					if (!msgout.isDisposed()) {
						msgout.execute(script);
					}
				}
			});
		} catch (Exception e) {
		}
	}
}
