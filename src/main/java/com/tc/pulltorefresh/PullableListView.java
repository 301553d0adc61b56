package com.tc.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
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

	/** 没有数据，或第一项完全显示在顶部 */
	@Override
	public boolean canPullDown() {
		if (getCount() == 0) {
			return true;
		}
		View first = getChildAt(0);
		return getFirstVisiblePosition() == 0 && first != null && first.getTop() >= 0;
	}

	/** 没有数据，或最后一项完全显示在底部 */
	@Override
	public boolean canPullUp() {
		if (getCount() == 0) {
			return true;
		}
		View last = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
		return getLastVisiblePosition() == getCount() - 1 && last != null
				&& last.getBottom() <= getMeasuredHeight();
	}
}
