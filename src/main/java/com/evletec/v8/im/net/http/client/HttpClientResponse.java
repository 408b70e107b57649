/*
 * Adds a disk cache to MINA's DefaultHttpResponse: body chunks are appended to a file named by a
 * new GUID under the temp path's .cache folder. getInputStream reads that file back, and
 * destruction deletes it. The file exists only once setMessage has run.
 */
package com.evletec.v8.im.net.http.client;

import com.evletec.v8.im.utils.IDUtils;
import com.evletec.v8.im.utils.SourceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Map;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.http.api.DefaultHttpResponse;
import org.apache.mina.http.api.HttpStatus;
import org.apache.mina.http.api.HttpVersion;

public class HttpClientResponse extends DefaultHttpResponse {
	
    private String filepath = SourceUtils.getTempPath() + "/.cache/"+ IDUtils.getGUID() ;
    
    public HttpClientResponse(HttpVersion version, HttpStatus status, Map<String, String> headers) {
    	super(version, status, headers);
    	// Creates the shared .cache folder when it is missing, so RandomAccessFile can create the
    	// file in setMessage.
    	File folder = new File(filepath).getParentFile();
    	if(! folder.exists()) {
    		folder.mkdirs();
    	}
    }

    public int getResponseCode() {
    	return this.getStatus().code();
    }
    public void setMessage(IoBuffer msg) {
    	try {
        	InputStream ins = msg.asInputStream();
    		// "rw" mode creates the file if needed, and seeking to its current length makes each
    		// call append: chunks of 100 and 50 bytes leave a 150-byte file.
    		RandomAccessFile randomFile = new RandomAccessFile(filepath,"rw");
			long fileLength = randomFile.length();
			randomFile.seek(fileLength);
			byte[] bufferbyte = new byte[4096];
			int bytes = 0;
			// Copies in 4096-byte blocks until the buffer's stream returns -1.
			while ((bytes = ins.read(bufferbyte)) != -1) {
				randomFile.write(bufferbyte, 0, bytes);
			}
			randomFile.close();
    	}catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Throws FileNotFoundException when no body chunk was ever written, because only setMessage
     * creates the file.
     */
    public InputStream getInputStream() throws Exception {
    	return new FileInputStream(new File(filepath));
    }
    
    public void destruction() {
    	try {
    		new File(filepath).delete();
    	}catch (Exception e) {}
    }
}
