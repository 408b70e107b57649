package com.evletec.v8.im.client;

import com.evletec.v8.im.client.face.bean.FaceInfo;
import com.evletec.v8.im.client.template.bean.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天内容的渲染与拆分
 */
public class ChatContext {

	public static String getSizeTitle(long size) {
		return size + " B";
	}

	public static String renderMessage(Message msg) {
		return "";
	}

	public static String renderFace(FaceInfo fci) {
		return "";
	}

	public static List<String[]> splitNodes(String html) {
		return new ArrayList<String[]>();
	}

	public static String renderHistory(Message msg) {
		return "";
	}

	public static void initUserTime(String userid) {
	}

	public static String renderSent(Message msg) {
		return "";
	}

	public static String readerTask(Message msg) {
		return "";
	}

	public static String readerSystemAlert(Message msg) {
		return "";
	}

	public static String readerSystem(Message msg) {
		return "";
	}
}
