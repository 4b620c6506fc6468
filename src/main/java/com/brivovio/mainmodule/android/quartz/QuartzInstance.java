/*
 * Drives the SDK's periodic work on one background handler thread. start loads the stored ad lists
 * and then queues one acquire message and one report message. Each message, when handled, runs its
 * pass and queues itself again after the interval read from the stored config. So two independent
 * chains run, one pass at a time on the same thread. stop clears the running flag and quits the
 * thread, which ends both chains.
 */
package com.brivovio.mainmodule.android.quartz;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.brivovio.android.entity.SdkConfig;
import com.brivovio.mainmodule.android.MainModuleInstance;
import com.brivovio.mainmodule.android.advModule.WatcherAdv;
import com.brivovio.mainmodule.android.databaseModule.DBModuleInstance;
import com.brivovio.mainmodule.android.getConfig.GetConfigInstance;
import com.brivovio.mainmodule.android.reportInfoModule.ReportInfo;
import com.brivovio.mainmodule.android.requestAdvModule.RequestAdv;
import com.brivovio.szj.android.Log;

/**
 * Singleton that runs the timed passes on its own handler thread: the acquire pass (config, then
 * ads) every acquireinterval seconds and the report pass every reportinterval seconds, each read
 * from the stored sdkconfig when the pass is scheduled again, 60 s while none is stored.
 */
public class QuartzInstance {
	private static final String TAG = "quartz";
	private static final int ACQUIRE = 1;
	private static final int REPORT = 2;
	private static final int DEFAULT_INTERVAL = 60;
	private static QuartzInstance instance = new QuartzInstance();
	private HandlerThread handleThread;
	/**
	 * Volatile because stop can be called from another thread while the handler thread reads this
	 * flag.
	 */
	private volatile boolean running;

	public static QuartzInstance getInstance() {
		return instance;
	}

	/**
	 * Loads the stored ad lists, then runs the first passes at once.
	 */
	public void start() {
		// The lists are loaded before any pass runs, so requests made right after start already
		// see the stored tasks.
		WatcherAdv.loadAdvType();
		running = true;
		handleThread = new HandlerThread("quartz_thread");
		handleThread.start();
		// The handler is bound to the new thread's looper, so passes run there rather than on the
		// caller's thread.
		Handler myHandler = new Handler(handleThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				running(this, msg.what);
			}
		};
		myHandler.sendEmptyMessage(ACQUIRE);
		myHandler.sendEmptyMessage(REPORT);
	}

	private void running(Handler handler, int what) {
		// A message that was already queued when stop ran returns here without rescheduling, which
		// ends its chain.
		if (!running) {
			return;
		}
		try {
			// Every request needs the Register's did and sec.
			if (MainModuleInstance.getInstance().isRegisterFlag()) {
				if (what == ACQUIRE) {
					GetConfigInstance.getInstance().start();
					// The config is fetched before ads are requested within the same pass.
					new RequestAdv().requestInit();
				} else {
					new ReportInfo().reportData();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "quartz pass Exception:", e);
		}
		// The interval is re-read from the database on every pass, so a new config takes effect
		// from the next scheduling.
		int interval = DEFAULT_INTERVAL;
		SdkConfig sc = DBModuleInstance.getInstance().getAllSdkConfig();
		if (sc != null) {
			interval = what == ACQUIRE ? sc.getAcquireinterval() : sc.getReportinterval();
		}
		// The pass is rescheduled even when it threw or was skipped because the device is
		// unregistered; only stop ends the loop.
		handler.sendEmptyMessageDelayed(what, (interval > 0 ? interval : DEFAULT_INTERVAL) * 1000L);
	}

	public void stop() {
		running = false;
		if (handleThread != null) {
			// Quitting the looper discards the pending delayed messages.
			handleThread.quit();
			handleThread = null;
		}
	}
}
