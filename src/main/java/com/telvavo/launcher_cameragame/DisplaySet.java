/*
 * Process-wide holder of the screen size in pixels. The first caller's application context is
 * kept. Width and height stay 0 until GetScreenSize is called, and they change only when it is
 * called again.
 */
package com.telvavo.launcher_cameragame;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸
 */
public class DisplaySet {
	private static DisplaySet sInstance;
	private Context mContext;
	public int screen_width;
	public int screen_height;

	private DisplaySet(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized DisplaySet getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new DisplaySet(context);
		}
		return sInstance;
	}

	public void GetScreenSize() {
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		screen_width = dm.widthPixels;
		screen_height = dm.heightPixels;
	}
}
