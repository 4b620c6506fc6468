/*
 * Uploads stored ad statistics and deletes them from the database once the server answers.
 * reportData loads records from DBModuleInstance, has CountAdvStat build the XML, deflates it, and
 * passes it with an AES key built from the register's sec value to AESUtils. It then posts the
 * resulting bytes through ConnectionManager, with their MD5 and length in the query string.
 * Deletion uses the list CountAdvStat stored in ReportInfoInstance during the same call, so the
 * XML must be built before that list is read.
 */
package com.brivovio.mainmodule.android.reportInfoModule;

import com.brivovio.android.config.ModuleConfig;
import com.brivovio.android.entity.StatData;
import com.brivovio.mainmodule.android.MainModuleInstance;
import com.brivovio.mainmodule.android.connectionModule.ConnectionManager;
import com.brivovio.mainmodule.android.databaseModule.DBModuleInstance;
import com.brivovio.mainmodule.android.utils.AESUtils;
import com.brivovio.szj.android.Log;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpEntity;

public class ReportInfo {
	private static final String TAG = "reportInfoModule";
	
	public void reportData(){
		try{
			MainModuleInstance mainModuleInstance = MainModuleInstance.getInstance();
			DBModuleInstance dbModuleInstance = DBModuleInstance.getInstance();
			
			List<StatData> statDatas = dbModuleInstance.loadStatData();
			// With no stored records nothing is built or sent.
			if(statDatas.size() > 0){
				CountAdvStat countAdvStat = new CountAdvStat();
				String xmlContent = countAdvStat.statDataXml(statDatas);
				// "" means no record passed the count check or a count map was missing.
				if(xmlContent.equals("")) return;
				
				SecretKeySpec key = new SecretKeySpec(mainModuleInstance.getRegister().getSec().getBytes(), "AES"); 
				
				ByteArrayOutputStream baos = new ByteArrayOutputStream();  
				DeflaterOutputStream def = new DeflaterOutputStream(baos);  
				PrintWriter p = new PrintWriter(new OutputStreamWriter(def));  

				p.print(xmlContent);
			
				// The writer must be closed before baos is read, so the deflate stream is
				// finished; reading earlier would give incomplete compressed data.
				p.close();
				def.close();
				
				byte[] encoded = AESUtils.encodeAsByteArray(baos.toByteArray(), key);
	
				// The MD5 and len parameters describe the bytes actually sent, after compression
				// and AESUtils.
				String md5Code = AESUtils.toMd5(encoded);
				
				StringBuilder builder = new StringBuilder();
				builder.append(ModuleConfig.STATDATA_URL).append("?md5=").append(md5Code)
					.append("&len=").append(encoded.length)
					.append("&t=1")
					.append("&did=").append(mainModuleInstance.getRegister().getDrivesId())
					.append("&appsec=").append(mainModuleInstance.getAppsec());
				
				String url = builder.toString();
				ConnectionManager connectionManager = ConnectionManager.getInstance();
				HttpEntity entity = connectionManager.sendData(url, encoded);
				
				// Any non-null entity counts as success and its content is not read; on a null
				// entity or an exception the records stay in the database for the next call.
				if(entity != null){
					ReportInfoInstance reportInfoInstance = ReportInfoInstance.getInstance();
					List<StatData> enableStatDatas = reportInfoInstance.getStatDataList();
					if(enableStatDatas != null && enableStatDatas.size() > 0)
						dbModuleInstance.deleteStat(enableStatDatas);
				}
			}
		}catch (Exception e) {
			// Exceptions are logged and swallowed, so callers see no failure.
			Log.e(TAG,"Exception:",e);
		}
	}
}
