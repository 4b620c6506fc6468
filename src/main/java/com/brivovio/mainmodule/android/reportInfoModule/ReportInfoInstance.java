package com.brivovio.mainmodule.android.reportInfoModule;

import com.brivovio.android.entity.StatData;

import java.util.List;

/**
 * Holds the stat rows that CountAdvStat kept for the report, so that ReportInfo can delete them
 * once the report is sent.
 */
public class ReportInfoInstance {
	private static ReportInfoInstance instance = new ReportInfoInstance();
	private List<StatData> statDataList;

	public static ReportInfoInstance getInstance() {
		return instance;
	}

	public List<StatData> getStatDataList() {
		return statDataList;
	}

	public void setStatDataList(List<StatData> statDataList) {
		this.statDataList = statDataList;
	}
}
