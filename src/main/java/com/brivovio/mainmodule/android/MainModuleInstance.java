/*
 * Holds the SDK's shared state in one singleton that is created when the class loads. The state
 * covers ad task lists, concurrent maps for task counts, statistics, installed packages and
 * modules, registration data, the Android context and activity, a database handle and
 * configuration values. Every field is read and written through plain getters and setters that do
 * no checking. SZJModuleImpl fills the context, activity, secret, module map and debug values from
 * its init map, clears the destroy flag in start and sets it in destory. It also creates sizeNoMap
 * lazily in requestAd.
 */
package com.brivovio.mainmodule.android;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.brivovio.android.entity.Register;
import com.brivovio.android.entity.TaskAdv;
import com.brivovio.mainmodule.android.advModule.AdvScheduleHandler;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class MainModuleInstance {
	
	public static final int AD_SIZE_240_38=1101;
	public static final int AD_SIZE_240_320=1201;
	public static final int AD_SIZE_320_240=1202;
	public static final int AD_SIZE_480_800=1301;
	public static final int AD_SIZE_800_480=1302;
	
	public static final int AD_SIZE_320_50=2101;
	public static final int AD_SIZE_480_320=2102;
	public static final int AD_SIZE_320_480=2103;
	public static final int AD_SIZE_1024_768=2302;
	public static final int AD_SIZE_768_1024=2303;
	
	public static final int AD_SIZE_468_60=8102;
	/**
	 * Built eagerly and the constructor is private, so getInstance never returns null and every
	 * caller in the process shares this one object.
	 */
	private static MainModuleInstance instance = new MainModuleInstance();
	private MainModuleInstance(){}
	public static MainModuleInstance getInstance(){
		return instance;
	}
	private String appsec;
	private int version;
	private List<TaskAdv> taskAdvList;
	private List<TaskAdv> taskAdvTimer;
	/**
	 * Raw, untyped map that stays null until setTaskCountMap is called; callers must not assume it
	 * exists.
	 */
	private ConcurrentHashMap taskCountMap;	//任务计数
	private ConcurrentHashMap taskStatMap;	//任务统计
	private AdvScheduleHandler advHandler;
	/**
	 * Of the collections, only this map is created up front, with an initial capacity of 100. A
	 * setter can still replace it, and code already holding the old map would then keep writing to
	 * the old one.
	 */
	private ConcurrentHashMap currPkg = new ConcurrentHashMap(100);//当前设备已安装列表
	private List<TaskAdv> selfAdvList;
	private List<TaskAdv> thirdAdvList;//三方广告
	private ConcurrentHashMap moduleMap;
	private boolean registerFlag;
	private Register register;
	private Context context;
	private String watcherType;//广告展示观察者类型
	private int sdkconfigswitchadrate;//sdkconfig广告开关概率
	/**
	 * A plain HashMap, not a concurrent one, and null until requestAd first builds it. requestAd
	 * stores each sizeno as both key and value, so it acts as a set of sizenos that have already
	 * been requested once.
	 */
	private HashMap sizeNoMap;			//已请求过的sizeno
	
	/*
	 * 试注册次数
	 */
	private int tryRegisterNum = 10;
								
	
	public boolean isDebug() {
		return debug;
	}
	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	
	/*
	 * debug开关
	 */
	private boolean debug = false;
	/**
	 * Null until setDb is called; getDb hands back whatever was last set, with no open-or-closed
	 * check.
	 */
	private SQLiteDatabase db = null;
	/**
	 * False after start and true after destory has saved its exit data, so other code can read it
	 * to see whether the SDK is shutting down.
	 */
	private boolean destoryFlag = false;
	private Activity activity;
	public boolean isDestoryFlag() {
		return destoryFlag;
	}

	public void setDestoryFlag(boolean destoryFlag) {
		this.destoryFlag = destoryFlag;
	}
	public List<TaskAdv> getThirdAdvList() {
		return thirdAdvList;
	}
	public void setThirdAdvList(List<TaskAdv> thirdAdvList) {
		this.thirdAdvList = thirdAdvList;
	}
	public SQLiteDatabase getDb() {
		return db;
	}

	public void setDb(SQLiteDatabase db) {
		this.db = db;
	}

	

	public HashMap getSizeNoMap() {
		return sizeNoMap;
	}

	public void setSizeNoMap(HashMap sizeNoMap) {
		this.sizeNoMap = sizeNoMap;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public int getTryRegisterNum() {
		return tryRegisterNum;
	}

	public void setTryRegisterNum(int tryRegisterNum) {
		this.tryRegisterNum = tryRegisterNum;
	}

	public String getAppsec() {
		return appsec;
	}

	public void setAppsec(String appsec) {
		this.appsec = appsec;
	}

	public ConcurrentHashMap getCurrPkg() {
		return currPkg;
	}

	public void setCurrPkg(ConcurrentHashMap currPkg) {
		this.currPkg = currPkg;
	}

	public List<TaskAdv> getSelfAdvList() {
		return selfAdvList;
	}

	public void setSelfAdvList(List<TaskAdv> selfAdvList) {
		this.selfAdvList = selfAdvList;
	}

	public ConcurrentHashMap getTaskCountMap() {
		return taskCountMap;
	}

	public void setTaskCountMap(ConcurrentHashMap taskCountMap) {
		this.taskCountMap = taskCountMap;
	}

	public AdvScheduleHandler getAdvHandler() {
		return advHandler;
	}

	public void setAdvHandler(AdvScheduleHandler advHandler) {
		this.advHandler = advHandler;
	}

	public List<TaskAdv> getTaskAdvTimer() {
		return taskAdvTimer;
	}

	public void setTaskAdvTimer(List<TaskAdv> taskAdvTimer) {
		this.taskAdvTimer = taskAdvTimer;
	}

	public ConcurrentHashMap getTaskStatMap() {
		return taskStatMap;
	}

	public void setTaskStatMap(ConcurrentHashMap taskStatMap) {
		this.taskStatMap = taskStatMap;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public List<TaskAdv> getTaskAdvList() {
		return taskAdvList;
	}

	public void setTaskAdvList(List<TaskAdv> taskAdvList) {
		this.taskAdvList = taskAdvList;
	}

	public Register getRegister() {
		return register;
	}

	public void setRegister(Register register) {
		this.register = register;
	}

	public boolean isRegisterFlag() {
		return registerFlag;
	}

	public void setRegisterFlag(boolean registerFlag) {
		this.registerFlag = registerFlag;
	}

	public ConcurrentHashMap getModuleMap() {
		return moduleMap;
	}

	public void setModuleMap(ConcurrentHashMap moduleMap) {
		this.moduleMap = moduleMap;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
	public String getWatcherType() {
		return watcherType;
	}
	public void setWatcherType(String watcherType) {
		this.watcherType = watcherType;
	}
	public int getsdkconfigswitchadrate() {
		return sdkconfigswitchadrate;
	}
	public void setsdkconfigswitchadrate(int sdkconfigswitchadrate) {
		this.sdkconfigswitchadrate = sdkconfigswitchadrate;
	}
}
