/*
 * A launcher icon: a TextView that shows a scaled drawable above its label. It also carries data
 * about the app it stands for, such as package and class, grid position, screen number, type and
 * icon resource name, for other code to read back. The icon is normally set through
 * setDpiIconChange, which loads the named drawable, scales it and passes it through setIcon, so
 * getIcon and getBitmap match what is shown.
 */
package com.telvavo.launcher_cameragame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.TextView;

/**
 * 桌面上带名称的图标，图标为名为 icon_draw_name 的图片，按屏幕比例缩放
 */
public class BubbleTextView extends TextView {
	private int mRowX, mRowY;
	private String mPackageName, mClassName;
	private String mIconDrawName;
	private Bitmap mBitmap;
	private Drawable mIcon;
	private int mApkType;
	private int mScreenNum;
	private String mName;
	private int mSnap;

	public BubbleTextView(Context context) {
		super(context);
	}

	public void setRow(int x, int y) {
		mRowX = x;
		mRowY = y;
	}

	public int getRowX() {
		return mRowX;
	}

	public int getRowY() {
		return mRowY;
	}

	public void setPackageName(String packageName, String className) {
		mPackageName = packageName;
		mClassName = className;
	}

	public String getPackageName() {
		return mPackageName;
	}

	public String getClassName() {
		return mClassName;
	}

	public void setDpiIconChange(Context context, String iconName, float widthRatio, float heightRatio) {
		// The drawable is looked up by name in this app's package at run time, so iconName must be
		// a drawable resource name.
		int id = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);
		// Width and height are scaled separately by the two ratios, so the icon's aspect ratio can
		// change.
		mBitmap = Utilities.getSacleBitmap(context, bitmap, widthRatio, heightRatio);
		mIconDrawName = iconName;
		setIcon(new BitmapDrawable(context.getResources(), mBitmap));
	}

	public void setApkType(int apkType) {
		mApkType = apkType;
	}

	public int getApkType() {
		return mApkType;
	}

	public void setScreenNum(int screenNum) {
		mScreenNum = screenNum;
	}

	public int getScreenNum() {
		return mScreenNum;
	}

	public void setName(String name) {
		mName = name;
		setText(name);
	}

	public String getName() {
		return mName;
	}

	public Drawable getIcon() {
		return mIcon;
	}

	public void setIcon(Drawable icon) {
		mIcon = icon;
		// Placed as the top compound drawable at its intrinsic size, so the icon sits above the
		// label text.
		setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
	}

	public String getIconDrawName() {
		return mIconDrawName;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	/**
	 * 按下或获得焦点时以该图片为背景
	 */
	public void setBackgroundStateListDrawable(Bitmap bitmap) {
		StateListDrawable states = new StateListDrawable();
		Drawable drawable = new BitmapDrawable(getResources(), bitmap);
		// Only the pressed and focused states get the bitmap; in any other state no entry matches,
		// so no background is drawn.
		states.addState(new int[] { android.R.attr.state_pressed }, drawable);
		states.addState(new int[] { android.R.attr.state_focused }, drawable);
		setBackgroundDrawable(states);
	}

	public int getSnap() {
		return mSnap;
	}
}
