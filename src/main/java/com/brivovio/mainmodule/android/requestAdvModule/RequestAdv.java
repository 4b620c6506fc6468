/*
 * Asks the server for new ad tasks and passes the answer to the download module. requestInit runs
 * only while the database holds fewer than 100 tasks. It builds an acquire request with the device
 * id, deflates it, passes it with an AES key from the register's sec value to AESUtils, and posts
 * it to REQUESTADV_URL along with per-size counts from MainModuleInstance. The response is run
 * back through AESUtils.decodeAsByte and inflated, then written to a time-named XML file in the
 * app's private data directory. That file's path is saved in the database before
 * DownloadModuleInstance.startDownload is called.
 */
package com.brivovio.mainmodule.android.requestAdvModule;

import com.brivovio.android.config.ModuleConfig;
import com.brivovio.android.entity.Register;
import com.brivovio.mainmodule.android.MainModuleInstance;
import com.brivovio.mainmodule.android.connectionModule.ConnectionManager;
import com.brivovio.mainmodule.android.databaseModule.DBModuleInstance;
import com.brivovio.mainmodule.android.downloadModule.DownloadModuleInstance;
import com.brivovio.mainmodule.android.utils.AESUtils;
import com.brivovio.mainmodule.android.utils.FileUtilsSD;
import com.brivovio.szj.android.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpEntity;

public class RequestAdv {
	private static final String TAG = "RequestAdv";

	public void requestInit(){
		DBModuleInstance dbModuleInstance = DBModuleInstance.getInstance();
		int currentTaskCount = dbModuleInstance.getTaskNum();
		// At 100 or more tasks the method does nothing.
		if(currentTaskCount < 100){
			MainModuleInstance mainModuleInstance = MainModuleInstance.getInstance();
			Register register = mainModuleInstance.getRegister();
			StringBuilder xmlBuilder = new StringBuilder();
			String drivesId = register.getDrivesId();
			
			// Unlike the statistics request, this body carries only the device id and an empty
			// acquire element, with no sec element.
			xmlBuilder.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
				.append("<request>")
				.append("<device><did>").append(drivesId)
				.append("</did></device>")
				.append("<acquire/>")
				.append("</request>");
			
			SecretKeySpec key = null;
			ByteArrayOutputStream baos = null;
			PrintWriter p = null;
			HttpEntity resEntity = null;
			BufferedWriter bufferedWriter = null;
			
			try {
				key = new SecretKeySpec(mainModuleInstance.getRegister().getSec().getBytes(), "AES");
				baos = new ByteArrayOutputStream();  
		    	DeflaterOutputStream def = new DeflaterOutputStream(baos);  
		    	p = new PrintWriter(new OutputStreamWriter(def));
	            p.print(xmlBuilder.toString());  
	            // Closing before baos is read finishes the deflate stream, so the compressed bytes
	            // are complete.
	            p.close(); 
	            def.close();
	            byte[] encryptBytes = AESUtils.encodeAsByteArray(baos.toByteArray(), key);
	            String md5Code = AESUtils.toMd5(encryptBytes);
	            
	            //计算每个SIZE对应空间文件数量
	            HashMap<String, Integer> sizeNoMap = mainModuleInstance.getSizeNoMap();
	            StringBuilder builder = new StringBuilder();
	            // The URL is built only when sizeNoMap has entries; otherwise builder stays empty
	            // and the check below skips the request.
	            if(sizeNoMap != null && sizeNoMap.size() > 0){
	            	builder.append(ModuleConfig.REQUESTADV_URL).append("?md5=").append(md5Code)
	            	.append("&len=").append(encryptBytes.length)
	            	.append("&t=2")
	            	.append("&did=").append(mainModuleInstance.getRegister().getDrivesId())
	            	.append("&appsec=").append(mainModuleInstance.getAppsec());
	            	
	            	// Only the map values are sent, each followed by a comma, in HashMap iteration
	            	// order and without their keys; values 3 and 5 give s=3,5, or s=5,3,.
	            	StringBuilder sizeBuilder = new StringBuilder();
	            	Iterator it = sizeNoMap.entrySet().iterator();
	        		while(it.hasNext()){
		        		Map.Entry pairs = (Map.Entry)it.next();
		        		int value = (Integer)pairs.getValue();
		        		sizeBuilder.append(value).append(",");
		        	}
		        	builder.append("&s=").append(sizeBuilder);
	            }
	            
	           	String url = "";
	           	// An empty builder means sizeNoMap was null or empty.
	           	if(!"".equals(builder.toString())){
	           		url = builder.toString();
	           		Log.d(TAG,"url=====" + url);
	        	
					ConnectionManager connectionManager = ConnectionManager.getInstance();
					
					StringBuilder responseResultBuilder = new StringBuilder();
					resEntity = connectionManager.sendData(url, encryptBytes);
					if(resEntity != null){
						
						InputStream inputStream = resEntity.getContent();
						BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
					    Log.d(TAG,"len===" + resEntity.getContentLength());
					    ByteArrayOutputStream contentStream = new ByteArrayOutputStream();
					    byte[] readBuffer = new byte[4096];
					    int readLength;
					    // The whole body is read into memory first because AESUtils.decodeAsByte
					    // takes a complete array.
					    while((readLength = bufferedInputStream.read(readBuffer)) != -1){
					    	contentStream.write(readBuffer, 0, readLength);
					    }
					    bufferedInputStream.close();
					    byte[] responseBytes = contentStream.toByteArray();
					    int bufferedLength = responseBytes.length;
					    Log.d(TAG,"bf length===" + bufferedLength);  
					      
					    // This reverses the request-side steps with the same key: decode, then
					    // inflate.
					    InflaterInputStream iis = new InflaterInputStream(new ByteArrayInputStream(AESUtils.decodeAsByte(responseBytes, key))); 
					    BufferedReader br = new BufferedReader(new InputStreamReader(iis));
						String line;
						// readLine drops line terminators, so a multi-line response is joined into
						// one line.
						while ((line = br.readLine()) != null) {
							responseResultBuilder.append(line);
					    }
						br.close();
						Log.d(TAG, "rquest avd repsonse content===" + responseResultBuilder.toString());
						
						// An empty response writes no file and starts no download.
						if(!"".equals(responseResultBuilder.toString())){
							String baseFilePath = "/data/data/" + mainModuleInstance.getContext().getPackageName() + "/xml/";
			        		long currentTime = System.currentTimeMillis();
			        		String filePath = baseFilePath + currentTime + ".xml";
			        		// The download starts whenever the response is non-empty, even if the
			        		// directory or file could not be created and no path was saved.
			        		if(FileUtilsSD.createDire(baseFilePath)){
			        			boolean isCreate = FileUtilsSD.createFile(filePath);
			        			if(isCreate){
			        				File file = new File(filePath);
			        				bufferedWriter = new BufferedWriter(new FileWriter(file));  
			        				bufferedWriter.write(responseResultBuilder.toString());
			        				// Flushed before the download that reads the file starts.
			        				bufferedWriter.flush();
			        				// The path is saved only after the flush, so the stored path
			        				// points to a file that already holds the response.
			        				dbModuleInstance.saveXmlPath(filePath);
			        				Log.d(TAG, "finish save xml====");
			        			}
			        		}
			        		//然后请求下载服务
			        		DownloadModuleInstance.getInstance().startDownload();
			        	}
					}else{
						// A null entity is only logged; nothing is saved or downloaded.
						Log.w(TAG, "=== RequestAdv is null!");
					}
	           }
			} catch (Exception e) {
				// Exceptions are logged and swallowed, so callers see no failure.
				Log.e(TAG, "Exception:", e);
			}finally {
				//关闭STREAM
				if(bufferedWriter != null){
					// The writer is non-null only if the file was opened, and closing it here
					// releases the file on both the success and the exception paths.
					try{
						bufferedWriter.close();
					}catch (Exception e) {
						Log.e(TAG, "Exception:", e);
					}
				}
			}
		}
	}
}
