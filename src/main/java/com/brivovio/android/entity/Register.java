/*
 * Holds one device registration as parsed from the register reply and stored by the database
 * module.
 */
package com.brivovio.android.entity;

import java.util.Date;

/**
 * A device registration: the ids the server gave and the AES key (sec) of later requests.
 */
public class Register {
	private int id;
	private String androidId;
	/**
	 * Holds the server's did, sent as the device id in later requests.
	 */
	private String drivesId;
	private String distributorId;
	/**
	 * Sent inside request XML and, as its bytes, used as the AES key that encrypts the body.
	 */
	private String sec;
	/**
	 * Set to System.currentTimeMillis() when registration succeeds.
	 */
	private long register_time;
	private Date regis_time;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAndroidId() {
		return androidId;
	}

	public void setAndroidId(String androidId) {
		this.androidId = androidId;
	}

	public String getDrivesId() {
		return drivesId;
	}

	public void setDrivesId(String drivesId) {
		this.drivesId = drivesId;
	}

	public String getDistributorId() {
		return distributorId;
	}

	public void setDistributorId(String distributorId) {
		this.distributorId = distributorId;
	}

	public String getSec() {
		return sec;
	}

	public void setSec(String sec) {
		this.sec = sec;
	}

	public long getRegister_time() {
		return register_time;
	}

	public void setRegister_time(long register_time) {
		this.register_time = register_time;
	}

	public Date getRegis_time() {
		return regis_time;
	}

	public void setRegis_time(Date regis_time) {
		this.regis_time = regis_time;
	}
}
