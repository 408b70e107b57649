/*
 * Handles a paste from the page by checking the system clipboard in a fixed order: copied files
 * first, then an image, then text. The first kind found is sent through the ChatWindow, and the
 * later checks are skipped.
 */
package com.evletec.v8.im.client.view.js;

import com.evletec.v8.im.client.ChatContext;
import com.evletec.v8.im.client.face.FaceRepository;
import com.evletec.v8.im.client.template.ImageRepository;
import com.evletec.v8.im.client.view.ChatWindow;
import com.evletec.v8.im.utils.ClipboardUtils;
import com.evletec.v8.im.utils.IDUtils;
import com.evletec.v8.im.utils.SourceUtils;
import com.evletec.v8.im.utils.Toolkit;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

/**
 * Handles a paste: sends clipboard files, images or text.
 * Returns true when nothing was handled.
 */
public class PasteProcessFunction extends BrowserFunction {
	
	/**
	 * Receives every send; this function only decides what to send and in which form.
	 */
	ChatWindow chatwin;
	
	public PasteProcessFunction(ChatWindow chatwin,Browser browser, String name) {
		super(browser, name);
		this.chatwin = chatwin;
	}

	@Override
	public Object function(Object[] arguments) {
		try {
			//剪切板复制的文件
			List<File> files = ClipboardUtils.getSysClipboardFileList();
			// Every copied file is sent as its own file message, e.g. three files give three
			// sends.
			if (files.size() > 0) {
				//发送文件
				for (File file : files) {
					String filepath = file.getPath();
					chatwin.sendFileMessage(filepath);
				}
				
				return false;
			}
			//剪切板复制的图片
			Image image = ClipboardUtils.getImageFromClipboard();
			if (image != null) {
				int width = image.getWidth(null);  
				int height = image.getHeight(null); 
				// Draws the clipboard image into an RGB buffer so ImageIO can write it as PNG; any
				// transparency is dropped.
				BufferedImage bi = new BufferedImage(width, height,BufferedImage.TYPE_INT_RGB);   
				Graphics g = bi.getGraphics();
				g.drawImage(image, 0, 0, width,height, null);
				g.dispose();
				// A GUID in the temp file name keeps repeated pastes from overwriting each other.
				File file = new File(SourceUtils.getCurrentUserTempPath() + File.separator+"cut_"+IDUtils.getGUID()+".png");
				ImageIO.write(bi, "png", file);
				chatwin.sendImageMessage(file.getAbsolutePath());
				
				return false;
			}
			//剪切板复制的文字
			String text = ClipboardUtils.getSysClipboardText();
			if (!Toolkit.Text.isBlank(text)) {
				// Text with anything between angle brackets is treated as HTML and sent unchanged,
				// without face or image substitution.
				Pattern pattern = Pattern.compile("<(.*?)>");
				Matcher matcher = pattern.matcher(text);
				if(!matcher.find()){//非html
					List<String> faces = Toolkit.Text.extractMessageByRegular(text);
					Map<String, String> mmp = new HashMap<String, String>();
					// mmp is keyed by token, so a token that appears several times is rendered
					// only once.
					for (String fname : faces) {
						if(mmp.containsKey(fname)){
							continue;
						}
						// A token like "image,abc" that splits into exactly two parts becomes that
						// stored image's HTML. Every other token is looked up as a face name.
						String[] imgs = fname.split(",");
						if("image".equals(imgs[0])&&imgs.length==2){
							String imgid = imgs[1];
							mmp.put(fname, ImageRepository.getInstance().getImageHtml(imgid));
						}else{
							mmp.put(fname,ChatContext.renderFace(FaceRepository.getInstance().getFaceInfoByName(fname)));
						}
					}
					
					// Every occurrence of [token] is replaced, e.g. two copies of the same
					// bracketed face name both become the same face HTML.
					for(String nnm:mmp.keySet()){
						text = text.replace("["+nnm+"]", mmp.get(nnm));
					}
				}
				//发送消息
				chatwin.sendMessageReady(text);
				
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached when the clipboard holds nothing usable, the text is blank, or an exception was
		// printed.
		return true;
	}

}
