package com.evletec.v8.im.client.view.listener;

import com.evletec.v8.im.bean.FileInfo;

/**
 * 文件上传监听（在上传线程中回调）
 */
public interface FileUploadListener {
	// 上传进度
	public void onProgress(FileInfo fileinfo, long processedSize);

	// 上传完成
	public void onCompleted(FileInfo fileinfo);
}
