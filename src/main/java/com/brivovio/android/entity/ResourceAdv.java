/*
 * A holder for one downloaded ad resource, one per size of a task, filled while the task XML is
 * parsed.
 */
package com.brivovio.android.entity;

/**
 * A task's resource of one size; imagePath is the folder its zip was unpacked into.
 */
public class ResourceAdv {
	private int id;
	/**
	 * Copied from the enclosing task's tid when the resource tag opens.
	 */
	private String taskId;
	/**
	 * Built as the adv folder plus tid_widthxheight. For example, tid t7 at 320x50 gives
	 * .../adv/t7_320x50.
	 */
	private String imagePath;
	private String clickUrl;
	/**
	 * The numeric fields are parsed through ObjectUtils.getValue with "0" as the fallback.
	 */
	private int resType;
	private int width;
	private int height;
	private int animation;
	private int size;
	private int position;
	private String adtext;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getClickUrl() {
		return clickUrl;
	}

	public void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}

	public int getResType() {
		return resType;
	}

	public void setResType(int resType) {
		this.resType = resType;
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

	public int getAnimation() {
		return animation;
	}

	public void setAnimation(int animation) {
		this.animation = animation;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getAdtext() {
		return adtext;
	}

	public void setAdtext(String adtext) {
		this.adtext = adtext;
	}
}
