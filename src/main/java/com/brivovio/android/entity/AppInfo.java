/*
 * A plain holder for one app-use row, or for one update of such rows. Its fields are filled and
 * read by AppInfoInstance and the database module.
 */
package com.brivovio.android.entity;

import android.content.ContentValues;

/**
 * An app-use record; an update also carries its values, where clause and where values.
 */
public class AppInfo {
	private int id;
	private int eventtype;
	private long stime;
	private long lasttime;
	private int count;
	/**
	 * Used only by updates: the columns to change, for example lasttime.
	 */
	private ContentValues values;
	/**
	 * A selection with ? placeholders, such as "eventtype=? and stime=?". whereValues fills the
	 * placeholders in order, for example {"2", "5000"}.
	 */
	private String wheres;
	private String[] whereValues;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getEventtype() {
		return eventtype;
	}

	public void setEventtype(int eventtype) {
		this.eventtype = eventtype;
	}

	public long getStime() {
		return stime;
	}

	public void setStime(long stime) {
		this.stime = stime;
	}

	public long getLasttime() {
		return lasttime;
	}

	public void setLasttime(long lasttime) {
		this.lasttime = lasttime;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public ContentValues getValues() {
		return values;
	}

	public void setValues(ContentValues values) {
		this.values = values;
	}

	public String getWheres() {
		return wheres;
	}

	public void setWheres(String wheres) {
		this.wheres = wheres;
	}

	public String[] getWhereValues() {
		return whereValues;
	}

	public void setWhereValues(String[] whereValues) {
		this.whereValues = whereValues;
	}
}
