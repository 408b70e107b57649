/*
 * Loads the grouped settings of config/default.xml under the base path once, when the class is
 * first used, into two static maps, then answers lookups from them. Each child of the root is a
 * group whose own children are name/text settings, stored both in a per-group map and in one flat
 * map across all groups. The server host and port getters first ask SQLLite.getBaseValue for a
 * stored value and fall back to the flat map only when that value is null or empty.
 */
package com.evletec.v8.im;

import com.evletec.v8.im.client.db.SQLLite;
import com.evletec.v8.im.utils.SourceUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class ClientConfig {
	/**
	 * Maps each group element name to that group's settings; only the static block writes to it.
	 */
	private static Map<String,Map<String,String>> setTypeMap = new HashMap<>();
	/**
	 * Settings of every group merged by name, so a name found in two groups keeps the later
	 * group's text, e.g. <a><Port>1</Port></a><b><Port>2</Port></b> leaves Port=2 here while
	 * setTypeMap keeps both.
	 */
	private static Map<String,String> setMap = new HashMap<>();
	
	 static{
		// Any failure, such as a missing file or bad XML, is only printed; the maps then stay
		// empty or partly filled, so getSetValue returns null and the int getters throw
		// NumberFormatException when no stored value exists either.
		try {
			SAXReader saxReader = new SAXReader();
			// External general and parameter entities are switched off before reading, so entity
			// references in the XML are not resolved to outside content.
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document document = saxReader.read( new File(SourceUtils.getBasePath()+"/config/default.xml"));
			Element root = document.getRootElement();
			
			List typelist = root.elements();
			for(int i=0;i<typelist.size();i++){
				Element element = (Element)typelist.get(i);
				List setlist = element.elements();
				
				Map<String,String> smap = new HashMap<>();
				for(int m=0;m<setlist.size();m++){
					Element setele = (Element)setlist.get(m);
					smap.put(setele.getName(),setele.getText());
					setMap.put(setele.getName(),setele.getText());
				}
				setTypeMap.put(element.getName(), smap);
			}
			System.out.println(setMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	public static String getSetValue(String name){
		return setMap.get(name);
	}
	public static String getCSetValue(String type,String name){
		try{
			// An unknown group makes get(type) null and the resulting NullPointerException is
			// caught, so an unknown group and an unknown name both return null.
			return setTypeMap.get(type).get(name);
		}catch(Exception e){
			return null;
		}
	}
	public static String getServerHost() {
		String serverhost = SQLLite.getBaseValue("ServerHost");
		if(serverhost!=null && !"".equals(serverhost)){
			return serverhost;
		}else{
			return setMap.get("ServerHost");
		}
	}
	public static int getHttpPort() {
		// A stored value wins even when the XML has one; non-numeric text in either source makes
		// this throw NumberFormatException.
		String httpport = SQLLite.getBaseValue("ServerHttpPort");
		if(httpport!=null && !"".equals(httpport)){
			return Integer.valueOf(httpport);
		}else{
			return Integer.parseInt(setMap.get("ServerHttpPort"));
		}
	}
	public static int getChatPort() {
		String port = SQLLite.getBaseValue("ServerChatPort");
		if(port!=null && !"".equals(port)){
			return Integer.valueOf(port);
		}
		return Integer.parseInt(setMap.get("ServerChatPort"));
	}
	public static int getSocketPort() {
		String port = SQLLite.getBaseValue("ServerSocketPort");
		if(port!=null && !"".equals(port)){
			return Integer.valueOf(port);
		}
		return Integer.parseInt(setMap.get("ServerSocketPort"));
	}
	public static int getVoicePort() {
		String port = SQLLite.getBaseValue("ServerVoicePort");
		if(port!=null && !"".equals(port)){
			return Integer.valueOf(port);
		}
		
		return Integer.parseInt(setMap.get("ServerVoicePort"));
	}
	public static boolean isPubServer(){
		String host = getServerHost();
		// True only for an exact, case-sensitive match of the effective host, so a stored host
		// override changes the answer.
		if("im.public.example".equals(host)){
			return true;
		}
		return false;
	}
}
