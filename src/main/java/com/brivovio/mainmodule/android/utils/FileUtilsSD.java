package com.brivovio.mainmodule.android.utils;

import java.io.File;
import java.io.IOException;

public class FileUtilsSD {

	/**
	 * Creates the folder and its parents; true when it exists afterwards.
	 */
	public static boolean createDire(String path) {
		File dir = new File(path);
		return dir.isDirectory() || dir.mkdirs();
	}

	/**
	 * Creates the empty file; true when it exists afterwards.
	 */
	public static boolean createFile(String path) throws IOException {
		File file = new File(path);
		return file.isFile() || file.createNewFile();
	}
}
