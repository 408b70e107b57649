/*
 * Mirrors the file repository for images. A lazily created single instance caches ImageInfo
 * records by id, persists new ones through SQLLite and renders them into the chat image template.
 * An id unknown to both the cache and the store can be given a placeholder record that shows a
 * loading image.
 */
package com.evletec.v8.im.client.template;

import com.evletec.v8.im.bean.ImageInfo;
import com.evletec.v8.im.client.ChatContext;
import com.evletec.v8.im.client.db.SQLLite;
import com.evletec.v8.im.utils.IDUtils;
import com.evletec.v8.im.utils.SourceUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ImageRepository {
	
	static final String imgloading="/image/Default/Chat/ImageLoading/image_loading.gif";
	Map<String, ImageInfo> imageMap = new HashMap<String, ImageInfo>();
	private static ImageRepository instance;
	
	public static ImageRepository getInstance(){
		if(instance==null){
			instance=new ImageRepository();
		}
		return instance;
	}
	
	public ImageInfo getImageInfo(String id){	
		if(imageMap.containsKey(id)){
			return imageMap.get(id);
		}
		
		return SQLLite.getImageInfo(id);
	}
	
	/**
	 * Each call makes a new GUID, and both url and fileUrl are set to the given path.
	 */
	public ImageInfo getImageInfoByPath(String filePath){
		if(filePath==null)return null;
		String imageId=IDUtils.getGUID();
		ImageInfo imageinfo=new ImageInfo();
		imageinfo.setId(imageId);
		imageinfo.setUrl(filePath);
		imageinfo.setFileUrl(filePath);
		imageinfo.setTitle(new File(filePath).getName());
		imageMap.put(imageId, imageinfo);
		try {
			SQLLite.addImageInfo(imageinfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return imageinfo;
	}
	
	/**
	 * The placeholder is cached and stored under the requested id, so later getImageInfo calls for
	 * that id return it instead of a miss.
	 */
	public ImageInfo getImage(String id){
		if(getImageInfo(id)!=null){
			return getImageInfo(id);
		}
		
		ImageInfo image=new ImageInfo();
		image.setId(id);
		image.setTitle("未加载");
		image.setUrl(SourceUtils.getSourceAbsPath(imgloading));
		image.setFileUrl("");
		imageMap.put(image.getId(), image);
		
		try {
			SQLLite.addImageInfo(image);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return image;
	}
	
	public String getImageHtml(ImageInfo imageinfo){	
		if(imageinfo==null){
			return "";
		}
		String html=TemplateMap.getTemplate("template.chat.item.image");
		// The id is inserted raw, while the title and both urls pass through ChatContext.escape.
		html=html.replace("${image.id}", imageinfo.getId());
		html=html.replace("${image.title}", ChatContext.escape(imageinfo.getTitle()));
		html=html.replace("${image.url}", ChatContext.escape(imageinfo.getUrl()));
		html=html.replace("${image.fileUrl}", ChatContext.escape(imageinfo.getFileUrl()));
		return html;
	}
	
	public String getImageHtmlByPath(String filePath){
		ImageInfo imageinfo=getImageInfoByPath(filePath);
		if(imageinfo!=null){
			return getImageHtml(imageinfo);
		}else{
			return "";
		}
	}
	
	/**
	 * Unlike getImage, this overload never creates a placeholder; an unknown id gives an empty
	 * string.
	 */
	public String getImageHtml(String id){
		ImageInfo imageinfo=getImageInfo(id);
		if(imageinfo!=null){
			return getImageHtml(imageinfo);
		}else{
			return "";
		}
	}
}
