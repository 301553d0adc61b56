/*
 * Writes the finger's vertical direction into a shared static flag on each move, then passes every
 * event on unchanged, so scrolling works as in a plain ListView.
 */
package com.user.quhua.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.user.quhua.utils.AppContent;

/**
 * 阅读列表：在分发触摸事件时记录手指拖动方向到 AppContent.isUpOrDown（上滑往后读为 true，下滑为 false）
 */
public class MyListView extends ListView {

	private float lastY;

	public MyListView(Context context) {
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The touch-down point is the baseline for the first move.
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float y = ev.getY();
			if (y < lastY) {
				AppContent.isUpOrDown = true;
			} else if (y > lastY) {
				AppContent.isUpOrDown = false;
			}
			// Equal y leaves the flag as it was; the baseline moves with every event, so the flag
			// follows the latest step and not the whole drag.
			lastY = y;
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
