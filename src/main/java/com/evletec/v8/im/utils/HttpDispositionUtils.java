/*
 * Pulls the file name, extension and folder id from a Content-Disposition style header, returning
 * an empty string for null, blank or non-matching input.
 */
package com.evletec.v8.im.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpDispositionUtils {
	public static String getFileName(String contentDis){
		String fileName = "";
		if(contentDis==null || "".equals(contentDis.trim())){
			return fileName;
		}
		// Greedy matching splits at the last dot: filename="a.b.pdf" gives group 2 "a.b" and group
		// 3 ".pdf" with its dot; a name with no dot does not match.
		Pattern pattern = Pattern.compile("filename=\"(([^\"]+)(\\.[^\"]+))\"");
		Matcher matcher = pattern.matcher(contentDis);
		if(matcher.find()){
			fileName = matcher.group(2);
		}
		return fileName;
	}
	public static String getFileExtName(String contentDis){
		String fileExt = "";
		if(contentDis==null || "".equals(contentDis.trim())){
			return fileExt;
		}
		Pattern pattern = Pattern.compile("filename=\"(([^\"]+)(\\.[^\"]+))\"");
		Matcher matcher = pattern.matcher(contentDis);
		if(matcher.find()){
			fileExt = matcher.group(3);
		}
		return fileExt;
	}
	public static String getFolderid(String contentDis){
		String folderid = "";
		if(contentDis==null || "".equals(contentDis.trim())){
			return folderid;
		}
		Pattern pattern = Pattern.compile("folderid=\"([^\"]*)\"");
		Matcher matcher = pattern.matcher(contentDis);
		if(matcher.find()){
			folderid = matcher.group(1);
		}
		return folderid;
	}
}
