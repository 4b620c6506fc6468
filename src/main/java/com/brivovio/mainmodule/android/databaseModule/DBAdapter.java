/*
 * Persists the SDK's local data (registration, task ads, their resources, stats, XML paths,
 * config, size numbers, app events) in one SQLite file named SZJService, version 1. Tables are not
 * made in onCreate: createTable builds them one by one by name, and existTable or isTableExist can
 * test whether one is already there. Each load or save method opens the database, runs one
 * statement or query, maps the columns by position, and closes the database in finally. Errors are
 * caught and logged, so callers get a default result instead of an exception: false, an empty
 * list, null or 0.
 */
package com.brivovio.mainmodule.android.databaseModule;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brivovio.android.entity.AppInfo;
import com.brivovio.android.entity.Register;
import com.brivovio.android.entity.ResourceAdv;
import com.brivovio.android.entity.SdkConfig;
import com.brivovio.android.entity.SizeNO;
import com.brivovio.android.entity.StatData;
import com.brivovio.android.entity.TaskAdv;
import com.brivovio.android.entity.XmlPath;
import com.brivovio.mainmodule.android.appinfo.AppInfoInstance;
import com.brivovio.mainmodule.android.utils.ObjectUtils;
import com.brivovio.szj.android.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Opens the SZJService database through SQLiteOpenHelper; all data access goes through the
 * protected methods below, so only subclasses or classes in this package can use it.
 */
public class DBAdapter  extends SQLiteOpenHelper{
	private static final String dbName = "SZJService";
	/**
	 * Log tag shared by every catch block in this class.
	 */
	private static String TAG = "DBAdapter";

	/**
	 * Lets a subclass choose its own file name, cursor factory and version instead of the fixed
	 * SZJService, version 1.
	 */
	protected DBAdapter(Context context, String name,SQLiteDatabase.CursorFactory cursorFactory, int version) {
		super(context, name, cursorFactory, version);
	}
	/**
	 * SDK 数据库
	 */
	protected DBAdapter(Context context) {
		// Fixed file name, default cursor factory, schema version 1; since onUpgrade is empty,
		// raising this number alone changes no table.
		super(context,dbName, null, 1);
	}
	
	/**
	 * 创建表
	 * @param tName
	 */
	protected void createTable(String tName) {
		// Builds the table whose name matches tName exactly (case-sensitive); an unknown name
		// opens and closes the database and creates nothing. Creating a table that already exists
		// throws, and that error is only logged.
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			if (tName.equals("register")) {
				// The columns are declared in the exact order that saveRegister's positional
				// insert supplies values.
				db.execSQL("CREATE TABLE register(id INTEGER PRIMARY KEY autoincrement,"
						+ "android_id VARCHAR,drives_id VARCHAR,distributorid VARCHAR,sec VARCHAR,register_time bigint)");
			} else if (tName.equals("statdata")) {
				// The column order must stay in step with saveStat, whose insert lists values
				// without column names; shwo_time is the name that loadStat also reads.
				db.execSQL("CREATE TABLE statdata(id INTEGER PRIMARY KEY autoincrement,"
						+ "tid VARCHAR,show_type\tINTEGER,"
						+ "shwo_time\tbigint,show_endtime bigint,show_count INTEGER,click_count INTEGER,click_time bigint)");
			} else if (tName.equals("taskadv")) {
				// Column order is the order saveTaskAdv's insert fills: app_id, tid, applimit,
				// pri_value, pstime, petime, stime, etime, viewCount, title, shwo_type, feetype,
				// showtime, uid.
				db.execSQL("CREATE TABLE taskadv(id INTEGER\tPRIMARY KEY autoincrement,app_id VARCHAR,tid VARCHAR,applimit INTEGER,"
						+ "pri_value INTEGER,pstime bigint,petime bigint,"
						+ "stime\tbigint,etime\tbigint,viewCount\tINTEGER,title\tVARCHAR,shwo_type\tINTEGER,feetype\tINTEGER,showtime bigint,"
						+ "uid VARCHAR)");
			} else if (tName.equals("errorlog")) {
				db.execSQL("CREATE TABLE errorlog(id INTEGER PRIMARY KEY autoincrement,method_info TEXT,exception_info TEXT,"
						+ "create_time date_time)");
			} else if (tName.equals("xmlpath")) {
				db.execSQL("CREATE TABLE xmlpath(id INTEGER PRIMARY KEY autoincrement,xml_path VARCHAR)");
			} else if (tName.equals("resourceadv")) {
				// position comes before adtext here, and saveTaskResource's positional insert
				// depends on that order.
				db.execSQL("CREATE TABLE resourceadv(id INTEGER PRIMARY KEY autoincrement,"
						+ "tid VARCHAR,image_path VARCHAR,click_url VARCHAR,res_type INTEGER,width INTEGER,height INTEGER,"
						+ "animation INTEGER,size INTEGER,position INTEGER, adtext VARCHAR)");
			}else if(tName.equals("sdkconfig")){
				// The columns must match saveSdkConfig's value order, with name as the one bound
				// parameter.
				db.execSQL("CREATE TABLE sdkconfig(id INTEGER PRIMARY KEY autoincrement,sdkfeature INTEGER,switchadrate INTEGER,"
						+ "enteradinterval INTEGER,reportinterval INTEGER,acquireinterval INTEGER,op INTEGER,name VARCHAR,"
						+ "fileId INTEGER,insertDate VARCHAR)");
			}else if(tName.equals("appinfo")){
				db.execSQL("CREATE TABLE appinfo (id INTEGER PRIMARY KEY autoincrement,"
						+ "eventtype INTEGER,stime bigint,lasttime bigint,count INTEGER)");
			}else if(tName.equals("sizeno")){
				db.execSQL("CREATE TABLE sizeno(id INTEGER PRIMARY KEY autoincrement,"
						+ "sizeno INTEGER,width INTEGER,height INTEGER)");
			}else if(tName.equals("upgradeinfo")){
				db.execSQL("CREATE TABLE upgradeinfo(id INTEGER PRIMARY KEY autoincrement,"
						+ "size BIGINT,version INTEGER,time BIGINT)");
			}
		} catch (Exception e) {
			Log.e(TAG, "create Table fail:", e);
		} finally {
			// Closing in finally releases the connection even when execSQL throws.
			if (db != null)
				db.close();
		}
	}
	/**
	 * 判断表是否存在
	 * @param tName
	 */
	protected boolean existTable(String tName) {
		boolean isExist =false;
		SQLiteDatabase db = null;
		try {
			db = getReadableDatabase();
			String[] columns = new String[]{"type","tbl_name","name","rootpage","sql" };
			String[] selectionArgs = new String[]{"table",tName};
			Cursor cursor = db.query("sqlite_master", columns, "type=? and tbl_name=?", selectionArgs, null, null, null, null);
			// moveToFirst is true only when at least one row matched, so its value is the result.
			isExist = cursor.moveToFirst();
			cursor.close();
		} catch (Exception e) {
			Log.e(TAG, "DataBase don't exist", e);
		} finally {
			if (db != null)
				db.close();
		}
		return isExist;
	}
	
	/**
	 * 判断表是否存在
	 * @param tName
	 */
	protected boolean isTableExist(String tName) {
		boolean isExist =false;
		SQLiteDatabase db = null;
		try {
			db = getReadableDatabase();
			String sql = "select count(*) from sqlite_master where type='table' and name=?";
			Cursor cursor = db.rawQuery(sql, new String[]{tName});
			// A null cursor leaves isExist false, but the close call below then throws, and that
			// error goes to the catch block.
			if(cursor!=null){
				cursor.moveToFirst();
				int count =cursor.getInt(0);
				if(count>0){
					isExist = true;
				}
			}
			cursor.close();
		} catch (Exception e) {
			Log.e(TAG, "DataBase don't exist", e);
		} finally {
			if (db != null)
				db.close();
		}
		return isExist;
	}
	
	/**
	 * Left empty: tables are created on demand through createTable, not when the file is first
	 * made.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}
	/**
	 * Nothing is migrated when the version number changes.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	/**
	 * 载入register表
	 * @return
	 */
	protected Register loadRegister(){
		String[] projection = new String[]{"id","android_id","drives_id","distributorid","sec","register_time"};
		Register register = new Register();
		SQLiteDatabase db =null;
		try {
			db = getReadableDatabase();
			Cursor cursor = db.query("register", projection, null, null, null, null, null);
			// index advances in projection order, so each getter reads the column named at the
			// same position in projection.
			int index =0;
			if(cursor.moveToFirst()){
				register.setId(cursor.getInt(index++));
				register.setAndroidId(cursor.getString(index++));
				register.setDrivesId(cursor.getString(index++));
				register.setDistributorId(cursor.getString(index++));
				register.setSec(cursor.getString(index++));
				register.setRegister_time(cursor.getLong(index++));
				// register_time holds milliseconds, so the same value is also exposed as a
				// java.util.Date.
				register.setRegis_time(new Date(register.getRegister_time()));
			}
			cursor.close();
		}catch (Exception e) {
			Log.e(TAG, "loadRegisterException:", e);
		} finally {
			if (db != null)
				db.close();
		}
		return register;
	}
	
	/**
	 * 载入Task广告的信息表
	 * @return
	 */
	protected List<TaskAdv> loadTaskAdv(){
		// This order differs from the table's column order, and the setter calls below follow this
		// array, so reordering one without the other puts values into the wrong fields.
		String[] projection =new String[]{"id","app_id","tid","applimit","stime","etime","viewCount",
				"title","shwo_type","pri_value","pstime","petime","showtime","feetype","uid"};
		List<TaskAdv> list = new ArrayList<TaskAdv>();
		SQLiteDatabase db =null;
		try {
			db = getReadableDatabase();
			Cursor cursor = db.query("taskadv", projection, null, null, null, null, null);
			while(cursor.moveToNext()){
				TaskAdv ta = new TaskAdv();
				int index =0;
				ta.setId(cursor.getInt(index++));
				ta.setApp_id(cursor.getString(index++));
				ta.setTid(cursor.getString(index++));
				ta.setAppLimit(cursor.getInt(index++));
				ta.setStime(cursor.getLong(index++));
				ta.setEtime(cursor.getLong(index++));
				ta.setViewCount(cursor.getInt(index++));
				ta.setTitle(cursor.getString(index++));
				ta.setShowType(cursor.getInt(index++));
				ta.setPriValue(cursor.getInt(index++));
				ta.setPstime(cursor.getLong(index++));
				ta.setPetime(cursor.getLong(index++));
				ta.setShowtime(cursor.getLong(index++));
				ta.setFeetype(cursor.getInt(index++));
				ta.setUid(cursor.getString(index++));
				list.add(ta);
			}
			cursor.close();
		}catch (Exception e) {
			Log.e(TAG, "loadTaskAdvException:", e);
		} finally {
			if (db != null)
				db.close();
		}
		return list;
	}
	
	/**
	 * 保存register信息
	 * @param register
	 */
	protected boolean saveRegister(Register register){
		StringBuilder sql = new StringBuilder();
		// The null for id lets the autoincrement key fill it. register_time is a number written
		// straight into the SQL text; the four text columns are bound as parameters in place of
		// the ? marks.
		sql.append("insert into register values(null,?,?,?,?,")
		.append(register.getRegister_time())
		.append(")");
		// 字符串值以参数绑定
		Object[] args = new Object[]{
				String.valueOf(register.getAndroidId()),
				String.valueOf(register.getDrivesId()),
				String.valueOf(register.getDistributorId()),
				String.valueOf(register.getSec())};
		SQLiteDatabase db =null;
		boolean isOk= false;
		try {
			db = getWritableDatabase();
			db.execSQL(sql.toString(), args);
			isOk =true;
		}catch (Exception e) {
			isOk =false;
			Log.e(TAG, "saveRegisterException:", e);
		} finally {
			if (db != null)
				db.close();
		}
		return isOk;
	}
	
	/**
	 * 更改表
	 * @param table_name
	 * @param values
	 * @param whereClause
	 * @param whereArgs
	 */
	protected void updateTable(String table_name,
			ContentValues values, String whereClause, String[] whereArgs) {
		SQLiteDatabase db =null;
		try {
			db = getWritableDatabase();
			db.update(table_name, values, whereClause, whereArgs);
		}catch (Exception e) {
			Log.e(TAG, "sqlExecException:", e);
		} finally {
			if (db != null)
				db.close();
		}
	}
	/**
	 * 删除数据
	 * @param table_name
	 * @param whereClause
	 * @param whereArgs
	 */
	protected void deleteData(String table_name,String whereClause, String[] whereArgs){
		SQLiteDatabase db = null;
		try{
			db=getWritableDatabase();
			db.delete(table_name, whereClause, whereArgs);
		}catch (Exception e) {
			Log.e(TAG, "deleteDataException:", e);
		} finally {
			if (db != null)
				db.close();
		}
	}
	/**
	 * 读取Xml存放的路径
	 * @return
	 */
	protected List<XmlPath> loadXmlPath(){
		List<XmlPath> list = new ArrayList<XmlPath>();
		String[] projection = new String[]{"id","xml_path"};
		SQLiteDatabase db =null;
		try {
			db= getReadableDatabase();
			Cursor cursor = db.query("xmlpath", projection, null, null, null, null, null);
			while(cursor.moveToNext()){
				XmlPath xp = new XmlPath();
				int index =0;
				xp.setId(cursor.getInt(index++));
				xp.setXmlPath(cursor.getString(index++));
				list.add(xp);
			}
			cursor.close();
		}catch (Exception e) {
			Log.d(TAG, "loadXmlPathException:", e);
		} finally {
			if (db != null)
				db.close();
		}
		return list;
	}
	
	/**
	 * 保存xml path
	 */
	protected void saveXmlPath(String filePath){
		StringBuilder sb = new StringBuilder();
		sb.append("insert into xmlpath values(null,?)");
		SQLiteDatabase db=null;
		try {
			db=getWritableDatabase();
			db.execSQL(sb.toString(), new Object[]{String.valueOf(filePath)});
		}catch (Exception e) {
			Log.e(TAG, "saveErrorException:", e);
		} finally {
			if (db != null)
				db.close();
		}
	}
	/**
	 * 保存taskadv
	 */
	protected void saveTaskAdv(TaskAdv taskAdv){
		StringBuilder sb = new StringBuilder();
		// Building the statement with a null id and seven numbers gives, for example,
		// values(null,?,?,3,5,...), and the count and order of these parts must match the CREATE
		// TABLE column list.
		sb.append("insert into taskadv values(null,?,?,")
		.append(taskAdv.getAppLimit()).append(",")
		.append(taskAdv.getPriValue()).append(",")
		.append(taskAdv.getPstime()).append(",")
		.append(taskAdv.getPetime()).append(",")
		.append(taskAdv.getStime()).append(",")
		.append(taskAdv.getEtime()).append(",")
		.append(taskAdv.getViewCount()).append(",?,")
		.append(taskAdv.getShowType()).append(",")
		.append(taskAdv.getFeetype()).append(",")
		.append(taskAdv.getShowtime()).append(",?")
		.append(")");
		// The order of this array must match the order of the ? marks in the statement above.
		Object[] args = new Object[]{
				String.valueOf(taskAdv.getApp_id()),
				String.valueOf(taskAdv.getTid()),
				String.valueOf(taskAdv.getTitle()),
				String.valueOf(taskAdv.getUid())};
		SQLiteDatabase db=null;
		try{
			db=getWritableDatabase();
			db.execSQL(sb.toString(), args);
		}catch (Exception e) {
			Log.e(TAG, "saveTaskAdvException", e);
		} finally {
			if (db != null)
				db.close();
		}
	}
	
	/**
	 * 保存任务的Resource
	 * @param resourceAdv
	 */
	protected void saveTaskResource(ResourceAdv resourceAdv){
		StringBuilder sb =new StringBuilder();
		sb.append("insert into resourceadv values(null,?,?,?,")
		.append(resourceAdv.getResType()).append(",")
		.append(resourceAdv.getWidth()).append(",")
		.append(resourceAdv.getHeight()).append(",")
		.append(resourceAdv.getAnimation()).append(",")
		.append(resourceAdv.getSize()).append(",")
		.append(resourceAdv.getPosition()).append(",?")
		.append(")");
		Object[] args = new Object[]{
				String.valueOf(resourceAdv.getTaskId()),
				String.valueOf(resourceAdv.getImagePath()),
				String.valueOf(resourceAdv.getClickUrl()),
				String.valueOf(resourceAdv.getAdtext())};
		SQLiteDatabase db =null;
		try {
			db=getWritableDatabase();
			db.execSQL(sb.toString(), args);
		}catch (Exception e) {
			Log.e(TAG, "saveTaskResourceException:", e);
		} finally {
			if (db != null)
				db.close();
		}
	}
	
	/**
	 * 加载统计数据
	 * @return
	 */
	protected List<StatData> loadStat(String whereClause, String[] whereArgs){
		String[] projection = new String[]{"id","tid","show_type","shwo_time","show_endtime","show_count","click_count","click_time"};
		List<StatData> list =new ArrayList<StatData>();
		SQLiteDatabase db =null;
		try{
			db=getReadableDatabase();
			Cursor cursor =null;
			if(whereClause!=null){
				cursor = db.query("statdata", projection, whereClause, whereArgs,null, null, null);
			}else{
				cursor = db.query("statdata", projection,null,null,null, null, null);
			}
			// Each row becomes a new StatData, read in projection order, where show_type comes
			// before the shwo_time column.
			while(cursor.moveToNext()){
				StatData sd = new StatData();
				int index =0;
				sd.setId(cursor.getInt(index++));
				sd.setTid(cursor.getString(index++));
				sd.setShowType(cursor.getInt(index++));
				sd.setShowTime(cursor.getLong(index++));
				sd.setShowEndTime(cursor.getLong(index++));
				sd.setShowCount(cursor.getInt(index++));
				sd.setClickCount(cursor.getInt(index++));
				sd.setClickTime(cursor.getLong(index++));
				list.add(sd);
			}
			cursor.close();
		}catch (Exception e) {
			Log.e(TAG, "loadStat Exception:", e);
		} finally {
			if (db != null)
				db.close();
		}
		return list;
	}
	
	/**
	 * 加载ResourceAdv的信息
	 * @param whereClause
	 * @param whereArgs
	 * @return
	 */
	protected ArrayList<ResourceAdv> loadResourceAdv(String whereClause,String[] whereArgs){
		ArrayList<ResourceAdv> list =new ArrayList<ResourceAdv>();
		SQLiteDatabase db=null;
		try{
			db=getReadableDatabase();
			String[] projection = new String[]{"id","tid","image_path","click_url","res_type","width",
					"height","animation","size","adtext","position"};
			Cursor cursor =null;
			if(whereClause==null){
				cursor = db.query("resourceadv", projection, null, null, null, null, null);
			}else{
				cursor = db.query("resourceadv", projection, whereClause, whereArgs, null, null, null);
			}
			ResourceAdv ra ;
			while(cursor.moveToNext()){
				ra = new ResourceAdv();
				int index =0;
				ra.setId(cursor.getInt(index++));
				ra.setTaskId(ObjectUtils.getValue(cursor.getString(index++),""));
				ra.setImagePath(ObjectUtils.getValue(cursor.getString(index++), ""));
				ra.setClickUrl(ObjectUtils.getValue(cursor.getString(index++), ""));
				ra.setResType(cursor.getInt(index++));
				ra.setWidth(cursor.getInt(index++));
				ra.setHeight(cursor.getInt(index++));
				ra.setAnimation(cursor.getInt(index++));
				ra.setSize(cursor.getInt(index++));
				ra.setAdtext(ObjectUtils.getValue(cursor.getString(index++), ""));
				ra.setPosition(cursor.getInt(index++));
				list.add(ra);
			}
			cursor.close();
		}catch (Exception e) {
			Log.e(TAG, "loadResource Exception:", e);
		} finally {
			if (db != null)
				db.close();
		}
		return list;
	}
	
	/**
	 * 加载SdkConfig数据
	 * @return
	 */
	protected SdkConfig loadSdkConfig(){
		SdkConfig sc =null;
		SQLiteDatabase db =null;
		String[] projection= new String[]{"id","sdkfeature","switchadrate","enteradinterval","reportinterval"
		,"acquireinterval","op","name","fileId","insertDate"};
		try {
			db = getReadableDatabase();
			Cursor cursor = db.query("sdkconfig", projection, null, null, null, null, null);
			while(cursor.moveToNext()){
				sc = new SdkConfig();
				int index =0;
				sc.setId(cursor.getInt(index++));
				sc.setSdkfeature(cursor.getInt(index++));
				sc.setSwitchadrate(cursor.getInt(index++));
				sc.setEnteradinterval(cursor.getInt(index++));
				sc.setReportinterval(cursor.getInt(index++));
				sc.setAcquireinterval(cursor.getInt(index++));
				sc.setOp(cursor.getInt(index++));
				sc.setName(cursor.getString(index++));
				sc.setFileId(cursor.getInt(index++));
				// insertDate is declared VARCHAR but read with getLong, which relies on SQLite
				// turning the stored value into a number.
				sc.setInsertDate(cursor.getLong(index++));
			}
			cursor.close();
		} catch (Exception e) {
			Log.e(TAG, "loadSdkConfig Exception:", e);
		} finally {
			if (db != null)
				db.close();
		}
		return sc;
	}

	/**
	 * 加载SizeNO数据
	 * @return
	 */
	protected List<SizeNO> loadSizeNO(){
		String[] projection= new String[]{"id","sizeno","width","height"};
		List<SizeNO> list = new ArrayList<SizeNO>();
		SQLiteDatabase db =null;
		try {
			db = getReadableDatabase();
			Cursor cursor = db.query("sizeno", projection, null, null, null, null, null);
			while(cursor.moveToNext()){
				SizeNO sizeNo= new SizeNO();
				int index =0;
				sizeNo.setId(cursor.getInt(index++));
				sizeNo.setSizeno(cursor.getInt(index++));
				sizeNo.setWidth(cursor.getInt(index++));
				sizeNo.setHeight(cursor.getInt(index++));
				list.add(sizeNo);
			}
			cursor.close();
		} catch (Exception e) {
			Log.e(TAG, "loadSdkConfig Exception:", e);
		} finally {
			if (db != null)
				db.close();
		}
		return list;
	}
	

	
	/**
	 * 保存统计数据
	 */
	protected void saveStat(StatData statData){
		StringBuilder sb = new StringBuilder();
		sb.append("insert into statdata values(null,?,")
		.append(statData.getShowType()).append(",")
		.append(statData.getShowTime()).append(",")
		.append(statData.getShowEndTime()).append(",")
		.append(statData.getShowCount()).append(",")
		.append(statData.getClickCount()).append(",")
		.append(statData.getClickTime()).append(")");
		SQLiteDatabase db =null;
		try {
			db=getWritableDatabase();
			db.execSQL(sb.toString(), new Object[]{String.valueOf(statData.getTid())});
		}catch (Exception e) {
			Log.e(TAG, "saveStatException:", e);
		} finally {
			if (db != null)
				db.close();
		}
	}
	
	/**
	 * 保存SdkCOnfig的数据
	 * @param sc
	 */
	protected void saveSdkConfig(SdkConfig sc){
		StringBuilder sb =new StringBuilder();
		sb.append("insert into sdkconfig values(null,")
		.append(sc.getSdkfeature()).append(",")
		.append(sc.getSwitchadrate()).append(",")
		.append(sc.getEnteradinterval()).append(",")
		.append(sc.getReportinterval()).append(",")
		.append(sc.getAcquireinterval()).append(",")
		.append(sc.getOp()).append(",")
		.append("?").append(",")
		.append(sc.getFileId()).append(",")
		.append(sc.getInsertDate()).append(")");
		SQLiteDatabase db=null;
		try {
			db=getWritableDatabase();
			db.execSQL(sb.toString(), new Object[]{sc.getName()});
		}catch (Exception e) {
			Log.e(TAG, "savesdkCOnfig error:", e);
		} finally {
			if (db != null)
				db.close();
		}
		
	}
	/**
	 * 保存SizeNO
	 * @param sizeNO
	 */
	protected void saveSizeNOConfig(SizeNO sizeNO){
		StringBuilder sb =new StringBuilder();
		sb.append("insert into sizeno values(null,")
		.append(sizeNO.getSizeno()).append(",")
		.append(sizeNO.getWidth()).append(",")
		.append(sizeNO.getHeight()).append(")");
		SQLiteDatabase db=null;
		try {
			db=getWritableDatabase();
			db.execSQL(sb.toString());
		}catch (Exception e) {
			Log.e(TAG, "saveSineNO error:", e);
		} finally {
			if (db != null)
				db.close();
		}
	}
	
	/**
	 * 保存appinfo
	 * @param ai
	 */
	protected void saveAppInfo(AppInfo ai){
		StringBuilder sb = new StringBuilder();
		sb.append("insert into appinfo values(null,")
		.append(ai.getEventtype()).append(",")
		.append(ai.getStime()).append(",")
		.append(ai.getLasttime()).append(",")
		.append(ai.getCount()).append(")");
		SQLiteDatabase db=null;
		try {
			db=getWritableDatabase();
			db.execSQL(sb.toString());
		}catch (Exception e) {
			Log.e(TAG, "saveAppInfo", e);
		} finally {
			if (db != null)
				db.close();
		}
	}
	
	/**
	 * 加载appinfo信息
	 * @return
	 */
	protected List<AppInfo> loadAppInfo(){
		String[] projection= new String[]{"id","eventtype","stime","lasttime","count"};
		List<AppInfo> list = new ArrayList<AppInfo>();
		AppInfoInstance appInfoInstance= AppInfoInstance.getInstance();
		SQLiteDatabase db =null;
		try {
			db = getReadableDatabase();
			// stime is passed as text, and the bigint column's integer affinity makes SQLite
			// compare it as a number.
			Cursor cursor = db.query("appinfo", projection, "stime!=?", new String[]{appInfoInstance.getStime()+""}, null, null, null, "5");
			while(cursor.moveToNext()){
				AppInfo appInfo = new AppInfo();
				int index =0;
				appInfo.setId(cursor.getInt(index++));
				appInfo.setEventtype(cursor.getInt(index++));
				appInfo.setStime(cursor.getLong(index++));
				appInfo.setLasttime(cursor.getLong(index++));
				appInfo.setCount(cursor.getInt(index++));
				list.add(appInfo);
			}
			cursor.close();
		} catch (Exception e) {
			Log.e(TAG, "loadSdkConfig Exception:", e);
		} finally {
			if (db != null)
				db.close();
		}
		return list;
	}
	

	/**
	 * 执行计数查询, 返回第一列的值
	 * @param sql
	 * @return
	 */
	protected int countData(String sql){
		SQLiteDatabase db =null;
		int count =0;
		try{
			db=getReadableDatabase();
			Cursor cursor = db.rawQuery(sql, null);
			// A query such as select count(*) from statdata always returns one row, so moveToFirst
			// guards only against other SQL that returns none.
			if(cursor.moveToFirst()){
				count=cursor.getInt(0);
			}
			cursor.close();
		}catch (Exception e) {
			Log.e(TAG, "countDataException:", e);
		} finally {
			if (db != null)
				db.close();
		}
		return count;
	}
}
