/*
 * Horizontal pager: each child page is laid out one workspace width to the right of the previous
 * one, and the visible page is chosen by scrolling. Touch drags scroll the pages with the finger,
 * and on release snapToScreen settles on a page. Every snap also updates the launcher's page index
 * and icon focus, so setLauncher must be called before any touch or snap.
 */
package com.telvavo.launcher_cameragame;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 横向翻页的桌面，每一屏是一个 CellLayout
 */
public class Workspace extends ViewGroup {
	private Launcher mLauncher;
	private int mCurrentScreen = 0;
	private float mDownX;
	private float mLastX;
	private boolean mIsBeingDragged;
	private int mTouchSlop;

	public Workspace(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setLauncher(Launcher launcher) {
		mLauncher = launcher;
	}

	public int getCurrentScreen() {
		return mCurrentScreen;
	}

	public void snapToScreen(int whichScreen) {
		// Clamped to a valid page; with no children the result is 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		mCurrentScreen = whichScreen;
		// Jumps straight to the page without animation.
		scrollTo(whichScreen * getWidth(), 0);
		mLauncher.clearPageIndex();
		mLauncher.setPageIndex(whichScreen);
		mLauncher.clearAllIconFocus();
		mLauncher.setCurPageIconFocus(whichScreen);
	}

	public void scrollLeft() {
		if (mCurrentScreen > 0) {
			snapToScreen(mCurrentScreen - 1);
		}
	}

	public void scrollRight() {
		if (mCurrentScreen < getChildCount() - 1) {
			snapToScreen(mCurrentScreen + 1);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// Pages get the same specs as the workspace, so each page fills it.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		// Re-applies the scroll so the current page stays shown after a resize.
		scrollTo(mCurrentScreen * width, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// 拖动图标时不翻页
			if (!mLauncher.mIsLongPressed && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				// Once this returns true, the rest of the gesture goes to onTouchEvent, and the
				// child under the finger gets a cancel.
				mIsBeingDragged = true;
			}
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// Content follows the finger. mLastX was last set at the down event, so the first move
			// after interception also catches up the slop distance.
			scrollBy((int) (mLastX - ev.getX()), 0);
			mLastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			float dx = ev.getX() - mDownX;
			// A swipe of more than a quarter width turns the page. At width 1280, dragging 400 px
			// left gives dx -400 < -320, so the next page shows; 200 px snaps back. snapToScreen
			// clamps at either end.
			if (dx < -getWidth() / 4) {
				snapToScreen(mCurrentScreen + 1);
			} else if (dx > getWidth() / 4) {
				snapToScreen(mCurrentScreen - 1);
			} else {
				snapToScreen(mCurrentScreen);
			}
			mIsBeingDragged = false;
			break;
		}
		// Always consumes, so later events of the gesture keep coming here.
		return true;
	}
}
