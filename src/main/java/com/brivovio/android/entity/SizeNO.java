/*
 * Holds one entry of the size table: the number a host passes to requestAd, such as 2101, and its
 * pixel dimensions.
 */
package com.brivovio.android.entity;

/**
 * An ad size number and its width and height, from the server config.
 */
public class SizeNO {
	private int id;
	private int sizeno;
	private int width;
	private int height;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getSizeno() {
		return sizeno;
	}

	public void setSizeno(int sizeno) {
		this.sizeno = sizeno;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
