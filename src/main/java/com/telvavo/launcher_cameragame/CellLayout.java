/*
 * Lays children out on a fixed grid described by a Cell. Each child's LayoutParams give its
 * column, row and spans, and its pixel rectangle comes from the margins, cell size, row gap and a
 * column gap that spreads the leftover width evenly. onMeasure takes the size the parent offers
 * and sizes every child exactly to its span; onLayout recomputes the gap and places children by
 * cell index.
 */
package com.telvavo.launcher_cameragame;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 网格布局：左边距、右边距、顶边距、行间距、格宽、格高、列数（行数由子 view 的位置决定），
 * 列间距由剩余宽度均分
 */
public class CellLayout extends ViewGroup {
	private Cell mCell;

	public CellLayout(Context context, Cell cell) {
		super(context);
		mCell = cell;
	}

	/**
	 * Derived from the measured width, so it is only valid after setMeasuredDimension. Example:
	 * width 1280, margins 40 and 40, and 4 columns of 200 give (1280 - 80 - 800) / 3 = 133 with
	 * integer division. A single column gets no gap, which also avoids dividing by zero.
	 */
	private int getColumnGap() {
		if (mCell.columns < 2) {
			return 0;
		}
		return (getMeasuredWidth() - mCell.leftMargin - mCell.rightMargin - mCell.columns * mCell.cellWidth)
				/ (mCell.columns - 1);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Must come before getColumnGap, which reads the measured width.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
		int gap = getColumnGap();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			// A span's width includes the gaps between the cells it covers; with the example
			// above, a span of 2 is 2 * 200 + 133 = 533.
			lp.width = lp.cellHSpan * mCell.cellWidth + (lp.cellHSpan - 1) * gap;
			lp.height = lp.cellVSpan * mCell.cellHeight + (lp.cellVSpan - 1) * mCell.rowGap;
			child.measure(MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int gap = getColumnGap();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			// With the example gap, cellX 2 starts at 40 + 2 * (200 + 133) = 706.
			int left = mCell.leftMargin + lp.cellX * (mCell.cellWidth + gap);
			int top = mCell.topMargin + lp.cellY * (mCell.cellHeight + mCell.rowGap);
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		// A child added without params occupies one cell at column 0, row 0.
		return new LayoutParams(0, 0, 1, 1);
	}

	public static class Cell {
		int leftMargin, rightMargin, topMargin, rowGap, cellWidth, cellHeight, columns;

		/**
		 * Expects at least seven values in this order: left margin, right margin, top margin, row
		 * gap, cell width, cell height, columns.
		 */
		public Cell(int[] para) {
			leftMargin = para[0];
			rightMargin = para[1];
			topMargin = para[2];
			rowGap = para[3];
			cellWidth = para[4];
			cellHeight = para[5];
			columns = para[6];
		}
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public int cellX, cellY, cellHSpan, cellVSpan;

		public LayoutParams(int x, int y, int spanX, int spanY) {
			super(MATCH_PARENT, MATCH_PARENT);
			cellX = x;
			cellY = y;
			cellHSpan = spanX;
			cellVSpan = spanY;
		}
	}
}
