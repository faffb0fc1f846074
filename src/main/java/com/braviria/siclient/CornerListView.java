/*
 * A ListView that swaps its selector on each touch-down over a row, choosing a corner drawable by
 * the row's place in the list. The event then goes to the normal ListView handling.
 */
package com.braviria.siclient;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 圆角ListView：按点中行的位置选用圆角选中背景
 */
public class CornerListView extends ListView {

	public CornerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// A touch outside every row gives INVALID_POSITION and keeps the current selector.
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (position != INVALID_POSITION) {
				int count = getAdapter().getCount();
				// Checked first, so a single row gets the fully rounded shape rather than the
				// top-only one.
				if (count == 1) {
					setSelector(R.drawable.app_list_corner_round);// 只有一行
				} else if (position == 0) {
					setSelector(R.drawable.app_list_corner_round_top);// 第一行
				} else if (position == count - 1) {
					setSelector(R.drawable.app_list_corner_round_bottom);// 最后一行
				} else {
					setSelector(R.drawable.app_list_corner_shape);// 中间行
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}
}
