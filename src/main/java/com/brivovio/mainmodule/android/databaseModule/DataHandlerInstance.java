/*
 * Groups the three data handlers so the SDK can start or stop them with one call. Each call goes
 * to them in the same fixed order: stat, task, then app info.
 */
package com.brivovio.mainmodule.android.databaseModule;

/**
 * Starts and stops the stat, task and app-info handlers together.
 */
public class DataHandlerInstance {
	private static DataHandlerInstance instance = new DataHandlerInstance();

	public static DataHandlerInstance getInstance() {
		return instance;
	}

	public void startAllHandler() {
		StatDataHandlerInstance.getInstance().start();
		TaskAdvHandlerInstance.getInstance().start();
		AppInfoHandlerInstance.getInstance().start();
	}

	public void quitAllHandler() {
		StatDataHandlerInstance.getInstance().stop();
		TaskAdvHandlerInstance.getInstance().stop();
		AppInfoHandlerInstance.getInstance().stop();
	}
}
