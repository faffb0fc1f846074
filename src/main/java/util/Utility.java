/*
 * Static helpers for list screens. One sets a ListView's height to the sum of all its rows'
 * heights plus the dividers between them. The other sets a paging footer's text by comparing the
 * loaded count with the total.
 */
package util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class Utility {

	// 按所有行的高度设置ListView高度，使其在ScrollView中完整显示
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED for both dimensions, so each row reports its
			// natural height unconstrained by the list.
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows. Three rows of 40 with a divider of 2 give 120 + 2 * 2 =
		// 124. Math.max keeps an empty list from getting a negative divider total.
		params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	// 分页提示：未全部加载时显示“更多...”，否则显示“已全部加载”
	public static void loadNotice(TextView more, int total, int count) {
		// A count equal to or above the total, including when both are zero, counts as fully
		// loaded.
		if (count < total) {
			more.setText("更多...");
		} else {
			more.setText("已全部加载");
		}
		more.setVisibility(View.VISIBLE);
	}
}
