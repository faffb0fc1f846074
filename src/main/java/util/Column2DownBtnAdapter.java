/*
 * Adapter that shows each KeyValue as a block of title/value rows with a detail button beneath.
 * getView clears the recycled container and inflates one grqyitem row per entry, in insertion
 * order. It then shows the button only when the record has an id. The button opens the detail
 * class with that id as the id extra.
 */
package util;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braviria.siclient.R;

import java.util.List;
import java.util.Map;

/**
 * 每条记录显示其标题/值各行，下方“详细”按钮打开明细页（附带"id"）；没有编号的记录（占位）不显示按钮
 */
public class Column2DownBtnAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	private List<KeyValue> list;
	private Class<?> detail;// 明细页

	class ViewHolder {
		LinearLayout llMain;
		Button detailBtn;
	}

	public Column2DownBtnAdapter(List<KeyValue> list, Context context, Class<?> detail) {
		this.list = list;
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.detail = detail;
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_view_down_btn, null);
			holder.llMain = (LinearLayout) convertView.findViewById(R.id.ll_main);
			holder.detailBtn = (Button) convertView.findViewById(R.id.detailBtn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final KeyValue keyValue = list.get(position);
		// Needed because a recycled view may come from a record with a different number of rows;
		// otherwise its old rows would remain.
		holder.llMain.removeAllViews();
		for (Map.Entry<String, String> row : keyValue.getRows().entrySet()) {
			// Inflated against llMain without attaching, so the row's layout parameters are kept;
			// the row is then added explicitly.
			View item = mInflater.inflate(R.layout.grqyitem, holder.llMain, false);
			((TextView) item.findViewById(R.id.item_title)).setText(row.getKey());
			((TextView) item.findViewById(R.id.item_value)).setText(row.getValue());
			holder.llMain.addView(item);
		}
		// Records without an id, such as SpxxService's placeholder, hide the button.
		holder.detailBtn.setVisibility(keyValue.getId() == null ? View.GONE : View.VISIBLE);
		// 详细
		holder.detailBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context, detail);
				intent.putExtra("id", keyValue.getId());
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
