/*
 * Holds a single show or click record of one ad task, keyed by the task's tid and show type.
 */
package com.brivovio.android.entity;

/**
 * One show or click of an ad, as kept in the statdata table.
 */
public class StatData {
	private int id;
	private String tid;
	private int showType;
	/**
	 * showTime and showEndTime bound the period the ad was on screen.
	 */
	private long showTime;
	private long showEndTime;
	/**
	 * The counts let one record carry a show, a click, or both for the same tid.
	 */
	private int showCount;
	private int clickCount;
	private long clickTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public int getShowType() {
		return showType;
	}

	public void setShowType(int showType) {
		this.showType = showType;
	}

	public long getShowTime() {
		return showTime;
	}

	public void setShowTime(long showTime) {
		this.showTime = showTime;
	}

	public long getShowEndTime() {
		return showEndTime;
	}

	public void setShowEndTime(long showEndTime) {
		this.showEndTime = showEndTime;
	}

	public int getShowCount() {
		return showCount;
	}

	public void setShowCount(int showCount) {
		this.showCount = showCount;
	}

	public int getClickCount() {
		return clickCount;
	}

	public void setClickCount(int clickCount) {
		this.clickCount = clickCount;
	}

	public long getClickTime() {
		return clickTime;
	}

	public void setClickTime(long clickTime) {
		this.clickTime = clickTime;
	}
}
