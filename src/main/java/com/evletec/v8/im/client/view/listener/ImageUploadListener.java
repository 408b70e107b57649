package com.evletec.v8.im.client.view.listener;

import com.evletec.v8.im.bean.ImageInfo;

/**
 * 图片上传监听
 */
public interface ImageUploadListener {
	// 上传完成
	public void onCompleted(ImageInfo imageinfo);
}
