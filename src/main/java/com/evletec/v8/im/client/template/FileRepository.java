/*
 * Keeps file-attachment records for chat messages and renders them into HTML from the chat file
 * template. One lazily created instance holds an in-memory map from file id to FileInfo, and each
 * new record is also written to the SQLLite store. getFileInfo falls back to that store when the
 * map misses. Records are built either from a local path or from a JSON description carrying id,
 * name and size. The html methods then look a record up and fill the template placeholders.
 */
package com.evletec.v8.im.client.template;

import com.evletec.v8.im.bean.FileInfo;
import com.evletec.v8.im.client.ChatContext;
import com.evletec.v8.im.client.db.SQLLite;
import com.evletec.v8.im.client.file.FileIcon;
import com.evletec.v8.im.utils.IDUtils;
import com.evletec.v8.im.utils.Toolkit;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FileRepository {
	
	/**
	 * Cache from id to record. Entries loaded through SQLLite on a miss are returned but not added
	 * here.
	 */
	Map<String, FileInfo> fileMap = new HashMap<String, FileInfo>();
	private static FileRepository instance;
	
	/**
	 * The instance is created on the first call and reused afterwards, so all callers share one
	 * fileMap.
	 */
	public static FileRepository getInstance(){
		if(instance==null){
			instance=new FileRepository();
		}
		return instance;
	}
	
	public FileInfo getFileInfo(String id){	
		if(fileMap.containsKey(id)){
			return fileMap.get(id);
		}
		
		return SQLLite.getFileInfo(id);

	}
	
	public FileInfo getFileInfoByPath(String filePath){
		if(filePath==null)return null;
		// A fresh GUID is drawn on every call, so registering the same path twice yields two
		// separate records.
		String fileId=IDUtils.getGUID();
		File file = new File(filePath);
		FileInfo fileinfo=new FileInfo();
		fileinfo.setId(fileId);
		fileinfo.setFileUrl(filePath);
		fileinfo.setName(file.getName());
		// The size is read from the file on disk at this moment; File.length gives 0 for a path
		// that does not exist.
		fileinfo.setSize(file.length());
		fileinfo.setTypeIconUrl(FileIcon.getFileIconUrl(file.getName()));
		fileinfo.setCompedsize(0L);
		fileinfo.setProgress(0);
		
		fileMap.put(fileId, fileinfo);
		// A store failure is only printed; the record is still cached and returned.
		try {
			SQLLite.addFileInfo(fileinfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return fileinfo;
	}
	
	/**
	 * Expects JSON with fileID, filename and filesize. A missing key, bad JSON or a failing store
	 * write lands in the catch and returns null.
	 */
	public FileInfo getFile(String jsonstr){
		try {
			JSONObject json=new JSONObject(jsonstr);
			String id=json.getString("fileID");
			// An id already known to the map or the store returns that record unchanged, so
			// repeated calls for the same fileID do not create duplicates.
			if(getFileInfo(id)!=null){
				return getFileInfo(id);
			}
			
			FileInfo fileinf=new FileInfo();
			fileinf.setId(id);
			fileinf.setName(json.getString("filename"));
			fileinf.setUrl("");
			fileinf.setSize(json.getLong("filesize"));
			fileinf.setCompedsize(0L);
			fileinf.setProgress(0);
			fileinf.setTypeIconUrl(FileIcon.getFileIconUrl(json.getString("filename")));
			// An empty fileUrl means no local copy is recorded, which getFileHtml uses to choose
			// which bar to show.
			fileinf.setFileUrl("");
			
			fileMap.put(id, fileinf);
			SQLLite.addFileInfo(fileinf);
			
			return fileinf;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public String getFileHtml(FileInfo fileinfo){	
		if(fileinfo==null){
			return "";
		}
		String html=TemplateMap.getTemplate("template.chat.item.file");
		html=html.replace("${file.id}", fileinfo.getId());
		html=html.replace("${file.name}", ChatContext.escape(fileinfo.getName()));
		html=html.replace("${file.typeIconUrl}", fileinfo.getTypeIconUrl());
		html=html.replace("${file.size}", ChatContext.getSizeTitle(fileinfo.getSize()));
		html=html.replace("${file.fileUrl}", ChatContext.escape(fileinfo.getFileUrl()));
		// Example: progress 40 with a non-blank fileUrl gives progressShow "width:40%", hides
		// filebar, shows tranbar and sets active. Progress of 100 or more hides the progress
		// element and shows filebar whatever the url.
		int percent=fileinfo.getProgress();
		if(percent<100){
			html=html.replace("${file.progressShow}", "width:"+percent+"%");
			//处理上传和接收显示区别
			if(Toolkit.Text.isBlank(fileinfo.getFileUrl())){//未收到文件
				html=html.replace("${file.filebar}", "");
				html=html.replace("${file.tranbar}", "display:none");
			}else{
				html=html.replace("${file.filebar}", "display:none");
				html=html.replace("${file.tranbar}", "");
			}
		}else{
			html=html.replace("${file.progressShow}", "display:none");
			html=html.replace("${file.filebar}", "");
			html=html.replace("${file.tranbar}", "display:none");
		}
		html=html.replace("${file.progress}", String.valueOf(fileinfo.getProgress()));
		
		if(!Toolkit.Text.isBlank(fileinfo.getFileUrl())){
			html=html.replace("${file.active}", "active");
		}else{
			html=html.replace("${file.active}", "");
		}
		return html;
	}
	
	/**
	 * 本地文件多媒体
	 * @param filePath
	 */
	public String getFileHtmlByPath(String filePath){
		FileInfo Fileinfo=getFileInfoByPath(filePath);
		if(Fileinfo!=null){
			return getFileHtml(Fileinfo);
		}
		return "";
	}
	
	/**
	 * Looks the record up by id through the cache and then the store, and gives an empty string
	 * when neither has it.
	 */
	public String getFileHtml(String id){
		FileInfo Fileinfo=getFileInfo(id);
		if(Fileinfo!=null){
			return getFileHtml(Fileinfo);
		}
		return "";
	}
	
	/**
	 * Removes the record from both the cache and the store, so getFileInfo cannot find it again
	 * through the fallback.
	 */
	public void removeFileinfo(String id){
		fileMap.remove(id);
		SQLLite.removeFileInfo(id);
	}

	
}
