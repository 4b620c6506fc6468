/*
 * Implements the SDK entry point on top of the MainModuleInstance singleton. initValue copies
 * values from a caller's map into that singleton. start checks the database, then starts
 * registration, downloads, data handlers, app-info recording and the scheduler, and destory
 * records exit data and stops the same parts. The remaining methods save click and show rows as
 * StatData, return sizeno and SDK config data as nested HashMaps, and build an AdvObject from a
 * downloaded ad folder. Most failures are logged and swallowed, so callers see null or an empty
 * map instead of an exception.
 */
package com.brivovio.mainmodule.android;

import android.app.Activity;
import android.content.Context;

import com.brivovio.android.config.ModuleConfig;
import com.brivovio.android.entity.SdkConfig;
import com.brivovio.android.entity.SizeNO;
import com.brivovio.android.entity.StatData;
import com.brivovio.mainmodule.android.appinfo.AppInfoInstance;
import com.brivovio.mainmodule.android.databaseModule.DBModuleInstance;
import com.brivovio.mainmodule.android.databaseModule.DataHandlerInstance;
import com.brivovio.mainmodule.android.downloadModule.DownloadModuleInstance;
import com.brivovio.mainmodule.android.embeded.advModule.EmbededAdvModuleInstance;
import com.brivovio.mainmodule.android.quartz.QuartzInstance;
import com.brivovio.mainmodule.android.registerModule.RegisterModuleInstance;
import com.brivovio.szj.android.AdvObject;
import com.brivovio.szj.android.Log;
import com.brivovio.szj.android.SZJModule;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * SZJ SDK的主入口，用来初始化，启动和关闭<br/>
 * 初始化：用于提供SDK启动时要用的信息如context、debug标志等至SDK<br/>
 * 启动：启动SDK开始工作<br/>
 * 关闭：关闭SDK的工作，停止注册、定时任务和数据处理<br/>
 * 
 */
public class SZJModuleImpl implements SZJModule {

	private final static String TAG = "mainModule";
	/**
	 * 调用此方法开始SDK的工作<br/>
	 * 检查数据库和设备注册信息，启动注册线程、下载、数据处理和定时任务，并记录应用打开信息
	 */
	@Override
	public void start() {
	
		// Cleared first so that a start after destory does not leave the SDK marked as shutting
		// down.
		MainModuleInstance.getInstance().setDestoryFlag(false);
		DBModuleInstance dbi = DBModuleInstance.getInstance();
		boolean df=false;
		// A database failure is only logged. Startup then goes on, and isDevicesRegister runs only
		// when checkDatabase returned true.
		try {
			df = dbi.checkDatabase();
			if (df) {
				dbi.isDevicesRegister();
			}
		} catch (Exception e) {
			Log.e(TAG, "databaseException:", e);
		}
		// The steps from here on are not inside a try, so an exception in any of them reaches the
		// caller and skips the steps after it, including the scheduler start.
		RegisterModuleInstance rmi = RegisterModuleInstance.getInstance();
		// 注册线程启动
		rmi.startRegisterThread();
		DownloadModuleInstance dmi = DownloadModuleInstance.getInstance();
		dmi.startDownload();
		DataHandlerInstance dhi = DataHandlerInstance.getInstance();
		dhi.startAllHandler();
		AppInfoInstance appif = AppInfoInstance.getInstance();
		// Opens the session record with the current time and the hit counters set to 1, before the
		// values are saved and sent.
		appif.setStime(System.currentTimeMillis());
		appif.setHitcount(1);
		appif.setInternetHitCount(1);
		appif.saveOpenApp();
		appif.sendAppInfo();
		appif.openAppTime();
		appif.saveBackgroundLight();
		appif.saveInternetTime();
		appif.saveScreeInfo();
		QuartzInstance qi = QuartzInstance.getInstance();
		qi.start();
	}

	/**
	 * 调用此方法关闭SDK的工作
	 */
	@Override
	public void destory() {
		// Exit time, backlight and network time are saved before the flag is set and the workers
		// are stopped. If an early step throws, the catch skips the rest; for example, a failure
		// in saveExitAppTime leaves the register thread and the scheduler running.
		try{
			MainModuleInstance mi = MainModuleInstance.getInstance();
			AppInfoInstance appif = AppInfoInstance.getInstance();
			appif.saveExitAppTime();
			appif.updateAppBackgroundLight();
			appif.updateInternetTime();
			mi.setDestoryFlag(true);
			RegisterModuleInstance rmi = RegisterModuleInstance.getInstance();
			rmi.stopRegister();
			QuartzInstance qi = QuartzInstance.getInstance();
			qi.stop();
			DataHandlerInstance dhi = DataHandlerInstance.getInstance();
			dhi.quitAllHandler();
			}catch(Exception e){
				Log.e(TAG, "destory Exception:",e);
			}
	}

	/**
	 * 根据传入的参数的不同，判断为不同的参数并设置进行<br/>
	 * watchertype ：String类型 </br>
	 * context：Context类型</br>
	 * moduleMap：ConcurrentHashMap类型</br>
	 * appsec：String类型</br>
	 * activity:Activity类型</br>
	 * debugFlag:Boolean类型</br>
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void initValue(ConcurrentHashMap initMap) {
		// A key is applied only when its value is non-null, so a missing key keeps the earlier
		// value. A value of the wrong type throws ClassCastException, which is caught here, and
		// every key after it is skipped.
		try {
			MainModuleInstance mi = MainModuleInstance.getInstance();
			if (initMap.get("watchertype") != null) {
				mi.setWatcherType((String) initMap.get("watchertype"));
			}
			if (initMap.get("context") != null) {
				mi.setContext((Context) initMap.get("context"));
			}
			if (initMap.get("moduleMap") != null) {
				mi.setModuleMap((ConcurrentHashMap) initMap.get("moduleMap"));
			}
			if (initMap.get("appsec") != null) {
				mi.setAppsec((String) initMap.get("appsec"));
			}
			if (initMap.get("activity") != null) {
				mi.setActivity((Activity) initMap.get("activity"));
			}
			if (initMap.get("debugFlag") != null) {
				mi.setDebug((Boolean) initMap.get("debugFlag"));
				// Only true switches ModuleConfig to the debug host; passing false later does not
				// switch it back.
				if (mi.isDebug()) {
					ModuleConfig.setDebugHost();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "initValue Exception:", e);
		}
	}

	/**
	 * @param id
	 *            广告的id
	 * @param showtype
	 *            广告的展现类型
	 *            用于保存广告点击事件，包括广告id、广告类型、点击的时间戳、对点击次数加1，展示次数置零
	 */
	@Override
	public void saveClickOP(String id, int showtype) {
		// Stores a click as one row with showCount 0 and clickCount 1. showTime and clickTime come
		// from two separate clock reads, so they can differ by a millisecond.
		try {
			StatData sd = new StatData();
			sd.setTid(id);
			sd.setShowType(showtype);
			sd.setShowTime(System.currentTimeMillis());
			sd.setShowCount(0);
			sd.setClickCount(1);
			sd.setClickTime(System.currentTimeMillis());
			DBModuleInstance dbi = DBModuleInstance.getInstance();
			dbi.saveStat(sd);
		} catch (Exception e) {
			Log.e(TAG, "saveClickOp Exception:", e);
		}
	}

	/**
	 * 通过此方法获取对应app中的广告位大小、sizeno对应信息<br/>
	 * 此方法返回一个HashMap对象，以sizeno为键，值为包含width、height、sizeno的HashMap
	 * 通过如下方式进行循环以获得广告位对应的大小和sizeno<br/>
	 * it1->iterator map //map为所获得对象<br/>
	 * it2->it1.next<br/> 
	 * key->it2.getKey<br/>
	 * 
	 */
	@Override
	public HashMap getSizeNO() {
		// The database call is outside the try, so its exceptions reach the caller. A null list
		// fails in the loop, which is caught, and the method then returns an empty map.
		DBModuleInstance dbi = DBModuleInstance.getInstance();
		List<SizeNO> list = dbi.getAllSizeNO();
		HashMap hm = new HashMap();
		try{
			for (SizeNO sc : list) {
				HashMap tempHm = new HashMap();
				tempHm.put("width", sc.getWidth());
				tempHm.put("height", sc.getHeight());
				tempHm.put("sizeno", sc.getSizeno());
				// The map is keyed by sizeno, so if two rows share a sizeno, the later row
				// replaces the earlier one.
				hm.put(sc.getSizeno(), tempHm);
			}
		}catch(Exception e){
			Log.e(TAG,"getSizeNo Exception:",e);
		}
		
		return hm;
	}

	/**
	 * @param type
	 *            广告位sizeno
	 * @param status
	 *            请求标志，为8时按sizeno请求内嵌广告；某sizeno第一次请求时只记录该sizeno并返回null
	 * @return advobject，没有可用广告时返回null
	 */
	@SuppressWarnings("unchecked")
	@Override
	public AdvObject requestAd(int type, int status) {
	
		try{
			EmbededAdvModuleInstance eai = EmbededAdvModuleInstance
					.getInstance();
			MainModuleInstance mi = MainModuleInstance.getInstance();
			// The first request for a given sizeno only records it and returns null, and later
			// requests go on to the lookup. For example, requestAd(2101, 8) first returns null,
			// and a second call fetches a task. The map is stored back only when it is new or has
			// grown.
			if (status == 8&&type!=0) {
				HashMap sizeNoMap = mi.getSizeNoMap();
				if (sizeNoMap == null) {
					sizeNoMap = new HashMap();
				}
				if (sizeNoMap.get(type) == null) {
					sizeNoMap.put(type, type);
					mi.setSizeNoMap(sizeNoMap);
					return null;
				}
			}
			HashMap hashMap = eai.getTaskByApp(status, type);
			String resPath = "";
			long saveTime = 0;
			String tid = "";
			int showtype = 0;
			int width = 0;
			int height = 0;
			// resPath is filled only when status is 8, so any other status leaves it "" and the
			// method returns null after the lookup. A missing "time", "width", "height" or
			// "showtype" entry throws on unboxing; the outer catch handles it and the method
			// returns null.
			if (status == 8 && hashMap != null && hashMap.size() > 0) {
				resPath = (String) hashMap.get("resPath");
				saveTime = (Long) hashMap.get("time");
				width = (Integer) hashMap.get("width");
				height = (Integer) hashMap.get("height");
				tid = (String) hashMap.get("tid");
				showtype = (Integer) hashMap.get("showtype");
			}
			if ("".equals(resPath)) {
				Log.d("Embeded", "Width is not suitable for requirements.");
				return null;
			} else {
				File msgFile = new File(resPath + "/msg.xml");
				String title = "";
				String content = "";
				// msg.xml is optional; when it is absent or cannot be parsed, title and content
				// stay "".
				if (msgFile.exists()) {
					FileInputStream fis = null;
					try {
						fis = new FileInputStream(msgFile);
						XmlPullParser parser = XmlPullParserFactory.newInstance()
								.newPullParser();
						parser.setInput(fis, "UTF-8");
						int eventType = parser.getEventType();
						while (eventType != XmlPullParser.END_DOCUMENT) {
							// getName is null for events that are not tags, and the equals calls
							// on constant strings handle that safely. nextText reads the text
							// inside a title or content element.
							String name = parser.getName();
							switch (eventType) {
							case XmlPullParser.START_TAG:
								if ("title".equals(name)) {
									title = parser.nextText();
		
								} else if ("content".equals(name)) {
									content = parser.nextText();
								}
								break;
							case XmlPullParser.END_TAG:
								break;
							case XmlPullParser.TEXT:
								break;
							default:
								break;
							}
							eventType = parser.next();
						}
					} catch (Exception e) {
						Log.e("embededAdvModule", "Exception:", e);
					}finally{
						if(fis!=null){
							// If close throws, the exception goes to the outer catch and the whole
							// request returns null even though the text was parsed.
							fis.close();
						}
					}
				} 
				resPath = resPath + "/index.html";
				File file = new File(resPath);
				// A folder without index.html gives no ad, even when msg.xml exists.
				if (!file.exists()) {
					return null;
				}
				return new AdvObject(resPath, saveTime, width,
						height, title, content, tid, showtype);
			}
		}catch(Exception e){
			Log.e(TAG,"requestAd Exception:",e);
		}
		return null;
		
	}

	/**
	 * @param showTime
	 *            开始显示的时间
	 * @param showEndTime
	 *            结束显示的时间
	 *            用于保存广告展示的起止时间戳、对展示次数加1，点击次数和点击时间置零
	 */
	@Override
	public void saveShowNum(long showTime, long showEndTime, String tid,
			int showType) {
		// Stores a showing as one row with showCount 1 and clickCount and clickTime set to 0. Only
		// this method sets showEndTime; saveClickOP leaves it unset.
		try{
			StatData sd = new StatData();
			sd.setTid(tid);
			sd.setShowType(showType);
			sd.setShowTime(showTime);
			sd.setShowEndTime(showEndTime);
			sd.setShowCount(1);
			sd.setClickCount(0);
			sd.setClickTime(0);
			DBModuleInstance dbi = DBModuleInstance.getInstance();
			dbi.saveStat(sd);
		}catch(Exception e){
			Log.e(TAG,"saveShowNum Exception:",e);
		}
			
	}
	/**
	 * 此方法返回sdk配置信息<br/>
	 * 通过hm.get("字段名")返回各个数值<br/>
	 * 字段如下:<br/>
	 * sdkfeature</br>
	 * switchadrate</br>
	 * enteradinterval</br>
	 * op</br>
	 * name<br/>
	 */
	@Override
	public HashMap getSdkconfig() {
		// getAllSdkConfig runs outside the try. A null result fails on the first put, which is
		// caught, so the caller gets an empty map; a getter that throws later leaves the map only
		// partly filled.
		DBModuleInstance dmi= DBModuleInstance.getInstance();
		SdkConfig sc = dmi.getAllSdkConfig();
		HashMap hm = new HashMap();
		try{
		hm.put("sdkfeature", sc.getSdkfeature());
		hm.put("switchadrate", sc.getSwitchadrate());
		hm.put("enteradinterval", sc.getEnteradinterval());
		hm.put("op", sc.getOp());
		hm.put("name", sc.getName());
		}catch(Exception e){
			Log.e(TAG,"getSdkConfig Exception:",e);
		}
		return hm;
	}
}
