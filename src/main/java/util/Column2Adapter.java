/*
 * Adapter that shows one title/value row per map in the list, with the value rendered as HTML. Row
 * views are recycled through a ViewHolder kept in the view's tag. The adapter keeps the caller's
 * list object, so it reads the list's current contents each time it binds a row.
 */
package util;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braviria.siclient.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 两列（标题/值）列表，值按HTML显示
 */
public class Column2Adapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, String>> list;
	/**
	 * When true, the title gets a 1-based number in front, e.g. position 0 shows 1.title.
	 */
	private boolean hasSeqNo = false;// 标题前加序号

	class ViewHolder {
		TextView itemTitle;
		TextView itemValue;
	}

	public Column2Adapter(ArrayList<HashMap<String, String>> list, Context context) {
		this.list = list;
		this.mInflater = LayoutInflater.from(context);
	}

	public Column2Adapter(ArrayList<HashMap<String, String>> list, Context context, boolean hasSeqNo) {
		this(list, context);
		this.hasSeqNo = hasSeqNo;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflation and view lookups happen only for new views. Recycled views reuse the holder
		// stored here, so both texts must be set on every call.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.grqyitem, null);
			holder.itemTitle = (TextView) convertView.findViewById(R.id.item_title);
			holder.itemValue = (TextView) convertView.findViewById(R.id.item_value);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String title = list.get(position).get("item_title");
		holder.itemTitle.setText(hasSeqNo ? (position + 1) + "." + title : title);
		// The value is parsed by Html.fromHtml, so markup in item_value is shown formatted rather
		// than as raw text.
		holder.itemValue.setText(Html.fromHtml(list.get(position).get("item_value")));
		return convertView;
	}
}
