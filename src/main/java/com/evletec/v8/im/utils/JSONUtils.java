/*
 * Merges JSON objects key by key and upserts an object into an array, matching on one key column.
 */
package com.evletec.v8.im.utils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONUtils {
	
	public static void coverObject(JSONObject json1,JSONObject json2){
		try{
			Iterator<String> itr = json2.keys();
			while(itr.hasNext()){
				String k = itr.next();
				// Overwrites existing keys; an exception stops the copy silently after the earlier
				// keys.
				json1.put(k, json2.get(k));
			}
		}catch(Exception e){
		}
	}
	
	public static void rcArrayObject(JSONArray jsona,JSONObject jsonb,String chclm){
		JSONObject ojson = null;
		for(int i=0;i<jsona.length();i++){
			try{
				JSONObject json = jsona.getJSONObject(i);
				if(json.getString(chclm).equals(jsonb.getString(chclm))){
					ojson = json;
					break;
				}
			}catch(Exception e){
			}
		}
		if(ojson!=null){
			coverObject(ojson,jsonb);
		}else{
			// Also reached when jsonb lacks chclm, since that throws on every comparison.
			jsona.put(jsonb);
		}
	}
}
