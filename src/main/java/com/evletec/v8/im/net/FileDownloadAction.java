package com.evletec.v8.im.net;

import com.evletec.v8.im.ClientConfig;
import com.evletec.v8.im.net.ssl.BogusSslContextFactory;
import com.evletec.v8.im.utils.HttpDispositionUtils;
import com.evletec.v8.im.utils.SourceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class FileDownloadAction {

	public interface DownloadListener {
		public void onProgress(long processedSize);

		public void onCompleted(String savepath);

		public void onError();
	}

	private String id;
	private DownloadListener listener;
	private volatile boolean cancel = false;

	public FileDownloadAction(String id, DownloadListener listener) {
		this.id = id;
		this.listener = listener;
	}

	/**
	 * 下载文件到用户的接收目录，文件名取自Content-Disposition
	 */
	public void download() {

		String url = "https://" + ClientConfig.getServerHost() + ":" + ClientConfig.getHttpPort() + "/fileDownload?id="
				+ id;

		File part = null;
		String savepath = null;

		try {

			SSLContext sslContext = BogusSslContextFactory.getInstance(false);

			URL mURL = new URL(url);
			HttpURLConnection http = (HttpURLConnection) mURL.openConnection();
			((HttpsURLConnection) http).setSSLSocketFactory(sslContext.getSocketFactory());
			http.setConnectTimeout(CookieManager.NET_CONN_TIMEOUT);
			http.setReadTimeout(CookieManager.NET_READ_TIMEOUT);
			http.setRequestProperty("cookie", CookieManager.httpsessionid);
			http.addRequestProperty("Accept-Charset", "UTF-8;");
			http.addRequestProperty("User-Agent", "IM Client");
			http.setRequestMethod("GET");

			int resCode = http.getResponseCode();

			if (resCode != HttpURLConnection.HTTP_OK) {
				throw new IOException("文件下载失败：" + resCode);
			}

			// 响应头按ISO-8859-1读入，文件名是UTF-8
			String disposition = http.getHeaderField("Content-Disposition");
			if (disposition != null) {
				disposition = new String(disposition.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
			}
			String name = HttpDispositionUtils.getFileName(disposition);
			String ext = HttpDispositionUtils.getFileExtName(disposition);
			if ("".equals(name)) {
				name = id;
			}

			// 同名文件已存在时加序号
			String path = SourceUtils.getUserRecivPath();
			File file = new File(path, name + ext);
			for (int i = 1; file.exists(); i++) {
				file = new File(path, name + "(" + i + ")" + ext);
			}
			part = new File(file.getPath() + ".part");

			InputStream is = http.getInputStream();
			FileOutputStream fos = new FileOutputStream(part);
			long processedSize = 0;
			byte[] buf = new byte[1024 * 64];
			int numread;
			while (!cancel && (numread = is.read(buf)) != -1) {
				fos.write(buf, 0, numread);
				processedSize += numread;
				listener.onProgress(processedSize);
			}
			fos.close();
			is.close();

			if (cancel) {
				part.delete();
				return;
			}

			part.renameTo(file);

			savepath = file.getAbsolutePath();

		} catch (Exception e) {
			e.printStackTrace();
			if (part != null) {
				part.delete();
			}
			if (!cancel) {
				listener.onError();
			}
		}

		if (savepath != null) {
			listener.onCompleted(savepath);
		}
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
}
