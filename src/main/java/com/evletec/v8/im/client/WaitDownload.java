/*
 * Tracks images and files waiting for download in static maps keyed by id, creating placeholder
 * records, saving them with SQLLite and asking IMClient to start downloads. Download callbacks
 * come back through updateProgress, onCompleted, onCancelDownload and onLoadError: the
 * one-argument forms use filefrommsg to find the message that carried the item and its chat
 * window, and the Browser forms run JavaScript in that window's message view. Each completion,
 * cancel and error handler removes the item from its map and from filefrommsg, whether or not a
 * window was open.
 */
package com.evletec.v8.im.client;

import com.evletec.v8.im.bean.FileInfo;
import com.evletec.v8.im.bean.ImageInfo;
import com.evletec.v8.im.client.chat.ChatManager;
import com.evletec.v8.im.client.db.SQLLite;
import com.evletec.v8.im.client.file.FileIcon;
import com.evletec.v8.im.client.template.bean.Message;
import com.evletec.v8.im.client.view.ChatWindow;
import com.evletec.v8.im.utils.SourceUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.browser.Browser;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WaitDownload {
	private static final Logger LOGGER = LoggerFactory
			.getLogger(WaitDownload.class);
	// 等待下载中的图片和文件列表
	private static Map<String, ImageInfo> images = new HashMap<String, ImageInfo>();
	private static Map<String, FileInfo> files = new HashMap<String, FileInfo>();
	/**
	 * Maps a file or image id to the message that carried it; a private message leads to the
	 * sender's chat window, a group message to the group's.
	 */
	private static Map<String, Message> filefrommsg = new HashMap<String, Message>();
	
	/**
	 * Resource paths resolved through SourceUtils.getSourceAbsPath before use as image URLs.
	 */
	public static final String imgloading = "/image/Default/Chat/ImageLoading/image_loading.gif";
	public static final String imgloaderr = "/image/Default/Chat/ImageLoading/error.png";
	public static final String imgloadfail = "/image/Default/Chat/ImageLoading/picture_fail_large.png";

	// 转义为JavaScript单引号字符串内容
	private static String escapeJs(String s) {
		// Backslashes are escaped first so the backslashes added later are not doubled, e.g. it's
		// becomes it\'s; < and > become \x3C and \x3E so the script text never holds them
		// literally. Null passes through, and StringBuilder then appends the text null.
		if (s == null)
			return null;
		return s.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\"", "\\\"").replace("\r", "\\r")
				.replace("\n", "\\n").replace("\u2028", "\\u2028")
				.replace("\u2029", "\\u2029").replace("<", "\\x3C")
				.replace(">", "\\x3E");
	}
	
	// 获取图片实例
	public static ImageInfo getImage(String id) {
		// A tracked id returns the same instance with no new download; otherwise a placeholder
		// showing the loading picture is tracked, saved and its download requested, even if saving
		// fails.
		if (images.containsKey(id))
			return images.get(id);
		ImageInfo image = new ImageInfo();
		image.setId(id);
		image.setTitle("未加载");
		image.setUrl(SourceUtils.getSourceAbsPath(imgloading));
		image.setFileUrl("");
		images.put(image.getId(), image);
		// 添加文件信息到数据库
		try {
			SQLLite.addImageInfo(image);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 请求下载文件
		IMClient.onDownloadImage(image);
		return image;
	}

	/**
	 * Replaces any tracked entry with the given image, updates its saved record, and asks IMClient
	 * to download it into the given view.
	 */
	public static void downloadImage(ImageInfo image, Browser msgout){
		images.put(image.getId(), image);
		// 更新文件信息到数据库
		try {
			SQLLite.updateImageInfo(image);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 请求下载文件
		IMClient.onDownloadImage(image, msgout);
	}
	
	public static Collection<ImageInfo> getImages() {
		return images.values();
	}
	
	public static void setImage(ImageInfo image){
		images.put(image.getId(), image);
	}

	public static void removeImage(ImageInfo image) {
		images.remove(image.getId());
	}
	
	public static void removeImage(String id){
		images.remove(id);
	}

	// 获取文件实例
	public static FileInfo getFile(String jsonstr) {
		// The JSON needs fileID, filename and filesize; bad JSON or a missing key is printed and
		// null returned. A known fileID returns the tracked FileInfo without another download.
		try {
			JSONObject json = new JSONObject(jsonstr);
			String id = json.getString("fileID");
			if (files.containsKey(id))
				return files.get(id);
			FileInfo fileinf = new FileInfo();
			fileinf.setId(id);
			fileinf.setName(json.getString("filename"));
			fileinf.setUrl("");
			fileinf.setSize(json.getLong("filesize"));
			fileinf.setCompedsize(0L);
			fileinf.setProgress(0);
			fileinf.setTypeIconUrl(FileIcon.getFileIconUrl(json
					.getString("filename")));
			fileinf.setFileUrl("");

			files.put(id, fileinf);
			// 添加文件信息到数据库
			try {
				SQLLite.addFileInfo(fileinf);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 请求下载文件
			IMClient.onDownloadFile(fileinf);
			return fileinf;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	// 重新下载文件
		public static void downloadFile(FileInfo fileinf, Browser msgout) {
			files.put(fileinf.getId(), fileinf);
			// 更新文件信息到数据库
			try {
				SQLLite.updateFileInfo(fileinf);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 请求下载文件
			IMClient.onDownloadFile(fileinf, msgout);
		}

	// 是否下载中
	public static boolean isDownloading(String id) {
		// Images and files share this check, so an id in either map counts as downloading.
		if (images.containsKey(id) || files.containsKey(id))
			return true;
		return false;
	}

	public static Collection<FileInfo> getFiles() {
		return files.values();
	}

	public static void setFile(FileInfo file) {
		files.put(file.getId(), file);
	}

	public static void removeFile(FileInfo file) {
		files.remove(file.getId());
	}
	
	public static void removeFile(String id){
		files.remove(id);
	}

	public static void setFilefromMsg(String fileid, Message msg) {
		filefrommsg.put(fileid, msg);
	}

	public static Message getFilefromMsg(String fileid) {
		return filefrommsg.get(fileid);
	}

	public static void removeFilefromMsg(String fileid) {
		filefrommsg.remove(fileid);
	}

	public static void updateProgress(final FileInfo fileinf,
			final long processedSize) {
		// Without a recorded message, or when its chat window is not open, the progress is dropped
		// silently.
		Message message = getFilefromMsg(fileinf.getId());
		if (message != null) {
			ChatWindow chatwin = null;
			if (message.isPrivateChat()) {
				chatwin = ChatWindowFactory.getChatWindow(message.getFrom());
			} else if (message.isGroupChat()) {
				chatwin = ChatWindowFactory.getChatWindow(message.getTo());
			}
			if (chatwin != null && !chatwin.isClosed()) {
				final Browser msgout = chatwin.getMsgout();
				updateProgress(fileinf, msgout, processedSize);
			}
		}
	}

	public static void updateProgress(final FileInfo fileinf,
			final Browser msgout, final long processedSize) {
		// syncExec makes the caller wait until the UI thread has run the script; any script error
		// is swallowed.
		msgout.getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				try {
					// E.g. 300 of 1200 bytes runs updateProgress('id',25,300,1200) in the page.
					int percent = Math.round((float) processedSize / fileinf.getSize() * 100.f);
					msgout.execute(new StringBuilder("updateProgress('")
							.append(escapeJs(fileinf.getId())).append("',")
							.append(percent).append(",").append(processedSize)
							.append(",").append(fileinf.getSize()).append(")")
							.toString());
				} catch (Exception e) {
				}
			}
		});
	}

	public static void onCompleted(final FileInfo fileinf) {
		Message message = getFilefromMsg(fileinf.getId());
		if (message != null) {
			ChatWindow chatwin = null;
			if (message.isPrivateChat()) {
				chatwin = ChatWindowFactory.getChatWindow(message.getFrom());
			} else if (message.isGroupChat()) {
				chatwin = ChatWindowFactory.getChatWindow(message.getTo());
			}
			if (chatwin != null && !chatwin.isClosed()) {
				final Browser msgout = chatwin.getMsgout();
				onCompleted(fileinf, msgout);
			}
		}
		// These removals repeat the ones done by the Browser form; HashMap.remove on an absent key
		// has no effect, so the second call changes nothing.
		removeFilefromMsg(fileinf.getId());
		removeFile(fileinf);
	}

	//通知完成
	public static void onCompleted(final FileInfo fileinf, final Browser msgout) {
		msgout.getDisplay().syncExec(new Runnable() {
			public void run() {
				try {
					// Backslashes become forward slashes before escaping, e.g. C:\dl\a.txt is
					// passed as C:/dl/a.txt; a null file URL throws inside the try and the page is
					// not told.
					String path = fileinf.getFileUrl().replace("\\", "/");
					msgout.execute(new StringBuilder(
							"onDownloadCompletedDo('").append(escapeJs(fileinf.getId()))
							.append("','").append(escapeJs(path)).append("');")
							.toString());
				} catch (Exception e) {
				}
			}
		});
		removeFilefromMsg(fileinf.getId());
		removeFile(fileinf);
	}
	
	//通知取消
	public static void onCancelDownload(FileInfo fileinf){
		Message message = getFilefromMsg(fileinf.getId());
		if (message != null) {
			ChatWindow chatwin = null;
			if (message.isPrivateChat()) {
				chatwin = ChatWindowFactory.getChatWindow(message.getFrom());
			} else if (message.isGroupChat()) {
				chatwin = ChatWindowFactory.getChatWindow(message.getTo());
			}
			if (chatwin != null && !chatwin.isClosed()) {
				final Browser msgout = chatwin.getMsgout();
				onCancelDownload(fileinf, msgout);
			}
		}
		removeFilefromMsg(fileinf.getId());
		removeFile(fileinf);
	}
	
	//界面中隐藏进度并显示文件大小
	public static void onCancelDownload(final FileInfo fileinf, final Browser msgout) {
		// timerExec runs the two calls about 500 ms later without waiting, so the maps below are
		// cleared before the page hides the progress and shows the size text from
		// ChatContext.getSizeTitle.
		msgout.getDisplay().timerExec(500, new Runnable() {
			public void run() {
				try {
					msgout.execute(new StringBuilder(
							"hideFileProcess('").append(escapeJs(fileinf.getId()))
							.append("');").toString());
					msgout.execute(new StringBuilder(
							"changefileShowSize('").append(escapeJs(fileinf.getId()))
							.append("','").append(escapeJs(ChatContext.getSizeTitle(fileinf.getSize())))
							.append("');").toString());
				} catch (Exception e) {
				}
			}
		});
		removeFilefromMsg(fileinf.getId());
		removeFile(fileinf);
	}

	public static void onCompleted(final ImageInfo image) {
		Message message = getFilefromMsg(image.getId());
		if (message != null) {
			// The carrying message is added to chat history before the window is updated, and only
			// when a message was recorded.
			ChatManager.addChatHist(message);
			ChatWindow chatwin = null;
			if (message.isPrivateChat()) {
				chatwin = ChatWindowFactory.getChatWindow(message.getFrom());
			} else if (message.isGroupChat()) {
				chatwin = ChatWindowFactory.getChatWindow(message.getTo());
			}
			if (chatwin != null && !chatwin.isClosed()) {
				final Browser msgout = chatwin.getMsgout();
				onCompleted(image, msgout);
			}
		}
		removeFilefromMsg(image.getId());
		removeImage(image);
	}

	public static void onCompleted(final ImageInfo image, final Browser msgout) {
		msgout.getDisplay().syncExec(new Runnable() {
			public void run() {
				try {
					LOGGER.info(new StringBuilder("fileUrl:").append(
							image.getFileUrl()).toString());
					LOGGER.info(new StringBuilder("url:").append(
							image.getUrl()).toString());
					// Passes the id, then the local file URL and the display URL, each with
					// backslashes turned to slashes and escaped.
					msgout.execute(new StringBuilder(
							"changefileUrl('").append(escapeJs(image.getId()))
							.append("','").append(escapeJs(image.getFileUrl().replace("\\", "/")))
							.append("','").append(escapeJs(image.getUrl().replace("\\", "/"))).append("');")
							.toString());
				} catch (Exception e) {
				}
			}
		});
		removeFilefromMsg(image.getId());
		removeImage(image);
	}
	
	public static void onLoadError(ImageInfo image){
		Message message = getFilefromMsg(image.getId());
		if (message != null) {
			ChatManager.addChatHist(message);
			ChatWindow chatwin = null;
			if (message.isPrivateChat()) {
				chatwin = ChatWindowFactory.getChatWindow(message.getFrom());
			} else if (message.isGroupChat()) {
				chatwin = ChatWindowFactory.getChatWindow(message.getTo());
			}
			if (chatwin != null && !chatwin.isClosed()) {
				final Browser msgout = chatwin.getMsgout();
				onLoadError(image, msgout);
			}
		}
		removeFilefromMsg(image.getId());
		removeImage(image);
	}
	
	public static void onLoadError(final ImageInfo image, final Browser msgout) {
		msgout.getDisplay().syncExec(new Runnable() {
			public void run() {
				try {
					// The display URL switches to the error picture, the view shows it, and the
					// record is put back in the map and saved with that URL.
					image.setUrl(SourceUtils.getSourceAbsPath(imgloaderr));
					msgout.execute(new StringBuilder(
							"changefileUrl('").append(escapeJs(image.getId()))
							.append("','").append(escapeJs(image.getFileUrl().replace("\\", "/")))
							.append("','").append(escapeJs(image.getUrl().replace("\\", "/"))).append("');")
							.toString());
					images.put(image.getId(), image);
					// 更新文件信息到数据库
					try {
						SQLLite.updateImageInfo(image);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
				}
			}
		});
		// syncExec has finished by now, so these removals follow the put above: the image leaves
		// the in-memory map while its saved record keeps the error picture.
		removeFilefromMsg(image.getId());
		removeImage(image);
	}
}
