/*
 * Loads the chat HTML templates from /template/chat/embed-base.html and keys each template
 * element's inner HTML by its name attribute.
 */
package com.evletec.v8.im.client.template;

import java.util.HashMap;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class TemplateMap {
	
	private static Map<String,String> TemplateStr;
	
	public static Map<String,String> getTemplateStr(){
		// Parsing reruns whenever the map is unset or empty. If two elements share a name, the
		// last one's HTML is kept.
		if(TemplateStr==null||TemplateStr.isEmpty()){
			try {
				Document doc =Jsoup.parse(TemplateMap.class.getResourceAsStream("/template/chat/embed-base.html"), "UTF-8", "");
				TemplateStr=new HashMap<String,String>();
				Elements elements= doc.select("template");
				for (Element e : elements) {
					TemplateStr.put(e.attr("name"), e.html());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return TemplateStr;
	}
	
	
	/**
	 * Returns null for a name that has no template element.
	 */
	public static String getTemplate(String contentType){
		return getTemplateStr().get(contentType);
	}
}
