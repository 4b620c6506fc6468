/*
 * Writes app-use events to the database as rows keyed by event type and the session start time
 * stime. It later sends them in one compressed, encrypted upload. The save methods insert a row
 * whose lasttime equals stime, and the update methods move lasttime to now for the row matching
 * the event type and stime. setStime has to be called before either, or rows are keyed with 0.
 * sendAppInfo needs a registration, because the upload carries its did and is encrypted with its
 * sec.
 */
package com.brivovio.mainmodule.android.appinfo;

import android.content.ContentValues;
import android.content.Context;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.brivovio.android.config.ModuleConfig;
import com.brivovio.android.entity.AppInfo;
import com.brivovio.android.entity.Register;
import com.brivovio.mainmodule.android.MainModuleInstance;
import com.brivovio.mainmodule.android.connectionModule.ConnectionManager;
import com.brivovio.mainmodule.android.databaseModule.DBModuleInstance;
import com.brivovio.mainmodule.android.utils.AESUtils;
import com.brivovio.szj.android.ConnManager;
import com.brivovio.szj.android.Log;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpEntity;

/**
 * Records the app's use in the appinfo table, one row per event type and session (stime is the
 * session's start), and reports earlier sessions' rows to the server.
 */
public class AppInfoInstance {
	private static final String TAG = "appinfo";
	/** 打开应用 */
	public static final int EVENT_OPEN_APP = 1;
	/** 应用使用时间 */
	public static final int EVENT_APP_TIME = 2;
	/** 屏幕亮度 */
	public static final int EVENT_BACKGROUND_LIGHT = 3;
	/** 联网时间 */
	public static final int EVENT_INTERNET_TIME = 4;
	/** 屏幕尺寸 */
	public static final int EVENT_SCREEN_INFO = 5;
	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static AppInfoInstance instance = new AppInfoInstance();
	private long stime;
	/**
	 * hitcount and internetHitCount are counts supplied by the caller; they are stored as the
	 * count of the open-app and internet-time rows.
	 */
	private int hitcount;
	private int internetHitCount;

	public static AppInfoInstance getInstance() {
		return instance;
	}

	public long getStime() {
		return stime;
	}

	public void setStime(long stime) {
		this.stime = stime;
	}

	public void setHitcount(int hitcount) {
		this.hitcount = hitcount;
	}

	public void setInternetHitCount(int internetHitCount) {
		this.internetHitCount = internetHitCount;
	}

	public void saveOpenApp() {
		save(EVENT_OPEN_APP, hitcount);
	}

	/**
	 * The count is 0; the duration comes from lasttime, which saveExitAppTime later moves forward.
	 */
	public void openAppTime() {
		save(EVENT_APP_TIME, 0);
	}

	public void saveBackgroundLight() {
		Context context = MainModuleInstance.getInstance().getContext();
		// The brightness is read from system settings, and 0 is used when the setting is absent.
		save(EVENT_BACKGROUND_LIGHT, Settings.System.getInt(context.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, 0));
	}

	public void saveInternetTime() {
		// The row is written only while connected, so no internet-time row exists for an offline
		// session start.
		if (ConnManager.getInstance().isConnecting(MainModuleInstance.getInstance().getActivity())) {
			save(EVENT_INTERNET_TIME, internetHitCount);
		}
	}

	public void saveScreeInfo() {
		DisplayMetrics dm = MainModuleInstance.getInstance().getContext().getResources()
				.getDisplayMetrics();
		// Stores the screen area in pixels; for example, 1080x1920 gives 2073600.
		save(EVENT_SCREEN_INFO, dm.widthPixels * dm.heightPixels);
	}

	public void saveExitAppTime() {
		updateLasttime(EVENT_APP_TIME);
	}

	public void updateAppBackgroundLight() {
		updateLasttime(EVENT_BACKGROUND_LIGHT);
	}

	public void updateInternetTime() {
		updateLasttime(EVENT_INTERNET_TIME);
	}

	private void save(int eventtype, int count) {
		AppInfo ai = new AppInfo();
		ai.setEventtype(eventtype);
		ai.setStime(stime);
		// lasttime starts equal to stime, so a row that is never updated shows a duration of zero.
		ai.setLasttime(stime);
		ai.setCount(count);
		DBModuleInstance.getInstance().saveAppInfo(ai);
	}

	private void updateLasttime(int eventtype) {
		AppInfo ai = new AppInfo();
		ContentValues values = new ContentValues();
		values.put("lasttime", System.currentTimeMillis());
		ai.setValues(values);
		ai.setWheres("eventtype=? and stime=?");
		// Selection arguments must be strings. For example, event 2 of a session with stime 5000
		// matches eventtype "2" and stime "5000".
		ai.setWhereValues(new String[] { "" + eventtype, "" + stime });
		DBModuleInstance.getInstance().updateAppInfo(ai);
	}

	/**
	 * Sends earlier sessions' rows on a background thread, when the device is registered and
	 * connected; the rows are deleted once the server answers.
	 */
	public void sendAppInfo() {
		// Each call starts its own thread, so the database and network work stays off the caller's
		// thread.
		new Thread(new Runnable() {
			public void run() {
				send();
			}
		}, "appinfo_thread").start();
	}

	private void send() {
		try {
			MainModuleInstance mi = MainModuleInstance.getInstance();
			// When the device is unregistered or offline, the method returns without touching the
			// rows, so they wait for a later call.
			if (!mi.isRegisterFlag() || !ConnManager.getInstance().isConnecting(mi.getActivity())) {
				return;
			}
			DBModuleInstance dbInstance = DBModuleInstance.getInstance();
			List<AppInfo> list = dbInstance.getAllAppInfo();
			if (list.size() == 0) {
				return;
			}
			// The did and sec go inside the XML, and sec is also the encryption key below.
			Register register = mi.getRegister();
			StringBuilder xml = new StringBuilder();
			xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?><request><device><did>")
				.append(register.getDrivesId()).append("</did><sec>")
				.append(register.getSec()).append("</sec></device><appinfo>");
			// Each row becomes one item, in the order getAllAppInfo returned them.
			for (AppInfo ai : list) {
				xml.append("<item><eventtype>").append(ai.getEventtype())
					.append("</eventtype><stime>").append(ai.getStime())
					.append("</stime><lasttime>").append(ai.getLasttime())
					.append("</lasttime><count>").append(ai.getCount())
					.append("</count></item>");
			}
			xml.append("</appinfo></request>");
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The XML is deflated first and then encrypted. close() must run before toByteArray so
			// the deflater writes its final block.
			DeflaterOutputStream def = new DeflaterOutputStream(baos);
			def.write(xml.toString().getBytes("UTF-8"));
			def.close();
			byte[] encoded = AESUtils.encodeAsByteArray(baos.toByteArray(),
					new SecretKeySpec(register.getSec().getBytes(), "AES"));
			// The md5 and length are computed over the encrypted bytes, the exact body sent, so
			// the server can check what it received.
			String url = ModuleConfig.APPINFO_URL + "?md5=" + AESUtils.toMd5(encoded)
					+ "&len=" + encoded.length + "&t=3&did=" + register.getDrivesId()
					+ "&appsec=" + mi.getAppsec();
			HttpEntity entity = ConnectionManager.getInstance().sendData(url, encoded);
			// Only the rows that were sent are deleted. A null reply keeps them for the next call.
			if (entity != null) {
				dbInstance.deleteAppInfo(list);
			}
		} catch (Exception e) {
			Log.e(TAG, "sendAppInfo Exception:", e);
		}
	}
}
