/*
 * ListView implementing Pullable, plus package-level static checks used by it and PullableGridView
 * that report whether an adapter view sits fully at its top or bottom.
 */
package com.tc.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载的 ListView
 */
public class PullableListView extends ListView implements Pullable {

	public PullableListView(Context context) {
		super(context);
	}

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean canPullDown() {
		return canPullDown(this);
	}

	@Override
	public boolean canPullUp() {
		return canPullUp(this);
	}

	/** 没有数据，或第一项完全显示在顶部（PullableGridView 共用） */
	static boolean canPullDown(AbsListView v) {
		if (v.getCount() == 0) {
			return true;
		}
		View first = v.getChildAt(0);
		return v.getFirstVisiblePosition() == 0 && first != null && first.getTop() >= 0;
	}

	/** 没有数据，或最后一项完全显示在底部（PullableGridView 共用） */
	static boolean canPullUp(AbsListView v) {
		if (v.getCount() == 0) {
			return true;
		}
		// Only visible items have child views, so the last visible item's child index is its
		// position minus the first visible one: positions 10–14 shown give index 4.
		View last = v.getChildAt(v.getLastVisiblePosition() - v.getFirstVisiblePosition());
		return v.getLastVisiblePosition() == v.getCount() - 1 && last != null
				&& last.getBottom() <= v.getMeasuredHeight();
	}
}
