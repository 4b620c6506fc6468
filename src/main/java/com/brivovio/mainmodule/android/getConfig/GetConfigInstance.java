/*
 * Fetches the SDK configuration from the server and stores it in the local database. start() sends
 * a request with the device id and appsec and reads the whole response. It then decrypts the body
 * with AES, inflates it and passes the XML to getXmlInfo, which turns it into SdkConfig objects,
 * each carrying its SizeNO mappings. Those objects then update or create the sdkconfig row, and
 * their size mappings are saved.
 */
package com.brivovio.mainmodule.android.getConfig;

import android.content.ContentValues;

import com.brivovio.android.config.ModuleConfig;
import com.brivovio.android.entity.SdkConfig;
import com.brivovio.android.entity.SizeNO;
import com.brivovio.mainmodule.android.MainModuleInstance;
import com.brivovio.mainmodule.android.connectionModule.ConnectionManager;
import com.brivovio.mainmodule.android.databaseModule.DBModuleInstance;
import com.brivovio.mainmodule.android.utils.AESUtils;
import com.brivovio.mainmodule.android.utils.ObjectUtils;
import com.brivovio.szj.android.ConnManager;
import com.brivovio.szj.android.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.InflaterInputStream;

import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpEntity;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/*
 * 拉取配置文件实例类
 */
public class GetConfigInstance {
	private static final String TAG = "getConfig";
	private static GetConfigInstance getConfigInstance = new GetConfigInstance();
	public static String TAGS = "devlog";
	/**
	 * start() sets this to true before any check, so it is true even when the fetch is skipped or
	 * fails.
	 */
	private boolean startGetConfig=false;
	
	public boolean isStartGetConfig() {
		return startGetConfig;
	}

	public void setStartGetConfig(boolean startGetConfig) {
		this.startGetConfig = startGetConfig;
	}

	public static GetConfigInstance getInstance(){
		return getConfigInstance;
	}
	
	/**
	 * Does nothing unless registration is done and a connection is reported for the activity.
	 * Network, parsing and storage failures are all logged and end the method without being
	 * rethrown.
	 */
	public void start() {
		getConfigInstance.setStartGetConfig(true);
		MainModuleInstance instance = MainModuleInstance.getInstance();
		
		try{
			ConnectionManager connectionManager = ConnectionManager.getInstance();
			ConnManager conn = ConnManager.getInstance();
										
			if(instance.isRegisterFlag() && conn.isConnecting(instance.getActivity())){	
				String url=ModuleConfig.GETCONFIG+"?did="+instance.getRegister().getDrivesId()+"&t=7&appsec="+instance.getAppsec();
				// The request body is empty, and all parameters travel in the query string.
				HttpEntity httpEntity = connectionManager.sendData(url,"".getBytes());
				
				if(httpEntity != null){
					InputStream is = httpEntity.getContent();		
					// The key bytes come straight from the register's sec string, so their length
					// must be a valid AES key size: 16, 24 or 32 bytes.
					SecretKeySpec sec=new SecretKeySpec(instance.getRegister().getSec().getBytes(),"AES");
					BufferedInputStream bf = new BufferedInputStream(is);
					long contentLength = httpEntity.getContentLength();
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					byte[] chunk = new byte[4096];
					//读满整个响应内容
					long readLen = 0;
					// A negative content length means the length is unknown, so the loop reads to
					// the end of the stream; otherwise it stops at the stated length or at an
					// earlier end. Each read takes at most 4096 bytes, for example 4096, 4096 and
					// 1808 for 10000.
					while(contentLength < 0 || readLen < contentLength){
						int toRead = contentLength < 0 ? chunk.length : (int) Math.min(chunk.length, contentLength - readLen);
						int n = bf.read(chunk, 0, toRead);
						if(n == -1){
							break;
						}
						bos.write(chunk, 0, n);
						readLen += n;
					}
					byte[] buf = bos.toByteArray();
					// The whole body is decrypted first, and the result is then inflated as a zlib
					// stream before any XML is read.
					InflaterInputStream iis = new InflaterInputStream(new ByteArrayInputStream(AESUtils.decodeAsByte(buf, sec)));					
					List<SdkConfig> list = getXmlInfo(iis);
					iis.close();
					bf.close();
					//保存到数据库
					DBModuleInstance dbInstance = DBModuleInstance.getInstance();		
					
					// A non-null result leads to an update of the row with id 1. Because values is
					// reused in the loop, a later configuration's fields replace an earlier one's
					// before that single update.
					if(dbInstance.getAllSdkConfig()!=null){
							ContentValues values = new ContentValues();
							for(SdkConfig sdkConfig:list){
								values.put("sdkfeature", sdkConfig.getSdkfeature());
								values.put("switchadrate", sdkConfig.getSwitchadrate());
								values.put("enteradinterval", sdkConfig.getEnteradinterval());
								
								values.put("reportinterval", sdkConfig.getReportinterval());
								values.put("acquireinterval", sdkConfig.getAcquireinterval());
								values.put("op", sdkConfig.getOp());
								values.put("name", sdkConfig.getName());
								values.put("fileId", sdkConfig.getFileId());
								values.put("insertDate", sdkConfig.getInsertDate());
							}
							dbInstance.updateTable("sdkconfig", values, "id=?",new String[]{"1"});
					}else{
						dbInstance.saveSdkConfig(list);	
					}
					
					// Size mappings are saved for every parsed configuration, in both branches.
					for(SdkConfig config:list){
						dbInstance.saveSizeNo(config.getSizeNOList());
					}
				}			
			}			
		}catch(Exception ex){
			Log.e(TAG,"getConfigError:", ex);
		}
	}	
	
	
	/**
	 * Builds one SdkConfig per configuration element and attaches the mapping elements inside it
	 * as SizeNO objects. A parse or number error is logged, and the configurations completed
	 * before it are returned.
	 */
	private List<SdkConfig>  getXmlInfo(InputStream is){		
		List<SdkConfig>  list = new ArrayList<SdkConfig>();
		try {
			XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser = pullParserFactory.newPullParser();
			xmlPullParser.setInput(is, "UTF-8");
			int eventType = xmlPullParser.getEventType();
			SdkConfig sdkConfig = null;
			SizeNO no = null;
			// Each configuration element starts a mapping list of its own.
			List<SizeNO> nos = new ArrayList<SizeNO>();
				Date insertDate = new Date();
			while(eventType != XmlPullParser.END_DOCUMENT)
			{
				String nodeName=xmlPullParser.getName();				
				switch(eventType)
				{
					case XmlPullParser.START_TAG://开始标签
						if("configuration".equals(nodeName)){							
							sdkConfig = new SdkConfig();
							nos = new ArrayList<SizeNO>();												
						}else if("mapping".equals(nodeName)){
							no = new SizeNO();
						}else if("sizeno".equals(nodeName)){
							// nextText reads the element's text and leaves the parser on its end
							// tag, so these leaf end tags never reach the END_TAG case.
							no.setSizeno(Integer.parseInt(ObjectUtils.getValue(xmlPullParser.nextText(),"0")));
						}else if("width".equals(nodeName)){
							if(sdkConfig != null){
								// width and height are only set once a configuration has been
								// opened; sizeno has no such check.
								no.setWidth(Integer.parseInt(ObjectUtils.getValue(xmlPullParser.nextText(),"0")));
							}					
						}else if("height".equals(nodeName)){
							if(sdkConfig != null){
								no.setHeight(Integer.parseInt(ObjectUtils.getValue(xmlPullParser.nextText(),"0")));
							}
						}else if("reportinterval".equals(nodeName)){
							if(sdkConfig != null){
								sdkConfig.setReportinterval(Integer.parseInt(ObjectUtils.getValue(xmlPullParser.nextText(),"0")));
							}
						}else if("acquireinterval".equals(nodeName)){
							if(sdkConfig != null){
								sdkConfig.setAcquireinterval(Integer.parseInt(ObjectUtils.getValue(xmlPullParser.nextText(),"0")));
							}
						}else if("op".equals(nodeName)){
							if(sdkConfig != null){
								sdkConfig.setOp(Integer.parseInt(ObjectUtils.getValue(xmlPullParser.nextText(),"0")));
							}
						}else if("name".equals(nodeName)){
							if(sdkConfig != null){
								sdkConfig.setName(ObjectUtils.getValue(xmlPullParser.nextText(),"null"));
							}
						}else if("id".equals(nodeName)){
							if(sdkConfig != null){
								sdkConfig.setFileId(Integer.parseInt(ObjectUtils.getValue(xmlPullParser.nextText(),"0")));
							}
						}else if("sdkfeature".equals(nodeName)){
							if(sdkConfig != null){
								sdkConfig.setSdkfeature(Integer.parseInt(ObjectUtils.getValue(xmlPullParser.nextText(),"0")));
							}
						}else if("switchadrate".equals(nodeName)){
							if(sdkConfig != null){
								sdkConfig.setSwitchadrate(Integer.parseInt(ObjectUtils.getValue(xmlPullParser.nextText(),"0")));
							}
						}else if("enteradinterval".equals(nodeName)){
							if(sdkConfig != null){
								sdkConfig.setEnteradinterval(Integer.parseInt(ObjectUtils.getValue(xmlPullParser.nextText(),"0")));
							}
						}						
						break;
					
					case XmlPullParser.END_TAG://结束标签
						// A mapping joins the current list when it closes, and that list goes onto
						// the configuration when the configuration closes.
						if(nodeName.equals("mapping")){
							nos.add(no);								
						}
						if("configuration".equals(nodeName)){
							if(sdkConfig != null){										
								sdkConfig.setSizeNOList(nos);
								list.add(sdkConfig);
							}							
						}
						break;
					default:
						break;
				}
				
				eventType = xmlPullParser.next();
			}
			// The one timestamp taken before parsing is set only on the configuration parsed last.
			sdkConfig.setInsertDate(insertDate.getTime());
		}catch(Exception ex){
			Log.e(TAG,"getXmlInfo Error:", ex);
		}
		return list;
	}
	
}
