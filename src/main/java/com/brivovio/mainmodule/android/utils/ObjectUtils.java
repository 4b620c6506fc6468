package com.brivovio.mainmodule.android.utils;

public class ObjectUtils {

	/**
	 * The value, or the default when it is null or empty.
	 */
	public static String getValue(String value, String defaultValue) {
		return value == null || value.length() == 0 ? defaultValue : value;
	}
}
