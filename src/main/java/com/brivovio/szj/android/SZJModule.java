package com.brivovio.szj.android;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's main module as the host app calls it.
 */
public interface SZJModule {

	void initValue(ConcurrentHashMap initMap);

	void start();

	void destory();

	AdvObject requestAd(int type, int status);

	void saveShowNum(long showTime, long showEndTime, String tid, int showType);

	void saveClickOP(String id, int showtype);

	HashMap getSizeNO();

	HashMap getSdkconfig();
}
