/*
 * Loads classpath images and audio for the SWT client, caching each Image by resource path so
 * repeat calls share one instance, and builds the program's data folders under the working
 * directory. Gray variants are made from the cached color image and cached separately. Load
 * failures are swallowed, so image getters return null for a missing or unreadable resource.
 * Folder getters create their directory on demand and return its absolute path.
 */
package com.evletec.v8.im.utils;

import com.evletec.v8.im.client.head.HeadStore;
import com.evletec.v8.im.client.ui.FileOpenner;
import com.evletec.v8.im.client.user.Personal;
import com.evletec.v8.im.client.user.UserManager;

import java.io.File;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class SourceUtils {
	/**
	 * Static initializers run in order, so this getImage call runs while loadedImages is still
	 * null; getImage makes a map, which the next line's initializer then replaces, dropping this
	 * entry from the cache.
	 */
	private static Image bgimage = getImage("/image/bg/6.jpg");
	private static Map<String, Image> loadedImages = new HashMap<String, Image>();
	private static Map<String, Image> grayImages = new HashMap<String, Image>();

	public static Image getImage(String path) {
		if (loadedImages == null) {
			loadedImages = new HashMap<String, Image>();
		}
		try {
			// A failed load stores nothing, so the next call for the same path tries again.
			if (loadedImages.isEmpty() || !loadedImages.containsKey(path)) {
				loadedImages.put(
						path,
						new Image(Display.getCurrent(), SourceUtils.class
								.getResourceAsStream(path)));
			}
		} catch (Exception e) {
		}
		return loadedImages.get(path);
	}

	public static Image getGrayImage(String path) {
		if (grayImages == null) {
			grayImages = new HashMap<String, Image>();
		}
		try {
			if (grayImages.isEmpty() || !grayImages.containsKey(path)) {
				grayImages.put(
						path,
						new Image(Display.getCurrent(), getImage(path),
								SWT.IMAGE_GRAY));
			}
		} catch (Exception e) {
		}
		return grayImages.get(path);
	}
	
	public static Image getSysIcon(){
		return getImage("/image/icon/ico_im48.png");
	}
	
	public static Image getGraySysIcon(){
		return getGrayImage("/image/icon/ico_im48.png");
	}
	
	public static Image getMsgIcon(){
		return HeadStore.getUserHeadImage("94", 100);
	}
	
	public static Image getAlertIcon(){
		return getImage("/image/msg/SmallBell.png");
	}
	
	public static Image getAlertMsgIcon(){
		return getImage("/image/msg/small.png");
	}
	
	public static Image getLoadingImage(){
		return getImage("/image/loading_1.gif");
	}
	
	public static Image getEmptyImage(){
		String osname = FileOpenner.getOSName();
		// Substring test on the OS name from FileOpenner; on those systems null is returned
		// instead of the empty.png resource.
		if(osname.contains("win") || osname.contains("mac")){
			return null;
		}
		return getImage("/image/Tray/empty.png");
	}

	public static InputStream getImageStream(String path) {
		return SourceUtils.class.getResourceAsStream(path);
	}
	
	public static InputStream getAudioStream(String path){
		return SourceUtils.class.getResourceAsStream(path);
	}
	
	public static InputStream getLoadingStream(){
		return getImageStream("/image/loading_48.gif");
	}

	public static Image getBackgroundImage() {
		try {
			// Any exception here, such as no current user, falls back to the default background; a
			// named background whose file is missing yields null instead, since getImage swallows
			// the load failure.
			String userbg = UserManager.getCurrentUser().getBgimg();
			if(userbg!=null){
				// 背景
				return getImage("/image/bg/" + userbg + ".jpg");
			}
		} catch (Exception e) {
		}
		return bgimage;
	}

	public static Image getCloseNormImage() {
		return getImage("/image/window/window_close_light_press.png");
	}

	public static Image getCloseHoverImage() {
		return getImage("/image/window/window_close_light_hover.png");
	}

	public static Image getMinNormImage() {
		return getImage("/image/window/window_min_light_press.png");
	}

	public static Image getMinHoverImage() {
		return getImage("/image/window/window_min_light_hover.png");
	}

	public static Image getMaxNormImage() {
		return getImage("/image/window/window_max_light_press.png");
	}

	public static Image getMaxHoverImage() {
		return getImage("/image/window/window_max_light_hover.png");
	}

	public static Image getRestNormImage() {
		return getImage("/image/window/window_restore_light_press.png");
	}

	public static Image getRestHoverImage() {
		return getImage("/image/window/window_restore_light_hover.png");
	}
	
	public static String getBasePath(){
		File base = new File(System.getProperty("user.dir"));
		String path = base.getAbsolutePath();
		try {
			// Decoding turns %xx escapes and '+' signs in the directory name into characters; on
			// failure the raw path is kept.
			path = URLDecoder.decode(path,"UTF-8");
		} catch (Exception e2) {
		}
		return path;
	}
	
	public static String getSourceAbsPath(String path){
		StringBuilder sbpath = new StringBuilder();
		sbpath.append(getBasePath());
		sbpath.append("/resources");
		// path is appended as is, so it should start with '/': "/a.png" becomes
		// <base>/resources/a.png.
		sbpath.append(path);
		return sbpath.toString();
	}
	
	public static String getTempPath(){
		StringBuilder sbpath = new StringBuilder();
		sbpath.append(getBasePath());
		sbpath.append("/Data/temp");
		String path = sbpath.toString();
		File folder = new File(path);
		// mkdirs also creates missing parent folders such as Data.
		if(!folder.exists()){
			folder.mkdirs();
		}
		return folder.getAbsolutePath();
	}
	
	public static String getCurrentUserPath(){
		Personal currentUser = UserManager.getCurrentUser();
		StringBuilder sbpath = new StringBuilder();
		sbpath.append(getBasePath());
		sbpath.append("/Data/Users/");
		// Requires a current user: a null user throws NullPointerException here.
		sbpath.append(currentUser.getId());
		String path = sbpath.toString();
		File folder = new File(path);
		if(!folder.exists()){
			folder.mkdirs();
		}
		return folder.getAbsolutePath();
	}
	
	public static String getCurrentUserTempPath(){
		Personal currentUser = UserManager.getCurrentUser();
		StringBuilder sbpath = new StringBuilder();
		sbpath.append(getBasePath());
		sbpath.append("/Data/Users/");
		sbpath.append(currentUser.getId());
		sbpath.append("/temp");
		String path = sbpath.toString();
		File folder = new File(path);
		if(!folder.exists()){
			folder.mkdirs();
		}
		return folder.getAbsolutePath();
	}
	
	public static String getUserRecivPath(){
		Personal currentUser = UserManager.getCurrentUser();
		StringBuilder sbpath = new StringBuilder();
		sbpath.append(getBasePath());
		sbpath.append("/FileRecv/");
		// Received files are grouped by the user's code, while the Data folders use the user's id.
		sbpath.append(currentUser.getCode());
		String path = sbpath.toString();
		File folder = new File(path);
		if(!folder.exists()){
			folder.mkdirs();
		}
		return folder.getAbsolutePath();
	}

}
