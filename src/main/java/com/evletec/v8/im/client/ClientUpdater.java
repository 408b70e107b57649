/*
 * Checks the server for a newer client build and, when one exists, downloads the installer to
 * update.exe in the temp path and opens it. update asks for the version string through HttpUtils
 * and compares it with IMClient.imVersion; a non-blank difference starts download on a worker
 * thread and then opens the progress bar. download streams the file over HTTPS with the session
 * cookie, reports percentages to the bar, and on success hands the file to downloadComplet; on
 * failure it closes the bar and shows an alert.
 */
package com.evletec.v8.im.client;

import com.evletec.v8.im.ClientConfig;
import com.evletec.v8.im.client.ui.FileOpenner;
import com.evletec.v8.im.client.view.ProgressBarComplex;
import com.evletec.v8.im.net.CookieManager;
import com.evletec.v8.im.net.http.HttpUtils;
import com.evletec.v8.im.net.ssl.BogusSslContextFactory;
import com.evletec.v8.im.utils.SourceUtils;
import com.evletec.v8.im.utils.Toolkit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class ClientUpdater {
	public static String ostype = "win64";
	public static String filepath = SourceUtils.getTempPath()+"/update.exe";

	public static void update(){
		try{
			// A leftover installer from an earlier run is removed first; a failed delete is
			// ignored because FileOutputStream truncates the file when it is written again.
			File tm = new File(filepath);
			if(tm.exists()){
				tm.delete();
			}
		}catch(Exception e){
		}
		String version = HttpUtils.excuteGet("/clientUpdater?ostype="+ostype+"&taget=version");
		// Only a non-blank reply that differs from the running version triggers an update; since
		// the test is inequality, not ordering, an older server version also counts.
		if(!Toolkit.Text.isBlank(version) && !IMClient.imVersion.equals(version)){
			IMClient.alert("发现新的版本需要更新！");
			final ProgressBarComplex pbar = new ProgressBarComplex("更新程序下载");
			// The download runs off the calling thread, and the bar is opened right after it
			// starts.
			new Thread(new Runnable(){
				@Override
				public void run() {
					download(pbar);
				}
			}).start();
			pbar.open();
		}
	}
	
	public static void download(ProgressBarComplex pbar){
		String url = "https://"+ClientConfig.getServerHost()+":"+ClientConfig.getHttpPort()+"/clientUpdater?ostype="+ostype+"&taget=file";
		
		try {
			SSLContext sslContext = BogusSslContextFactory.getInstance(false);
			URL mURL = new URL(url);
			HttpURLConnection http = (HttpURLConnection) mURL.openConnection();
			((HttpsURLConnection) http).setSSLSocketFactory(sslContext.getSocketFactory());
			http.setRequestProperty("cookie", CookieManager.httpsessionid);
			http.addRequestProperty("Accept-Charset", "UTF-8;");
			http.addRequestProperty("User-Agent", "IM Client");

			int resCode = http.getResponseCode();
			http.connect();
			if (resCode == HttpURLConnection.HTTP_OK) {
				InputStream is = http.getInputStream();
				if (is == null) {
					throw new RuntimeException("stream is null");
				}
				File file = new File(filepath);
				FileOutputStream fos = new FileOutputStream(file);
				long processedSize = 0;
				byte[] buf = new byte[4096];
				int numread;
				while (true) {
					numread = is.read(buf);
					if (numread <= 0) {
						break;
					}
					fos.write(buf, 0, numread);
					
					processedSize+=numread;
					// Percent of bytes so far over the reported length, e.g. 2048 of 8192 bytes
					// gives round(0.25*100) = 25.
					int percent=Math.round((float) processedSize / http.getContentLengthLong()*100);
					pbar.onProgress(percent);
				}
				fos.close();
				pbar.close();
				downloadComplet();
			} else {
				throw new RuntimeException("update download failed: " + resCode);
			}
		} catch (Exception e) {
            e.printStackTrace();
            pbar.close();//下载失败时关闭进度并提示
            // The alert is posted through asyncExec because, when started from update, this code
            // runs on the worker thread rather than the display thread.
            IMClient.getMainDisplay().asyncExec(() -> IMClient.alert("更新程序下载失败！"));
        }
	}
	
	public static void downloadComplet(){
		try{
			FileOpenner.openFile(filepath);
		} catch (Exception e) {
            e.printStackTrace();
        }
	}
}
