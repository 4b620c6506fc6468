/*
 * Queues ad tasks, ad resources and task ids to delete, and writes them to the database in timed
 * passes on a background thread. start() builds the thread and posts the first pass; running()
 * then reposts itself every 15 seconds while the running flag holds. The add methods and running()
 * share three blocking deques, so producers on any thread can enqueue while a pass drains them. A
 * pass that stored any resources ends by calling WatcherAdv.loadAdvType().
 */
package com.brivovio.mainmodule.android.databaseModule;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.brivovio.android.entity.ResourceAdv;
import com.brivovio.android.entity.TaskAdv;
import com.brivovio.mainmodule.android.MainModuleInstance;
import com.brivovio.mainmodule.android.advModule.WatcherAdv;
import com.brivovio.szj.android.Log;

import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

public class TaskAdvHandlerInstance {
	private static String TAG = "DataHandler";
	private static final int ACTION = 1;
	private Context context = MainModuleInstance.getInstance().getContext();
	private long mInterval = 15000;
	private boolean running = true;
	HandlerThread handleThread = null;
	Looper looper = null;
	MyHandler myHandler;
	Message msg;
	private LinkedBlockingDeque<TaskAdv> insertList = new LinkedBlockingDeque<TaskAdv>(); 
	private LinkedBlockingDeque<String[]> deleteList = new LinkedBlockingDeque<String[]>();
	private LinkedBlockingDeque<ResourceAdv> insertResourceList = new LinkedBlockingDeque<ResourceAdv>();
	
	/**
	 * The single-item adds stop at this size, but the list adds check only before adding, so 4999
	 * queued plus a 10-item list gives 5009.
	 */
	private static int MAX_NUM = 5000;
	
	private TaskAdvHandlerInstance(){
		
	}
	public static TaskAdvHandlerInstance taskAdvHandlerInstance = new TaskAdvHandlerInstance();
	
	public static TaskAdvHandlerInstance getInstance(){
		return taskAdvHandlerInstance;
	}
	
	/**
	 * Order within a pass is tasks, then deletes, then resources, all through one adapter that the
	 * finally block closes.
	 */
	public void running(){
		DBAdapter dbHelper = null;
	    try {
			Log.d(TAG,"taskAdvHandler Running=====");
			if(insertList.size() > 0){
				dbHelper = new DBAdapter(context);	
				// Count is taken once, so tasks added during this loop are saved on the next pass.
				int count = insertList.size();
				for(int i=0;i<count;i++){
					TaskAdv ta = insertList.removeFirst();
					dbHelper.saveTaskAdv(ta);
				}					
			}
			if(deleteList.size()> 0){
				if(dbHelper == null)
					dbHelper = new DBAdapter(context);
				int count = deleteList.size();
				for(int i=0;i<count;i++){
					String[] whereValue = deleteList.removeFirst();
					// The same value array deletes the task row by id and its resource rows by
					// tid, so a task and its resources are removed together.
					dbHelper.deleteData("taskadv", "id=?", whereValue);
					dbHelper.deleteData("resourceadv", "tid=?", whereValue);
				}					
			}
			boolean loadAdvFlag = false;
			if(insertResourceList.size()>0){
				if(dbHelper == null)
					dbHelper = new DBAdapter(context);
				int count = insertResourceList.size();
				// Set before the loop, so loadAdvType() is skipped if saving a resource throws,
				// since the catch is reached first.
				loadAdvFlag = true;
				for(int i=0;i<count;i++){
					ResourceAdv ra = insertResourceList.removeFirst();
					dbHelper.saveTaskResource(ra);
				}				
			}
			if(loadAdvFlag){
				// Runs while the adapter is still open, after every write in this pass.
				WatcherAdv.loadAdvType();
			}
			
		} catch (Exception e) {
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
			// Taken on the first pass after stop(), which still flushes the queues once before the
			// looper quits.
			myHandler.removeMessages(ACTION);
			exitLooper();
		}
	}
	
	public void addToInsert(TaskAdv ta){
		if(insertList.size() < MAX_NUM){
			insertList.addLast(ta);
			Log.d(TAG,"insert task size==="+insertList.size());
		}
	}
	
	public void addToInsertResource(List<ResourceAdv> ra){
		if(insertResourceList.size() < MAX_NUM){
			// addAll enqueues the whole list even when it crosses the cap.
			insertResourceList.addAll(ra);
			Log.d(TAG,"add resource size====="+insertResourceList.size());
		}
	}

	public void addTaskListToInsert(List<TaskAdv> list){
		if(insertList.size() < MAX_NUM){
			insertList.addAll(list);
			Log.d(TAG,"insert task size==="+insertList.size());
		}		
	}
	
	public void addToDelete(String[] whereValue){
		if(deleteList.size() < MAX_NUM){
			deleteList.addLast(whereValue);
			Log.d(TAG,"delete task size======"+deleteList.size());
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
		handleThread = new HandlerThread("handler_thread");  
        handleThread.start();
		looper = handleThread.getLooper();
		// getLooper() waits until the new thread has prepared its looper, so the handler is bound
		// to that thread.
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
	 * Only clears the flag; the thread exits after the next pass, up to 15 s later.
	 */
	public void stop(){
		running = false;
	}
}
