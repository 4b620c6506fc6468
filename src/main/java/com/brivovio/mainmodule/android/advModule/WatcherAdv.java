/*
 * Builds the in-memory ad lists from what the database holds and hands them to MainModuleInstance.
 * It is called before the quartz passes start.
 */
package com.brivovio.mainmodule.android.advModule;

import com.brivovio.android.entity.SdkConfig;
import com.brivovio.android.entity.TaskAdv;
import com.brivovio.mainmodule.android.MainModuleInstance;
import com.brivovio.mainmodule.android.databaseModule.DBModuleInstance;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads the stored ad tasks into the lists that the embedded ads are taken from.
 */
public class WatcherAdv {
	/** 计费类型: SDK自己的广告 */
	public static final int FEETYPE_SELF = 2;
	/** 计费类型: 三方广告 */
	public static final int FEETYPE_THIRD = 3;

	/**
	 * Sorts the stored tasks by fee type into the own, third-party and task ad lists, keeps each
	 * task's view count and takes the ad switch rate from the stored sdkconfig (0 with none).
	 */
	public static void loadAdvType() {
		MainModuleInstance instance = MainModuleInstance.getInstance();
		DBModuleInstance dbInstance = DBModuleInstance.getInstance();
		List<TaskAdv> selfAdvList = new ArrayList<TaskAdv>();
		List<TaskAdv> thirdAdvList = new ArrayList<TaskAdv>();
		List<TaskAdv> taskAdvList = new ArrayList<TaskAdv>();
		// Keyed by tid, so if two stored tasks share a tid, the later one's view count wins. The
		// 100 only sets the initial capacity.
		ConcurrentHashMap<String, Integer> taskCountMap = new ConcurrentHashMap<String, Integer>(100);
		for (TaskAdv ta : dbInstance.loadTaskAdv()) {
			taskCountMap.put(ta.getTid(), ta.getViewCount());
			if (ta.getFeetype() == FEETYPE_SELF) {
				selfAdvList.add(ta);
			} else if (ta.getFeetype() == FEETYPE_THIRD) {
				thirdAdvList.add(ta);
			} else {
				// Any fee type other than the two constants ends up here.
				taskAdvList.add(ta);
			}
		}
		// The new collections are filled locally and handed over only once they are complete,
		// replacing the previous ones.
		instance.setTaskCountMap(taskCountMap);
		instance.setSelfAdvList(selfAdvList);
		instance.setThirdAdvList(thirdAdvList);
		instance.setTaskAdvList(taskAdvList);
		SdkConfig sc = dbInstance.getAllSdkConfig();
		// A missing config gives a rate of 0 rather than leaving the old value in place.
		instance.setsdkconfigswitchadrate(sc == null ? 0 : sc.getSwitchadrate());
	}
}
