package com.evletec.v8.im.net;

import com.evletec.v8.im.ClientConfig;
import com.evletec.v8.im.bean.FileInfo;
import com.evletec.v8.im.net.ssl.BogusSslContextFactory;

import java.io.File;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.commons.io.IOUtils;

public class FileUploadAction {

	public interface UploadListener {
		public void onProgress(long processedSize);

		public void onCompleted();
	}

	private FileInfo fileinfo;
	private UploadListener listener;
	private volatile boolean paused = false;

	public FileUploadAction(FileInfo fileinfo, UploadListener listener) {
		this.fileinfo = fileinfo;
		this.listener = listener;
	}

	/**
	 * 上传文件，从已上传的位置继续；暂停时提前结束请求体，服务器保存已收到的部分
	 */
	public synchronized String upload() {

		paused = false;

		String result = "";

		// 从已上传的位置继续
		long processedSize = fileinfo.getCompedsize();

		String url = "https://" + ClientConfig.getServerHost() + ":" + ClientConfig.getHttpPort() + "/fileUpload?id="
				+ this.fileinfo.getId() + "&type=file&offset=" + processedSize;

		try {

			SSLContext sslContext = BogusSslContextFactory.getInstance(false);

			URL mURL = new URL(url);

			HttpURLConnection http = (HttpURLConnection) mURL.openConnection();
			((HttpsURLConnection) http).setSSLSocketFactory(sslContext.getSocketFactory());

			http.setConnectTimeout(CookieManager.NET_CONN_TIMEOUT);
			http.setRequestProperty("cookie", CookieManager.httpsessionid);
			http.addRequestProperty("Accept-Charset", "UTF-8;");
			http.addRequestProperty("User-Agent", "IM Client");
			http.setRequestMethod("POST");
			http.setDoOutput(true);

			File file = new File(this.fileinfo.getFileUrl());

			http.setRequestProperty("Content-Disposition",
					"form-data; name=\"file\"; filename=\"" + file.getName() + "\"; folderid=\"\";");
			http.setRequestProperty("Content-Type", "application/octet-stream");

			byte[] bufferbyte = new byte[1024 * 64];

			// 分块发送，边读边传
			http.setChunkedStreamingMode(bufferbyte.length);

			OutputStream out = http.getOutputStream();

			RandomAccessFile rad = new RandomAccessFile(file, "r");

			rad.seek(processedSize);

			int bytes = 0;

			while (!paused && (bytes = rad.read(bufferbyte)) != -1) {

				out.write(bufferbyte, 0, bytes);

				processedSize += bytes;

				if (listener != null) {
					listener.onProgress(processedSize);
				}
			}

			rad.close();

			out.close();

			int resCode = http.getResponseCode();

			if (resCode == HttpURLConnection.HTTP_OK) {

				// 服务器已保存到此位置
				fileinfo.setCompedsize(processedSize);

				result = IOUtils.toString(http.getInputStream(), "UTF-8");

				if (listener != null && !this.paused && processedSize >= file.length()) {
					listener.onCompleted();
				}
			} else {
				paused = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
			// 出错后可以再次开始(续传)
			paused = true;
		}

		return result;
	}

	public void pause() {
		this.paused = true;
	}

	public boolean isPaused() {
		return paused;
	}
}
