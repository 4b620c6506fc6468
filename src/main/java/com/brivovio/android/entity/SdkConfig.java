/*
 * Holds the server-side SDK settings as read back from storage, together with the list of ad
 * sizes.
 */
package com.brivovio.android.entity;

import java.util.List;

/**
 * The SDK config from the server, with its size table.
 */
public class SdkConfig {
	private int id;
	private int sdkfeature;
	/**
	 * Copied into MainModuleInstance by WatcherAdv.loadAdvType, with 0 used when no config is
	 * stored.
	 */
	private int switchadrate;
	private int enteradinterval;
	/**
	 * In seconds. QuartzInstance waits this long between report passes; a value of zero or below
	 * falls back to 60.
	 */
	private int reportinterval;
	/**
	 * In seconds, between acquire passes. For example, 300 schedules the next pass 300000 ms
	 * later; a value of zero or below gives 60 s.
	 */
	private int acquireinterval;
	private int op;
	private String name;
	private int fileId;
	private long insertDate;
	private List<SizeNO> sizeNOList;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getSdkfeature() {
		return sdkfeature;
	}

	public void setSdkfeature(int sdkfeature) {
		this.sdkfeature = sdkfeature;
	}

	public int getSwitchadrate() {
		return switchadrate;
	}

	public void setSwitchadrate(int switchadrate) {
		this.switchadrate = switchadrate;
	}

	public int getEnteradinterval() {
		return enteradinterval;
	}

	public void setEnteradinterval(int enteradinterval) {
		this.enteradinterval = enteradinterval;
	}

	public int getReportinterval() {
		return reportinterval;
	}

	public void setReportinterval(int reportinterval) {
		this.reportinterval = reportinterval;
	}

	public int getAcquireinterval() {
		return acquireinterval;
	}

	public void setAcquireinterval(int acquireinterval) {
		this.acquireinterval = acquireinterval;
	}

	public int getOp() {
		return op;
	}

	public void setOp(int op) {
		this.op = op;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getFileId() {
		return fileId;
	}

	public void setFileId(int fileId) {
		this.fileId = fileId;
	}

	public long getInsertDate() {
		return insertDate;
	}

	public void setInsertDate(long insertDate) {
		this.insertDate = insertDate;
	}

	public List<SizeNO> getSizeNOList() {
		return sizeNOList;
	}

	public void setSizeNOList(List<SizeNO> sizeNOList) {
		this.sizeNOList = sizeNOList;
	}
}
