/*
 * Buffers AppInfo inserts, id deletes and updates in three capped LinkedBlockingDeque queues and
 * writes them to the appinfo table on a background HandlerThread. start creates the thread and
 * posts the first ACTION message. Each pass through running drains all three queues with one
 * DBAdapter and then schedules the next pass 15 s later. stop only clears the running flag; the
 * pass after that removes pending messages and quits the looper.
 */
package com.brivovio.mainmodule.android.databaseModule;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.brivovio.android.entity.AppInfo;
import com.brivovio.mainmodule.android.MainModuleInstance;
import com.brivovio.szj.android.Log;

import java.util.concurrent.LinkedBlockingDeque;

public class AppInfoHandlerInstance {
	private static String TAG = "DataHandler";
	HandlerThread handleThread;
	MyHandler myHandler;
	Looper looper;
	private static final int ACTION = 1;
	Message msg;
	private static int MAX_NUM = 5000;
	public static AppInfoHandlerInstance appInfoInstance = new AppInfoHandlerInstance();
	/**
	 * Captured once, when the singleton is built at class load; a context set on
	 * MainModuleInstance afterwards is not picked up.
	 */
	private Context context = MainModuleInstance.getInstance().getContext();
	private long mInterval = 15000;
	private boolean running = true;
	private LinkedBlockingDeque<AppInfo> insertList = new LinkedBlockingDeque<AppInfo>();
	private LinkedBlockingDeque<String[]> deleteList = new LinkedBlockingDeque<String[]>();
	private LinkedBlockingDeque<AppInfo> updateList = new LinkedBlockingDeque<AppInfo>();

	private AppInfoHandlerInstance() {

	}

	public static AppInfoHandlerInstance getInstance() {

		return appInfoInstance;
	}

	/**
	 * 操作数据
	 */
	public void running() {
		DBAdapter dbHelper = null;
		try {
			Log.d(TAG, "AppInfoHandler RUNNING======");
			AppInfo appInfo = null;
			// 如果有插入数据
			if (insertList.size() > 0) {
				dbHelper = new DBAdapter(context);
				// The size is read once, so items added during the loop wait for the next pass;
				// only this thread removes, so removeFirst always finds an element.
				int count = insertList.size();
				for (int i = 0; i < count; i++) {
					appInfo = insertList.removeFirst();
					dbHelper.saveAppInfo(appInfo);
				}
			}
			// 如果有删除数据
			if (deleteList.size() > 0) {
				// One adapter is opened lazily and shared by all three sections; a pass with empty
				// queues opens none.
				if (dbHelper == null) {
					dbHelper = new DBAdapter(context);
				}
				int count = deleteList.size();
				for (int i = 0; i < count; i++) {
					String[] id = deleteList.removeFirst();
					dbHelper.deleteData("appinfo",
							"id=?", id);
				}
			}
			// 如果有更新数据
			if (updateList.size() > 0) {
				if (dbHelper == null) {
					dbHelper = new DBAdapter(context);
				}
				int count = updateList.size();
				for (int i = 0; i < count; i++) {
					appInfo = updateList.removeFirst();
					dbHelper.updateTable("appinfo",
							appInfo.getValues(), appInfo.getWheres(),
							appInfo.getWhereValues());
				}
			}
		} catch (Exception e) {
			// An exception ends the pass early: items already removed are not retried, while the
			// rest stay queued.
			Log.e(TAG, "statDataHandler Running Exception:", e);
		} finally {
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		// Scheduling sits outside the try, so a failed pass still schedules the next one 15 s
		// (mInterval) later.
		if (running) {
			Message tm = Message.obtain();
			tm.what = ACTION;
			myHandler.sendMessageDelayed(tm, mInterval);
		} else {
			myHandler.removeMessages(ACTION);
			exitLooper();
		}
	}

	/**
	 * 向插入队列中添加数据
	 * 
	 * @param ai
	 */
	public void addToInsert(AppInfo ai) {
		// Once 5000 items are queued, further adds are dropped without notice; the delete and
		// update queues have the same cap.
		if (insertList.size() < MAX_NUM) {
			insertList.addLast(ai);
			Log.d(TAG, "app info insert size====" + insertList.size());
		}
	}

	/**
	 * 向删除队列中添加数据
	 * 
	 * @param id
	 */
	public void addToDelete(String[] id) {
		if (deleteList.size() < MAX_NUM) {
			deleteList.addLast(id);
			Log.d(TAG, "app info delete size====" + deleteList.size());
		}
	}

	/**
	 * 向更新队列中添加数据
	 * 
	 * @param ai
	 */
	public void addToUpdate(AppInfo ai) {
		if (updateList.size() < MAX_NUM) {
			updateList.addLast(ai);
			Log.d(TAG, "appinfo to update size===" + updateList.size());
		}
	}

	/**
	 * 启动处理线程，并向消息队列里发送第一个消息
	 */
	public void start() {
		// The first ACTION message runs a pass immediately; every pass then schedules the next
		// one.
		// A start after stop() runs again.
		running = true;
		handleThread = new HandlerThread("handler_thread");
		handleThread.start();
		// getLooper waits until the new thread has prepared its looper, so the handler can be
		// bound right away.
		looper = handleThread.getLooper();
		myHandler = new MyHandler(looper);
		msg = myHandler.obtainMessage(ACTION);
		msg.sendToTarget();
	}

	public void exitLooper() {
		// Setting looper to null turns a second call into a no-op.
		if (looper != null) {
			looper.quit();
			looper = null;
		}
	}

	public void stop() {
		// Takes effect only when the current or next pass ends, up to 15 s later.
		running = false;
	}

	/**
	 * 消息处理者主要target
	 *
	 */
	class MyHandler extends Handler {
		public MyHandler() {
		}

		public MyHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case ACTION: {
					running();
					break;
				}
				default:
					break;
				}
			} catch (Exception e) {
				Log.e(TAG, "statDataHandler Message Exception:", e);
			}
		}
	}

}
