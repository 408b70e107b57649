package com.evletec.v8.im.client.face;

import com.evletec.v8.im.client.face.bean.FaceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 表情库，表情名为“集合,序号”，如 classical,3
 */
public class FaceRepository {

	private static final String[] CLASSICAL = { "微笑", "撇嘴", "色", "发呆", "得意", "流泪", "害羞", "闭嘴", "睡", "大哭",
			"尴尬", "发怒", "调皮", "呲牙", "惊讶", "难过", "酷", "冷汗", "抓狂", "吐" };

	private static FaceRepository instance;

	private Map<String, List<FaceInfo>> faceSets = new HashMap<String, List<FaceInfo>>();
	private Map<String, FaceInfo> faceMap = new HashMap<String, FaceInfo>();

	public static FaceRepository getInstance() {
		if (instance == null) {
			instance = new FaceRepository();
		}
		return instance;
	}

	private FaceRepository() {
		List<FaceInfo> list = new ArrayList<FaceInfo>();
		for (int i = 0; i < CLASSICAL.length; i++) {
			FaceInfo face = new FaceInfo("classical," + i, CLASSICAL[i], "/image/face/classical/" + i + ".gif");
			list.add(face);
			faceMap.put(face.getName(), face);
		}
		faceSets.put("classical", list);
	}

	/**
	 * 表情集合中的全部表情
	 */
	public List<FaceInfo> getFaceInfoList(String category) {
		List<FaceInfo> list = faceSets.get(category);
		return list == null ? new ArrayList<FaceInfo>() : list;
	}

	/**
	 * 按表情名查找，未知返回 null
	 */
	public FaceInfo getFaceInfoByName(String name) {
		return faceMap.get(name);
	}
}
