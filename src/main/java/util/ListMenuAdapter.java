/*
 * SimpleAdapter with only a pass-through constructor. MenuListActivity uses it to bind each map's
 * item key to the list_menu_item layout.
 */
package util;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * 菜单列表（list_menu_item）
 */
public class ListMenuAdapter extends SimpleAdapter {

	public ListMenuAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
	}
}
