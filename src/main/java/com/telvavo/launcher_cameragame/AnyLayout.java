/*
 * Positions its child views at one fixed rectangle taken from an AnyPara and ignores the size the
 * parent offers. Measurement forces each child to exactly the rectangle's size. It reports the
 * layout's own size as just large enough to reach the rectangle's right and bottom edges. Layout
 * then places every child at that same rectangle, so several children would overlap.
 */
package com.telvavo.launcher_cameragame;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 把唯一的子 view 放在给定的矩形（左、上、宽、高）上
 */
public class AnyLayout extends ViewGroup {
	private AnyPara mPara;

	public AnyLayout(Context context, AnyPara para) {
		super(context);
		mPara = para;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(mPara.width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(mPara.height, MeasureSpec.EXACTLY));
		}
		// For AnyPara(10, 20, 100, 50) this reports 110 x 70, and the child is laid out at (10,
		// 20)-(110, 70).
		setMeasuredDimension(mPara.left + mPara.width, mPara.top + mPara.height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(mPara.left, mPara.top, mPara.left + mPara.width, mPara.top + mPara.height);
		}
	}

	public static class AnyPara {
		int left, top, width, height;

		public AnyPara(int left, int top, int width, int height) {
			this.left = left;
			this.top = top;
			this.width = width;
			this.height = height;
		}
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public LayoutParams() {
			super(MATCH_PARENT, MATCH_PARENT);
		}
	}
}
