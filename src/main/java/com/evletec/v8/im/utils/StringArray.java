package com.evletec.v8.im.utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 字符串数组
 */
public class StringArray {
	private List<String> list = new ArrayList<String>();

	public StringArray() {
	}

	public StringArray(String[] strs) {
		for (String str : strs) {
			list.add(str);
		}
	}

	public int indexOf(String str) {
		return list.indexOf(str);
	}

	public void push(String str) {
		list.add(str);
	}

	public String join(String separator) {
		return String.join(separator, list);
	}

	public String toJson() {
		return new JSONArray(list).toString();
	}
}
