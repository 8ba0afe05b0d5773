/*
 * Image that follows the finger while an icon is dragged, scaled by the launcher's screen ratios.
 */
package com.telvavo.launcher_cameragame;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * 拖动时跟随手指移动的图标
 */
public class DragViewNew extends ImageView {
	public Bitmap mBitmap;

	public DragViewNew(Launcher launcher, int drawableId) {
		super(launcher);
		Bitmap bitmap = BitmapFactory.decodeResource(launcher.getResources(), drawableId);
		mBitmap = Utilities.getSacleBitmap(launcher, bitmap, Launcher.herryWidthRatio, Launcher.herryRatio);
		setImageBitmap(mBitmap);
	}

	public void init(float x, float y) {
		dragViewMove(x, y);
	}

	/**
	 * Centres the bitmap on the point: an 80 x 60 bitmap at (200, 300) is placed at (160, 270).
	 */
	public void dragViewMove(float x, float y) {
		setX(x - mBitmap.getWidth() / 2f);
		setY(y - mBitmap.getHeight() / 2f);
	}
}
