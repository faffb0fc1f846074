/*
 * Adapter that lays out each map as three text columns from the keys column1, column2 and column3.
 * It reuses recycled views through a ViewHolder kept in the view's tag.
 */
package util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braviria.siclient.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 三列列表（column1..column3）
 */
public class Column3Adapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, String>> list;
	/**
	 * When true, column1 gets a 1-based number in front, e.g. position 4 shows 5. followed by the
	 * value.
	 */
	private boolean hasSeqNo = false;

	class ViewHolder {
		TextView column1;
		TextView column2;
		TextView column3;
	}

	public Column3Adapter(ArrayList<HashMap<String, String>> list, Context context, boolean hasSeqNo) {
		this.list = list;
		this.mInflater = LayoutInflater.from(context);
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
		// Only new views are inflated. Recycled views keep their holder, so all three columns are
		// set again on each call.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.column3, null);
			holder.column1 = (TextView) convertView.findViewById(R.id.column1);
			holder.column2 = (TextView) convertView.findViewById(R.id.column2);
			holder.column3 = (TextView) convertView.findViewById(R.id.column3);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String column1 = list.get(position).get("column1");
		holder.column1.setText(hasSeqNo ? (position + 1) + "." + column1 : column1);
		holder.column2.setText(list.get(position).get("column2"));
		holder.column3.setText(list.get(position).get("column3"));
		return convertView;
	}
}
