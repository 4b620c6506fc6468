/*
 * Gives the rest of the module one entry point to its SQLite tables through DBAdapter. Reads and
 * some writes open a new DBAdapter, make one call and close it before returning. Writes for stat
 * data, tasks and app info are handed to three handler singletons instead; the appinfo handler
 * queues them, and they reach the database on its next background pass. Most methods first check
 * MainModuleInstance's destroy flag and, when it is set, do nothing and return an empty list, 0 or
 * null. checkDatabase creates any missing table, and isDevicesRegister copies the stored
 * registration into MainModuleInstance.
 */
package com.brivovio.mainmodule.android.databaseModule;

import android.content.ContentValues;
import android.content.Context;

import com.brivovio.android.entity.AppInfo;
import com.brivovio.android.entity.Register;
import com.brivovio.android.entity.ResourceAdv;
import com.brivovio.android.entity.SdkConfig;
import com.brivovio.android.entity.SizeNO;
import com.brivovio.android.entity.StatData;
import com.brivovio.android.entity.TaskAdv;
import com.brivovio.android.entity.XmlPath;
import com.brivovio.mainmodule.android.MainModuleInstance;
import com.brivovio.szj.android.Log;

import java.util.ArrayList;
import java.util.List;

public class DBModuleInstance {
	private final static String TAG = "DBModuleInstance";
	private static DBModuleInstance instance = new DBModuleInstance();
	/**
	 * Captured once when the singleton is built, like the three handler references below.
	 */
	private Context context = MainModuleInstance.getInstance().getContext();
	/**
	 * These handlers receive the queued writes; calls here only hand data over, so for app info
	 * the rows appear up to one pass interval later.
	 */
	private StatDataHandlerInstance statDataHandlerInstance = StatDataHandlerInstance
			.getInstance();
	private TaskAdvHandlerInstance taskAdvHandlerInstance = TaskAdvHandlerInstance
			.getInstance();
	private AppInfoHandlerInstance appInfoHandlerInstance = AppInfoHandlerInstance
			.getInstance();

	public static DBModuleInstance getInstance() {
		return instance;
	}

	/**
	 * 检查数据库的表是否存在，不存在则创建
	 */
	public boolean checkDatabase() {
		// Returns false if the register table had to be created (the register flag is also
		// cleared) or if any step threw. Otherwise returns true. Each table gets its own adapter,
		// which is closed after its check.
		boolean flag = true;
		try {
			MainModuleInstance instance = MainModuleInstance.getInstance();
			DBAdapter dbHelper = new DBAdapter(context);
			if (!dbHelper.existTable("register")) {
				flag = false;
				// A freshly created register table means no stored registration, so the device is
				// marked unregistered before the table is made.
				instance.setRegisterFlag(flag);
				dbHelper.createTable("register");
			}
			dbHelper.close();
			// The remaining tables are checked the same way, each with its own adapter; none of
			// them change the result unless an exception is thrown.
			DBAdapter statDataDb = new DBAdapter(context);
			if (!statDataDb.existTable("statdata")) {
				statDataDb.createTable("statdata");
			}
			statDataDb.close();
			DBAdapter taskAdvDb = new DBAdapter(context);
			if (!taskAdvDb.existTable("taskadv")) {
				taskAdvDb.createTable("taskadv");
			}
			taskAdvDb.close();
			DBAdapter xmlPathDb = new DBAdapter(context);
			if (!xmlPathDb.existTable("xmlpath")) {
				xmlPathDb.createTable("xmlpath");
			}
			xmlPathDb.close();
			DBAdapter resourceAdvDb = new DBAdapter(context);
			if (!resourceAdvDb.existTable("resourceadv")) {
				resourceAdvDb.createTable("resourceadv");
			}
			resourceAdvDb.close();
			DBAdapter sdkConfigDb = new DBAdapter(context);
			if (!sdkConfigDb.existTable("sdkconfig")) {
				sdkConfigDb.createTable("sdkconfig");
			}
			sdkConfigDb.close();
			DBAdapter appInfoDb = new DBAdapter(context);
			if (!appInfoDb.existTable("appinfo")) {
				appInfoDb.createTable("appinfo");
			}
			appInfoDb.close();
			DBAdapter sizeNoDb = new DBAdapter(context);
			if (!sizeNoDb.existTable("sizeno")) {
				sizeNoDb.createTable("sizeno");
			}
			sizeNoDb.close();
		} catch (Exception e) {
			Log.e(TAG, "checkData", e);
			flag = false;
		}
		return flag;
	}

	/**
	 * 查询设备有没有注册
	 */
	public void isDevicesRegister() {
		// Unlike most methods here, this one runs even when the destroy flag is set.
		MainModuleInstance instance = MainModuleInstance.getInstance();
		DBAdapter dbHelper = new DBAdapter(context);
		Register register = dbHelper.loadRegister();
		// A stored register counts only with id above 0; null or id 0 clears the flag and leaves
		// MainModuleInstance's previous register object as it was.
		if (register != null && register.getId() > 0) {
			instance.setRegister(register);
			instance.setRegisterFlag(true);
		} else {
			instance.setRegisterFlag(false);
		}
		dbHelper.close();
	}

	/**
	 * 保存注册后的设备ID
	 * 
	 * @param r
	 */
	public boolean saveRegister(Register r) {
		DBAdapter dbHelper = new DBAdapter(context);
		// Returns the adapter's result directly and skips the destroy-flag check.
		boolean flag = dbHelper.saveRegister(r);
		dbHelper.close();
		return flag;
	}

	/**
	 * 删除数据库中的注册信息
	 */
	public void deleteRegister() {
		MainModuleInstance instance = MainModuleInstance.getInstance();
		if (!instance.isDestoryFlag()) {
			DBAdapter dbHelper = new DBAdapter(context);
			// Skipped entirely after destroy; deleteData receives no where clause and no values.
			dbHelper.deleteData("register", null, null);
			dbHelper.close();
		}
	}

	/**
	 * 加载TaskAdv信息
	 * 
	 * @return List<TaskAdv>
	 */
	public List<TaskAdv> loadTaskAdv() {
		MainModuleInstance instance = MainModuleInstance.getInstance();
		// The empty list is returned when destroyed; otherwise it is replaced by whatever the
		// adapter loads.
		List<TaskAdv> list = new ArrayList<TaskAdv>();
		if (!instance.isDestoryFlag()) {
			DBAdapter dbHelper = new DBAdapter(context);
			list = dbHelper.loadTaskAdv();
			dbHelper.close();
		}
		return list;
	}

	/**
	 * 加载ResourceAdv信息
	 * 
	 * @return List<ResourceAdv>
	 */
	public List<ResourceAdv> loadAllTaskRes() {
		List<ResourceAdv> list = new ArrayList<ResourceAdv>();
		MainModuleInstance instance = MainModuleInstance.getInstance();
		if (!instance.isDestoryFlag()) {
			DBAdapter db = new DBAdapter(context);
			list = db.loadResourceAdv(null, null);
			db.close();
		}
		return list;
	}

	/**
	 * 通过限制条件查询ResourceAdv表
	 * 
	 * @return List<ResourceAdv>
	 */
	public List<ResourceAdv> loadResouceByLimit(String selection,
			String[] selectionValues) {
		List<ResourceAdv> list = new ArrayList<ResourceAdv>();
		MainModuleInstance instance = MainModuleInstance.getInstance();
		if (!instance.isDestoryFlag()) {
			DBAdapter db = new DBAdapter(context);
			list = db.loadResourceAdv(selection, selectionValues);
			db.close();
		}
		return list;
	}

	/**
	 * 加载TaskAdv的任务个数
	 * 
	 * @return int
	 */
	public int getTaskNum() {
		int size = 0;
		MainModuleInstance instance = MainModuleInstance.getInstance();
		if (!instance.isDestoryFlag()) {
			try {
				DBAdapter dbHelper = new DBAdapter(context);
				List<TaskAdv> list = dbHelper.loadTaskAdv();
				// Loads every task only to count them; any exception leaves size at 0.
				size = list.size();
				dbHelper.close();
			} catch (Exception e) {
				Log.e(TAG, "EXCEPTION:", e);
			}
		}
		return size;
	}

	/**
	 * 保存xml文件的路径
	 * 
	 * @param path
	 */
	public void saveXmlPath(String path) {
		MainModuleInstance instance = MainModuleInstance.getInstance();
		if (!instance.isDestoryFlag()) {
			DBAdapter dbHelper = new DBAdapter(context);
			dbHelper.saveXmlPath(path);
			dbHelper.close();
		}
	}

	/**
	 * 加载StatData表的所有数据
	 * 
	 * @return List<StatData>
	 */
	public List<StatData> loadStatData() {
		List<StatData> list = new ArrayList<StatData>();
		MainModuleInstance instance = MainModuleInstance.getInstance();
		if (!instance.isDestoryFlag()) {
			DBAdapter dbHelper = new DBAdapter(context);
			list = dbHelper.loadStat(null, null);
			dbHelper.close();
		}
		return list;
	}

	/**
	 * 删除多个StatData
	 * 
	 * @param list
	 */
	public void deleteStat(List<StatData> list) {
		MainModuleInstance instance = MainModuleInstance.getInstance();
		if (!instance.isDestoryFlag()) {
			for (StatData s : list) {
				// Each id becomes a one-element string array, e.g. id 42 gives {"42"}, matching a
				// single placeholder in the handler's delete.
				String[] wv = { Integer.toString(s.getId()) };
				statDataHandlerInstance.addToDelete(wv);
			}
		}
	}

	/**
	 * 删除多个AppInfo数据
	 * 
	 * @param list
	 */
	public void deleteAppInfo(List<AppInfo> list) {
		MainModuleInstance instance = MainModuleInstance.getInstance();
		if (!instance.isDestoryFlag()) {
			for (AppInfo ai : list) {
				// The appinfo handler applies each array as "id=?" against the appinfo table on
				// its next pass.
				String[] wv = { Integer.toString(ai.getId()) };
				appInfoHandlerInstance.addToDelete(wv);
			}
		}
	}

	/**
	 * 加载XmlPath数据
	 * 
	 * @return List<XmlPath>
	 */
	public List<XmlPath> loadXmlPath() {
		List<XmlPath> list = new ArrayList<XmlPath>();
		MainModuleInstance instance = MainModuleInstance.getInstance();
		if (!instance.isDestoryFlag()) {
			DBAdapter dbHelper = new DBAdapter(context);
			list = dbHelper.loadXmlPath();
			dbHelper.close();
		}
		return list;
	}

	/**
	 * 删除XmlPath数据
	 */
	public void deleteXmlPath(String where, String[] whereValue) {
		MainModuleInstance instance = MainModuleInstance.getInstance();
		if (!instance.isDestoryFlag()) {
			DBAdapter dbHelper = new DBAdapter(context);
			// Unlike stat and app info deletes, xmlpath deletes run at once on this thread.
			dbHelper.deleteData("xmlpath", where,
					whereValue);
			dbHelper.close();
		}
	}

	/**
	 * 保存一个新的任务
	 * 
	 * @param ta
	 */
	public void saveAdvTask(TaskAdv ta) {
		MainModuleInstance instance = MainModuleInstance.getInstance();
		if (!instance.isDestoryFlag()) {
			// Forwarded to TaskAdvHandlerInstance rather than written here.
			taskAdvHandlerInstance.addToInsert(ta);
		}
	}

	/**
	 * 保存多个任务
	 * 
	 * @param ta
	 */
	public void saveAdvTask(List<TaskAdv> ta) {
		MainModuleInstance instance = MainModuleInstance.getInstance();
		if (!instance.isDestoryFlag()) {
			taskAdvHandlerInstance.addTaskListToInsert(ta);
		}
	}

	/**
	 * 保存资源到数据库
	 * 
	 * @param list
	 */
	public void saveTaskResource(List<ResourceAdv> list) {
		MainModuleInstance instance = MainModuleInstance.getInstance();
		if (!instance.isDestoryFlag()) {
			// The resource list goes to the same task handler as the tasks.
			taskAdvHandlerInstance.addToInsertResource(list);
		}
	}

	/**
	 * 删除一个任务
	 */
	public void deleteTask(String[] whereValue) {
		MainModuleInstance instance = MainModuleInstance.getInstance();
		if (!instance.isDestoryFlag()) {
			taskAdvHandlerInstance.addToDelete(whereValue);
		}
	}

	/**
	 * 保存StatData数据
	 * 
	 * @param sd
	 */
	public void saveStat(StatData sd) {
		MainModuleInstance instance = MainModuleInstance.getInstance();
		if (!instance.isDestoryFlag()) {
			statDataHandlerInstance.addToInsert(sd);
		}
	}

	/**
	 * 插入新的SdkConfig数据到数据库
	 * 
	 * @param sc
	 */
	public void saveSdkConfig(SdkConfig sc) {
		MainModuleInstance instance = MainModuleInstance.getInstance();
		if (!instance.isDestoryFlag()) {
			DBAdapter db = new DBAdapter(context);
			db.saveSdkConfig(sc);
			db.close();
		}

	}

	/**
	 * 保存SdkConfig信息
	 * 
	 * @param sc
	 */
	public void saveSdkConfig(List<SdkConfig> sc) {
		MainModuleInstance instance = MainModuleInstance.getInstance();
		if (!instance.isDestoryFlag()) {
			DBAdapter dbHelper = new DBAdapter(context);
			// One adapter is opened for the whole list and closed after the last item.
			for (int i = 0; i < sc.size(); i++) {
				dbHelper.saveSdkConfig(sc.get(i));
			}
			dbHelper.close();
		}
	}

	public void saveSizeNO(SizeNO sizeNO) {
		MainModuleInstance instance = MainModuleInstance.getInstance();
		if (!instance.isDestoryFlag()) {
			DBAdapter dbAdapter = new DBAdapter(context);
			dbAdapter.saveSizeNOConfig(sizeNO);
			dbAdapter.close();
		}
	}

	/**
	 * 保存尺寸号
	 * 
	 * @param sn
	 */
	public void saveSizeNo(List<SizeNO> sn) {
		MainModuleInstance instance = MainModuleInstance.getInstance();
		if (!instance.isDestoryFlag()) {
			DBAdapter dbHelper = new DBAdapter(context);
			// deleteData on sizeno, with no where clause or values, runs before the saves and uses
			// the same adapter.
			dbHelper.deleteData("sizeno", null, null);
			for (int i = 0; i < sn.size(); i++) {
				dbHelper.saveSizeNOConfig(sn.get(i));
			}
			dbHelper.close();
		}
	}

	/**
	 * 获取全部的尺寸号
	 * 
	 * @return
	 */
	public List<SizeNO> getAllSizeNO() {
		List<SizeNO> list = new ArrayList<SizeNO>();
		MainModuleInstance instance = MainModuleInstance.getInstance();
		if (!instance.isDestoryFlag()) {
			DBAdapter db = new DBAdapter(context);
			// The table is checked first, so a missing sizeno table yields an empty list instead
			// of a query.
			if (db.existTable("sizeno")) {
				list = db.loadSizeNO();
			}
			db.close();
		}
		return list;
	}

	/**
	 * 加载SdkConfig
	 * 
	 * @return SdkConfig
	 */
	public SdkConfig getAllSdkConfig() {
		SdkConfig sdkconfig = null;
		MainModuleInstance instance = MainModuleInstance.getInstance();
		if (!instance.isDestoryFlag()) {
			DBAdapter adapter = new DBAdapter(context);
			// Returns null when destroyed, when the table is missing, or when loadSdkConfig finds
			// nothing.
			if (adapter.existTable("sdkconfig")) {
				sdkconfig = adapter.loadSdkConfig();
			}

			adapter.close();
		}
		return sdkconfig;
	}

	/**
	 * 判断数据库有没有sdkconfig
	 * 
	 * @return
	 */
	public boolean checkSdkconfig() {
		// Also false whenever the destroy flag is set, since getAllSdkConfig then returns null.
		return getAllSdkConfig() != null;
	}

	/**
	 * 拉取新配置前检查有没有数据
	 * 
	 * @return
	 */
	public boolean checkHaveSdkconfig() {
		// Unlike checkSdkconfig, this ignores the destroy flag and does not check that the table
		// exists.
		DBAdapter adapter = new DBAdapter(context);
		SdkConfig sc = adapter.loadSdkConfig();
		adapter.close();
		return sc != null;
	}

	/**
	 * 保存ApplicationInfo
	 * 
	 * @param ai
	 */
	public void saveAppInfo(AppInfo ai) {
		MainModuleInstance instance = MainModuleInstance.getInstance();
		if (!instance.isDestoryFlag()) {
			appInfoHandlerInstance.addToInsert(ai);
		}
	}

	/**
	 * 获取全部的ApplicationInfo
	 * 
	 * @return
	 */
	public List<AppInfo> getAllAppInfo() {
		List<AppInfo> list = new ArrayList<AppInfo>();
		MainModuleInstance instance = MainModuleInstance.getInstance();
		if (!instance.isDestoryFlag()) {
			DBAdapter dbHelper = new DBAdapter(context);
			list = dbHelper.loadAppInfo();
			dbHelper.close();
		}
		return list;
	}

	/**
	 * 通用的更新方法
	 * 
	 * @param tableName
	 * @param cv
	 * @param where
	 * @param whereValue
	 */
	public void updateTable(String tableName, ContentValues cv, String where,
			String[] whereValue) {
		MainModuleInstance instance = MainModuleInstance.getInstance();
		if (!instance.isDestoryFlag()) {
			DBAdapter dbHelper = new DBAdapter(context);
			// Runs synchronously on the caller's thread, unlike updateAppInfo, which goes through
			// the appinfo queue.
			dbHelper.updateTable(tableName, cv, where, whereValue);
			dbHelper.close();
		}
	}

	/**
	 * 更新一个AppInfo
	 * 
	 * @param ai
	 */
	public void updateAppInfo(AppInfo ai) {
		MainModuleInstance instance = MainModuleInstance.getInstance();
		if (!instance.isDestoryFlag()) {
			// Queued, so the row changes only when the appinfo handler's next pass runs.
			appInfoHandlerInstance.addToUpdate(ai);
		}
	}

	/**
	 * 按照sql语句查询数据库
	 * 
	 * @param sql
	 * @return
	 */
	public int countData(String sql) {
		MainModuleInstance instance = MainModuleInstance.getInstance();
		int count = 0;
		if (!instance.isDestoryFlag()) {
			DBAdapter dbHelper = new DBAdapter(context);
			// The sql string goes to DBAdapter unchanged; the count stays 0 when destroyed.
			count = dbHelper.countData(sql);
			dbHelper.close();
		}
		return count;
	}

}
