/*
 * Resolves storage root paths: the primary one from Environment and the removable one from the
 * SECONDARY_STORAGE variable. Nothing is cached, and a new StorageInfo is built on every call.
 */
package com.telvavo.launcher_cameragame;

import android.os.Environment;

/**
 * 内置存储与可移动存储（SD 卡）的路径
 */
public class SDInfo {
	private static SDInfo sInstance;

	public static synchronized SDInfo getInstance() {
		if (sInstance == null) {
			sInstance = new SDInfo();
		}
		return sInstance;
	}

	public StorageInfo getInternalInfo() {
		return new StorageInfo(Environment.getExternalStorageDirectory().getAbsolutePath());
	}

	/**
	 * 可移动存储由系统的 SECONDARY_STORAGE 给出，没有时抛出异常
	 */
	public StorageInfo getExternalInfo() {
		String secondary = System.getenv("SECONDARY_STORAGE");
		if (secondary == null || secondary.length() == 0) {
			throw new IllegalStateException("no removable storage");
		}
		// The variable may list several paths separated by colons, and only the first is used, so
		// "/a:/b" gives "/a".
		return new StorageInfo(secondary.split(":")[0]);
	}

	public static class StorageInfo {
		private String mPath;

		StorageInfo(String path) {
			mPath = path;
		}

		public String getPath() {
			return mPath;
		}
	}
}
