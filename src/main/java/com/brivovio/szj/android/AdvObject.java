package com.brivovio.szj.android;

/**
 * An embedded ad as requestAd returns it: the path of its index.html, its show time in ms, its
 * size, the title and content of its msg.xml, and the task's id and show type.
 */
public class AdvObject {
	private String resPath;
	private long showTime;
	private int width;
	private int height;
	private String title;
	private String content;
	private String tid;
	private int showType;

	public AdvObject(String resPath, long showTime, int width, int height,
			String title, String content, String tid, int showType) {
		this.resPath = resPath;
		this.showTime = showTime;
		this.width = width;
		this.height = height;
		this.title = title;
		this.content = content;
		this.tid = tid;
		this.showType = showType;
	}

	public String getResPath() {
		return resPath;
	}

	public long getShowTime() {
		return showTime;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getTid() {
		return tid;
	}

	public int getShowType() {
		return showType;
	}

	@Override
	public String toString() {
		return "AdvObject[tid=" + tid + ", showType=" + showType + ", " + width + "x" + height
				+ ", showTime=" + showTime + "ms, title=" + title + ", content=" + content
				+ ", resPath=" + resPath + "]";
	}
}
