/*
 * Queues statistics records for insertion and id arrays for deletion, and writes both to the
 * database in batches on a background thread. start() creates the thread and posts the first pass;
 * each pass of running() then reposts itself every 15 seconds until stop() clears the flag. The
 * add methods and running() share the two blocking deques, so callers on any thread can enqueue
 * while a pass drains them.
 */
package com.brivovio.mainmodule.android.databaseModule;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.brivovio.android.entity.StatData;
import com.brivovio.mainmodule.android.MainModuleInstance;
import com.brivovio.szj.android.Log;

import java.util.concurrent.LinkedBlockingDeque;

public class StatDataHandlerInstance {
	private static String TAG = "DataHandler";
	private static final int ACTION = 1;
	private Context context = MainModuleInstance.getInstance().getContext();
	private long mInterval = 15000;
	private boolean running = true;
	HandlerThread handleThread = null;
	Looper looper = null;
	MyHandler myHandler;
	Message msg;
	private LinkedBlockingDeque<StatData> insertList = new LinkedBlockingDeque<StatData>(); 
	private LinkedBlockingDeque<String[]> deleteList = new LinkedBlockingDeque<String[]>();
	
	/**
	 * Queue cap: once a queue holds this many entries, the add methods drop new items without any
	 * signal.
	 */
	private static int MAX_NUM = 5000;
	
	private StatDataHandlerInstance(){
		
	}
	public static StatDataHandlerInstance statDataInstance = new StatDataHandlerInstance();
	
	public static StatDataHandlerInstance getInstance(){
		return statDataInstance;
	}
	
	/**
	 * Runs on the handler thread. It drains inserts first, then deletes, reusing one adapter, so a
	 * record and its delete queued in the same window are saved and then removed.
	 */
	public void running(){
		DBAdapter dbHelper = null;
		try{
			Log.d(TAG,"statDataHandler RUNNING======");
			if(insertList.size() > 0){
				dbHelper = new DBAdapter(context);	
				// The size is read once, so items added during the loop wait for the next pass:
				// with 3 queued and 2 more added mid-loop, 3 are saved now and 2 after 15 s.
				int count = insertList.size();
				for(int i=0;i<count;i++){
					StatData sd = insertList.removeFirst();
					dbHelper.saveStat(sd);
				}				
			}
			
			if(deleteList.size()> 0){
				if(dbHelper == null)
					dbHelper = new DBAdapter(context);
				int count = deleteList.size();
				for(int i=0;i<count;i++){
					String[] id = deleteList.removeFirst();
					dbHelper.deleteData("statData", "id=?", id);
				}					
			}			
			
		}
		catch(Exception e){
			// A failure drops the item already removed, leaves the rest queued, and does not stop
			// rescheduling, because that happens after this block.
			Log.e(TAG,"statDataHandler Running Exception:",e);
		}
		finally{
			if(dbHelper != null)
				dbHelper.close();
		}
		if(running){
			Message tm = Message.obtain();
			tm.what = ACTION;
			myHandler.sendMessageDelayed(tm, mInterval);
			
		}
		else{	
			// Reached on the first pass after stop(), up to 15 s later, so queued items get one
			// last write before the looper quits.
			myHandler.removeMessages(ACTION);
			exitLooper();
		}
	}
	
	public void addToInsert(StatData sd){
		if(insertList.size() < MAX_NUM){
			insertList.addLast(sd);
			Log.d(TAG,"insert statData size===="+insertList.size());
		}
	}
	
	public void addToDelete(String[] id){
		if(deleteList.size() < MAX_NUM){
			deleteList.addLast(id);
			Log.d(TAG,"add statData to Delete size===="+deleteList.size());
		}
	}
	
	class MyHandler extends Handler {
        public MyHandler() {
        }

        public MyHandler(Looper looper) {
        	super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
            	switch (msg.what) {
            	case ACTION:
            		running();
            		break;
            	default:
            		break;
            	}
            } catch (Exception e) {
            	Log.e(TAG,"statDataHandler Message Exception:",e);
            }
        }
    }
	
	public void start(){
		// A start after stop() runs again.
		running = true;
		// getLooper() blocks until the new thread's looper is prepared, so myHandler is bound to
		// that thread before the first message is sent.
		handleThread = new HandlerThread("handler_thread");  
        handleThread.start();
		looper = handleThread.getLooper();
		myHandler = new MyHandler(looper);
		msg = myHandler.obtainMessage(ACTION);
		msg.sendToTarget();
	}
	
	public void exitLooper(){
		if(looper != null){
			looper.quit();
			looper = null;
		}
	}
	
	/**
	 * Only sets the flag; the thread ends at the end of the next pass.
	 */
	public void stop(){
		running = false;
	}
}
