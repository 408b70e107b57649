package com.evletec.v8.im.client.head;

import com.evletec.v8.im.utils.SourceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * 人员、群组头像库，离线时取灰色头像
 */
public class HeadStore {

	private static final String USER_HEAD_PATH = "/image/head/person/";
	private static final String GROUP_HEAD_PATH = "/image/head/group/";
	private static final List<String> USER_HEADS = Arrays.asList("176", "94", "1", "2", "3", "4", "5", "6", "7");
	private static final List<String> GROUP_HEADS = Arrays.asList("8", "1", "2", "3", "4", "5", "6", "7", "9");
	private static final String USER_DEFAULT = "176";// 默认人员头像
	private static final String GROUP_DEFAULT = "8";// 默认群组头像

	private static Map<String, Image> heads = new HashMap<String, Image>();

	public static Image getUserHeadImage(String key, int size) {
		return getUserHeadImage(key, size, false);
	}

	public static Image getUserHeadImage(String key, int size, boolean gray) {
		if (!USER_HEADS.contains(key))
			key = USER_DEFAULT;
		return getHeadImage(USER_HEAD_PATH + key + ".png", size, gray);
	}

	public static Image getGroupHeadImage(String key) {
		return getGroupHeadImage(key, false);
	}

	public static Image getGroupHeadImage(String key, boolean gray) {
		if (!GROUP_HEADS.contains(key))
			key = GROUP_DEFAULT;
		return getHeadImage(GROUP_HEAD_PATH + key + ".png", -1, gray);
	}

	public static List<HeadData> getUserHeadPathList() {
		return getHeadPathList(USER_HEAD_PATH, USER_HEADS);
	}

	public static List<HeadData> getGroupHeadPathList() {
		return getHeadPathList(GROUP_HEAD_PATH, GROUP_HEADS);
	}

	private static List<HeadData> getHeadPathList(String base, List<String> keys) {
		List<HeadData> list = new ArrayList<HeadData>();
		for (String key : keys) {
			list.add(new HeadData(key, base + key + ".png"));
		}
		return list;
	}

	/**
	 * 按大小缩放后缓存，size 小于 1 时为原图
	 */
	private static Image getHeadImage(String path, int size, boolean gray) {
		String cachekey = path + "|" + size + "|" + gray;
		Image img = heads.get(cachekey);
		if (img == null) {
			img = gray ? SourceUtils.getGrayImage(path) : SourceUtils.getImage(path);
			if (img == null)
				return null;
			if (size > 0)
				img = new Image(Display.getDefault(), img.getImageData().scaledTo(size, size));
			heads.put(cachekey, img);
		}
		return img;
	}
}
