/*
 * Keeps the width and height ratios between the screen and the base layout in static fields, which
 * stay 1 until getDisplayMetrics runs, and scales bitmaps by them.
 */
package com.telvavo.launcher_cameragame;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 屏幕与 1280x752 基准布局的比例
 */
public class Utilities {
	public static float herryWidthRatio = 1f;
	public static float herryRatio = 1f;

	public static void getDisplayMetrics(int width, int height) {
		herryWidthRatio = width / Launcher.WXGA_SCREEN_WIDTH;
		herryRatio = height / Launcher.WXGA_TABLET_HEIGHT;
	}

	public static Bitmap getSacleBitmap(Context context, Bitmap bitmap, float widthRatio, float heightRatio) {
		// Sizes are truncated and floored at 1 pixel, since createScaledBitmap rejects zero sizes:
		// 72 px at ratio 0.01 gives 1, and at 0.5 gives 36.
		int width = Math.max(1, (int) (bitmap.getWidth() * widthRatio));
		int height = Math.max(1, (int) (bitmap.getHeight() * heightRatio));
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
