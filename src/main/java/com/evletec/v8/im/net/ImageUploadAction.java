/*
 * Streams an image file to the server's /fileUpload endpoint as a raw HTTPS POST body, starting
 * from the byte offset already stored on the ImageInfo. After each 4 KB chunk, upload() writes the
 * new offset back to the ImageInfo and reports it to the optional listener. Another thread can
 * call pause(), which makes the loop disconnect and return an empty string. The request carries
 * CookieManager.httpsessionid, so login has to have stored the session cookie first.
 */
package com.evletec.v8.im.net;

import com.evletec.v8.im.ClientConfig;
import com.evletec.v8.im.bean.ImageInfo;
import com.evletec.v8.im.net.ssl.BogusSslContextFactory;

import java.io.File;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.commons.io.IOUtils;

public class ImageUploadAction {

	public interface UploadListener {
		public void onProgress(long value);

		public void onCompleted();
	}

	private ImageInfo imageinfo;
	private UploadListener listener;
	/**
	 * Volatile so that a pause() call from another thread is seen by the upload loop before its
	 * next chunk.
	 */
	private volatile boolean paused = false;

	public ImageUploadAction(ImageInfo imageinfo, UploadListener listener) {
		this.imageinfo = imageinfo;
		this.listener = listener;
	}

	/**
	 * Without a listener, progress and completion go unreported; upload() checks for null before
	 * each callback.
	 */
	public ImageUploadAction(ImageInfo imageinfo) {
		this.imageinfo = imageinfo;
	}

	public String upload() {

		// Clears an earlier pause, so a paused action can be run again and continue from the
		// stored compedsize.
		paused = false;

		String result = "";

		long processedSize = 0;

		String url = "https://" + ClientConfig.getServerHost() + ":" + ClientConfig.getHttpPort() + "/fileUpload?id="
				+ this.imageinfo.getId() + "&type=image";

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

			File file = new File(this.imageinfo.getFileUrl());

			http.setRequestProperty("Content-Length", "" + file.length());
			http.setRequestProperty("Content-Disposition",
					"form-data; name=\"file\"; filename=\"" + file.getName() + "\"; folderid=\"\";");
			http.setRequestProperty("Content-Type", "application/octet-stream");

			OutputStream out = http.getOutputStream();

			RandomAccessFile rad = new RandomAccessFile(file, "r");

			int bytes = 0;

			// resume from the size already uploaded
			processedSize = imageinfo.getCompedsize();

			byte[] bufferbyte = new byte[1024 * 4];

			// If the stored offset is already at or past the file length, no bytes are written.
			// Example: for a 10,000-byte file with compedsize 8,192, the code seeks to 8,192,
			// reads 1,808 bytes once and ends with processedSize 10,000.
			if (processedSize < rad.length()) {

				rad.seek(processedSize);

				while ((bytes = rad.read(bufferbyte)) != -1) {

					// The flag is checked before every write, so a pause takes effect within one
					// chunk. The early return skips the response and the listener, and result is
					// still empty.
					if (paused) {

						try {
							http.disconnect();
						} catch (Exception e) {
						}

						rad.close();

						return result;
					}

					out.write(bufferbyte, 0, bytes);

					processedSize += bytes;

					// The offset is stored after each chunk so that the next upload() call resumes
					// exactly there.
					imageinfo.setCompedsize(processedSize);

					if (listener != null) {
						listener.onProgress(processedSize);
					}
				}
			}

			rad.close();

			out.close();

			// getResponseCode sends the request and reads the status; the connect() after it has
			// no effect on a connection that is already open.
			int resCode = http.getResponseCode();
			http.connect();

			if (resCode == HttpURLConnection.HTTP_OK) {

				result = IOUtils.toString(http.getInputStream(), "UTF-8");

				if (listener != null) {
					if (!this.paused) {
						// onCompleted fires only on HTTP 200, only when no pause was seen, and
						// only when every byte of the file has been counted as sent.
						if (processedSize >= file.length()) {
							listener.onCompleted();
						}
					}
				}
			}

		} catch (Exception e) {
			// A failure also leaves result empty, so an empty string can mean paused, failed or
			// not 200.
			e.printStackTrace();
		}

		return result;
	}

	public void pause() {
		// Only sets the flag; the upload thread acts on it before its next write.
		this.paused = true;
	}

	public boolean isPaused() {
		return paused;
	}
}
