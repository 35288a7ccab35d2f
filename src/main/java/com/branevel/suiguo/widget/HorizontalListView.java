/*
 * Horizontal AdapterView with no view recycling. Any adapter change marks the views stale, and the
 * next measure pass rebuilds one child per item from getView; onLayout then places the children
 * side by side, shifted left by mScrollX, and records the total content width. Every touch goes to
 * a GestureDetector: drags move mScrollX within range and trigger a new layout, and a single tap
 * finds the child under its x position and reports an item click.
 */
package com.branevel.suiguo.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向列表：把适配器的各项从左到右排成一行，可左右拖动，点击时回调 OnItemClickListener。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/**
	 * Kept between 0 and max(0, content width - view width).
	 */
	private int mScrollX = 0;
	/**
	 * Sum of child widths from the last layout; 0 before the first, so dragging does nothing until
	 * then.
	 */
	private int mContentWidth = 0;
	private boolean mDataChanged = false;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			resetViews();
		}

		@Override
		public void onInvalidated() {
			resetViews();
		}
	};

	private final GestureDetector mGesture;

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true here makes the detector go on to report scrolls and taps for this
				// gesture.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is positive when the finger moves left, which raises mScrollX and
				// moves the items left.
				scrollByX((int) distanceX);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Only x is tested; child index equals adapter position because buildViews adds
				// every item in order.
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						performItemClick(child, i, mAdapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		// A new adapter always starts at the left edge.
		mScrollX = 0;
		resetViews();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	/** The item views are built at the next layout, so they show the adapter's state at that time. */
	private void resetViews() {
		mDataChanged = true;
		requestLayout();
		invalidate();
	}

	private void buildViews() {
		mDataChanged = false;
		removeAllViewsInLayout();
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				// A null convert view means every item view is created anew on each rebuild.
				View child = mAdapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				if (params == null) {
					params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(child, i, params, true);
			}
		}
	}

	private void scrollByX(int dx) {
		// Content 900 px in a 300 px view gives max 600; at mScrollX 550, a drag of 100 stops at
		// 600 and a drag of -700 stops at 0.
		int max = Math.max(0, mContentWidth - getWidth());
		mScrollX = Math.max(0, Math.min(max, mScrollX + dx));
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mDataChanged) {
			buildViews();
		}
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int maxChildHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int childHeightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
					? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
					: MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
			// Width is unspecified so each child takes its natural width; height is capped at the
			// parent's unless the parent leaves it open.
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
			maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
		}
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			// Unless the height is exact, the view shrinks to its tallest child.
			setMeasuredDimension(getMeasuredWidth(), maxChildHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = -mScrollX;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		// x has moved past every child, so adding mScrollX back gives the full content width
		// regardless of the current scroll.
		mContentWidth = x + mScrollX;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Children never receive touches themselves; a tap reaches them only as an item click
		// through the detector.
		return mGesture.onTouchEvent(ev);
	}
}
