/*
 * Holds one ad task as parsed from the task XML and stored by the database module. Its natural
 * order puts the highest priValue first.
 */
package com.brivovio.android.entity;

/**
 * An ad task. Sorted by priValue, highest first.
 */
public class TaskAdv implements Comparable<TaskAdv> {
	private int id;
	private String app_id;
	/**
	 * Identifies the task across tables: resources, the view-count map and stat records all refer
	 * to it.
	 */
	private String tid;
	private int appLimit;
	/**
	 * The time fields are parsed with Long.parseLong, so they keep values beyond int range.
	 */
	private long stime;
	private long etime;
	/**
	 * Copied into WatcherAdv's task count map, keyed by tid.
	 */
	private int viewCount;
	private String title;
	private int showType;
	private int priValue;
	private long pstime;
	private long petime;
	/**
	 * Given in seconds in the task XML.
	 */
	private long showtime;
	/**
	 * 2 places the task in the own-ad list and 3 in the third-party list; any other value,
	 * including 0 from a missing tag, goes to the plain task list.
	 */
	private int feetype;
	private String uid;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getApp_id() {
		return app_id;
	}

	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public int getAppLimit() {
		return appLimit;
	}

	public void setAppLimit(int appLimit) {
		this.appLimit = appLimit;
	}

	public long getStime() {
		return stime;
	}

	public void setStime(long stime) {
		this.stime = stime;
	}

	public long getEtime() {
		return etime;
	}

	public void setEtime(long etime) {
		this.etime = etime;
	}

	public int getViewCount() {
		return viewCount;
	}

	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getShowType() {
		return showType;
	}

	public void setShowType(int showType) {
		this.showType = showType;
	}

	public int getPriValue() {
		return priValue;
	}

	public void setPriValue(int priValue) {
		this.priValue = priValue;
	}

	public long getPstime() {
		return pstime;
	}

	public void setPstime(long pstime) {
		this.pstime = pstime;
	}

	public long getPetime() {
		return petime;
	}

	public void setPetime(long petime) {
		this.petime = petime;
	}

	public long getShowtime() {
		return showtime;
	}

	public void setShowtime(long showtime) {
		this.showtime = showtime;
	}

	public int getFeetype() {
		return feetype;
	}

	public void setFeetype(int feetype) {
		this.feetype = feetype;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	@Override
	public int compareTo(TaskAdv another) {
		// The arguments are reversed, so a larger priValue sorts earlier; for example, 5 comes
		// before 3. Integer.compare avoids the overflow that subtracting would risk.
		return Integer.compare(another.priValue, priValue);
	}
}
