/*
 * Adapter with a title, a value and a detail button on each row. The button opens the detail class
 * and passes the row map's id entry as the id extra. Row views are recycled through a ViewHolder,
 * and hasSeqNo numbers the titles from 1.
 */
package util;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.braviria.siclient.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 两列（标题/值）列表，每行的“详细”按钮打开明细页（附带"id"）
 */
public class Column2LeftAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, String>> list;
	private Class<?> detail;// 明细页
	private boolean hasSeqNo = false;

	class ViewHolder {
		TextView itemTitle;
		TextView itemValue;
		Button btnDetail;
	}

	public Column2LeftAdapter(ArrayList<HashMap<String, String>> list, Context context, Class<?> detail,
			boolean hasSeqNo) {
		this.list = list;
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.detail = detail;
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

	/**
	 * position is final so the click listener can use it. The listener looks up the row when it is
	 * clicked, not when it is bound.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.column2_left_btn, null);
			holder.itemTitle = (TextView) convertView.findViewById(R.id.item_title);
			holder.itemValue = (TextView) convertView.findViewById(R.id.item_value);
			holder.btnDetail = (Button) convertView.findViewById(R.id.btnDetail);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String title = list.get(position).get("item_title");
		holder.itemTitle.setText(hasSeqNo ? (position + 1) + "." + title : title);
		holder.itemValue.setText(list.get(position).get("item_value"));
		// 详细
		holder.btnDetail.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context, detail);
				// Read from the list at click time; a map without an id key passes null.
				intent.putExtra("id", list.get(position).get("id"));
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
