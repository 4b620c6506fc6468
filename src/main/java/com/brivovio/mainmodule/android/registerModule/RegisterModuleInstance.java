/*
 * Registers the device with the server on a background thread. It posts the Android ID, parses the
 * did and sec from the reply, stores them, and then marks MainModuleInstance as registered. Other
 * modules wait on that flag before sending anything. stopRegister and the destroy flag end a
 * running attempt loop, and restartRegister clears the stored registration and starts over.
 */
package com.brivovio.mainmodule.android.registerModule;

import android.provider.Settings;

import com.brivovio.android.config.ModuleConfig;
import com.brivovio.android.entity.Register;
import com.brivovio.mainmodule.android.MainModuleInstance;
import com.brivovio.mainmodule.android.connectionModule.ConnectionManager;
import com.brivovio.mainmodule.android.databaseModule.DBModuleInstance;
import com.brivovio.szj.android.Log;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Registers the device with the server on a background thread. The reply's did and sec (the AES
 * key of every later request) are stored and kept in MainModuleInstance.
 */
public class RegisterModuleInstance {
	private static final String TAG = "registerModule";
	/** 两次注册之间的等待时间(毫秒) */
	private static final long TRY_PAUSE = 3000;
	private static RegisterModuleInstance instance = new RegisterModuleInstance();
	/**
	 * Volatile because stopRegister sets it from another thread while the register thread reads
	 * it.
	 */
	private volatile boolean stopFlag = false;
	private Thread registerThread;

	public static RegisterModuleInstance getInstance() {
		return instance;
	}

	/**
	 * Starts the registration when the device has none: at most getTryRegisterNum() tries, with a
	 * pause after each failure, until stopRegister or the destroy flag ends them.
	 */
	public synchronized void startRegisterThread() {
		// A device that is already registered gets no new thread.
		if (MainModuleInstance.getInstance().isRegisterFlag()) {
			return;
		}
		// Reset here so that an earlier stopRegister does not cancel this new run.
		stopFlag = false;
		registerThread = new Thread(new Runnable() {
			public void run() {
				MainModuleInstance mi = MainModuleInstance.getInstance();
				// For example, with getTryRegisterNum of 3 and every try failing, there are three
				// requests with a 3 s pause after each, about 9 s in all. A count of 0 makes no
				// request.
				for (int i = 0; i < mi.getTryRegisterNum(); i++) {
					// The stop and destroy flags are checked before each try, so a stop takes
					// effect at the next try at the latest.
					if (stopFlag || mi.isDestoryFlag() || register()) {
						return;
					}
					try {
						Thread.sleep(TRY_PAUSE);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}, "register_thread");
		registerThread.start();
	}

	public synchronized void stopRegister() {
		stopFlag = true;
		if (registerThread != null) {
			registerThread.interrupt();
		}
	}

	/**
	 * Drops the stored registration and registers again.
	 */
	public void restartRegister() {
		// The stored row is deleted and the flag cleared first; otherwise startRegisterThread
		// would return at once.
		DBModuleInstance.getInstance().deleteRegister();
		MainModuleInstance.getInstance().setRegisterFlag(false);
		startRegisterThread();
	}

	private boolean register() {
		MainModuleInstance mi = MainModuleInstance.getInstance();
		try {
			String androidId = Settings.Secure.getString(mi.getContext()
					.getContentResolver(), Settings.Secure.ANDROID_ID);
			// 设备还没有密钥, 注册请求不加密
			String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><request><device><androidid>"
					+ androidId + "</androidid></device></request>";
			// t=0 marks the register request; it carries the appsec but no did, since there is
			// none yet.
			String url = ModuleConfig.REGISTER_URL + "?t=0&appsec=" + mi.getAppsec();
			HttpEntity entity = ConnectionManager.getInstance().sendData(url,
					xml.getBytes("UTF-8"));
			// A null reply counts as a failed try, and the loop retries after the pause.
			if (entity == null) {
				return false;
			}
			Register register = parseRegister(entity.getContent());
			// Both did and sec are required, because every later request needs them.
			if (register.getDrivesId() == null || register.getSec() == null) {
				return false;
			}
			register.setAndroidId(androidId);
			register.setRegister_time(System.currentTimeMillis());
			// If storing fails, memory is left unchanged too, so the flag never claims a
			// registration the database lacks.
			if (!DBModuleInstance.getInstance().saveRegister(register)) {
				return false;
			}
			// The registration is set before the flag, so code that checks isRegisterFlag first
			// and then reads getRegister, as AppInfoInstance.send does, finds it.
			mi.setRegister(register);
			mi.setRegisterFlag(true);
			Log.d(TAG, "registered, did=" + register.getDrivesId());
			return true;
		} catch (Exception e) {
			Log.e(TAG, "register Exception:", e);
			return false;
		}
	}

	/**
	 * Reads only the did, sec and distributorid tags, wherever they appear, and ignores the rest.
	 * A missing tag leaves its field null.
	 */
	private Register parseRegister(InputStream is) throws Exception {
		Register register = new Register();
		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		parser.setInput(is, "UTF-8");
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if ("did".equals(name)) {
					register.setDrivesId(parser.nextText());
				} else if ("sec".equals(name)) {
					register.setSec(parser.nextText());
				} else if ("distributorid".equals(name)) {
					register.setDistributorId(parser.nextText());
				}
			}
			eventType = parser.next();
		}
		return register;
	}
}
