/*
 * Holds one row of the queue of saved ad-request replies that DownloadModuleInstance works
 * through.
 */
package com.brivovio.android.entity;

/**
 * The path of a saved ad request reply, waiting to be downloaded.
 */
public class XmlPath {
	private int id;
	private String xmlPath;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getXmlPath() {
		return xmlPath;
	}

	public void setXmlPath(String xmlPath) {
		this.xmlPath = xmlPath;
	}
}
