/*
 * Holds the server endpoint URLs as static fields, all built from one host prefix. Code that reads
 * a field at call time picks up the host chosen last.
 */
package com.brivovio.android.config;

/**
 * The ad server's URLs. They point at the release host until setDebugHost moves them to the
 * local stand-in.
 */
public class ModuleConfig {
	private static final String RELEASE_HOST = "http://sdk.brivovio.com/";
	private static final String DEBUG_HOST = "http://localhost:18080/";

	public static String REGISTER_URL;
	public static String GETCONFIG;
	public static String REQUESTADV_URL;
	public static String STATDATA_URL;
	public static String APPINFO_URL;

	static {
		// Runs once when the class loads, so every URL is set before any request reads it.
		setHost(RELEASE_HOST);
	}

	public static void setDebugHost() {
		setHost(DEBUG_HOST);
	}

	/**
	 * All five URLs are rewritten together, so they always share one host.
	 */
	private static void setHost(String host) {
		REGISTER_URL = host + "register";
		GETCONFIG = host + "config";
		REQUESTADV_URL = host + "acquire";
		STATDATA_URL = host + "report";
		APPINFO_URL = host + "appinfo";
	}
}
