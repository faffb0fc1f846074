/*
 * Shows an approval list screen. onCreate builds two fixed rows, each a HashMap whose keys name
 * the row layout's views, and hands them to ApproveAdapter, which binds every key to the view with
 * the matching id. Odd-numbered keys such as textView11 hold field labels and the next key holds
 * the value, e.g. textView11 "入院时间：" with textView12 "2012-08-10". ViewHolder caches a row's views
 * so a recycled row is rebound without new lookups. Each row's detail button opens
 * ApproveDetailActivity, and the back button from BaseActivity.setCommon leads to MainActivity2
 * because no back class is set.
 */
package com.braviria.siclient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.braviria.core.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import util.Utility;

/**
 * @审批信息
 */
public class ApproveActivity extends BaseActivity {

	private ArrayList<HashMap<String, String>> listItem;// 父条目List

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shenpi);
		// setCommon needs the layout set just above, because it looks up the header title and
		// buttons in it.
		super.setCommon(this, "审批信息");

		// 声明map key和value都是String类型
		ListView list = (ListView) findViewById(R.id.listView1);
		// This is the local list of rows, and each entry becomes one list row in insertion order.
		ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();

		// Every row must carry all fifteen keys the adapter reads. A missing key yields null from
		// get, and that null is passed to setText as it is.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("textView11", "入院时间：");
		map.put("textView12", "2012-08-10");
		map.put("textView13", "症状：");
		map.put("textView14", "急性脑梗塞，轻度昏迷");
		map.put("textView15", "审批医院名称：");
		map.put("textView16", "吉林市北华大学附属医院");
		map.put("textView17", "审批疾病名称：");
		map.put("textView18", "");
		map.put("textView19", "审批有效标志：");
		map.put("textView110", "待讨论");
		map.put("textView111", "审批开始时间：");
		map.put("textView112", "2012-09-05");
		map.put("textView113", "审批终止时间：");
		map.put("textView114", "2012-11-15");
		map.put("detailBtn", "详细");
		listItem.add(map);

		// A fresh map is needed for the second row, because reusing the first would make both list
		// entries the same object.
		map = new HashMap<String, String>();
		map.put("textView11", "入院时间：");
		map.put("textView12", "2012-08-10");
		map.put("textView13", "症状：");
		map.put("textView14", "胃痛");
		map.put("textView15", "审批医院名称：");
		map.put("textView16", "长春市中医院");
		map.put("textView17", "审批疾病名称：");
		map.put("textView18", "急性胃炎");
		map.put("textView19", "审批有效标志：");
		map.put("textView110", "待讨论");
		map.put("textView111", "审批开始时间：");
		map.put("textView112", "2012-09-05");
		map.put("textView113", "审批终止时间：");
		map.put("textView114", "2012-11-15");
		map.put("detailBtn", "详细");
		listItem.add(map);

		// 生成适配器的Item和动态数组对应的元素
		ApproveAdapter listItemAdapter = new ApproveAdapter(listItem, this);

		// 添加并且显示
		list.setAdapter(listItemAdapter);

		// Runs after setAdapter so the list already has its adapter and rows.
		Utility.setListViewHeightBasedOnChildren(list);

		View viewItem = getLayoutInflater().inflate(
				R.layout.shenpiitem, null);

		// 详细事件
		Button detailBtn = (Button) viewItem.findViewById(R.id.detailBtn);
		detailBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ApproveActivity.this, ApproveDetailActivity.class);
				startActivity(intent);
			}
		});
	}

	/* 自定义的Adapter */
	class ApproveAdapter extends BaseAdapter {
		/**
		 * Built once from the activity's context and reused for every row.
		 */
		private LayoutInflater mInflater;
		private ArrayList<HashMap<String, String>> list;

		public ApproveAdapter(ArrayList<HashMap<String, String>> list,
				Context context) {
			this.list = list;
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * The row count follows the list size, so an empty list shows no rows.
		 */
		public int getCount() {
			return list.size();
		}

		/**
		 * Returns the row's HashMap, so callers read fields by the same key names.
		 */
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		/**
		 * Positions double as IDs, since the items have no IDs of their own.
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Uses view-holder binding: a new row inflates shenpiitem and caches its fifteen views in
		 * a ViewHolder stored as the tag. A recycled convertView reuses that tag, so every field
		 * is set again for the new position.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = this.mInflater.inflate(R.layout.shenpiitem, null);

				holder.setTextView11((TextView) convertView
						.findViewById(R.id.textView11));
				holder.setTextView12((TextView) convertView
						.findViewById(R.id.textView12));
				holder.setTextView13((TextView) convertView
						.findViewById(R.id.textView13));
				holder.setTextView14((TextView) convertView
						.findViewById(R.id.textView14));
				holder.setTextView15((TextView) convertView
						.findViewById(R.id.textView15));
				holder.setTextView16((TextView) convertView
						.findViewById(R.id.textView16));
				holder.setTextView17((TextView) convertView
						.findViewById(R.id.textView17));
				holder.setTextView18((TextView) convertView
						.findViewById(R.id.textView18));
				holder.setTextView19((TextView) convertView
						.findViewById(R.id.textView19));
				holder.setTextView110((TextView) convertView
						.findViewById(R.id.textView110));
				holder.setTextView111((TextView) convertView
						.findViewById(R.id.textView111));
				holder.setTextView112((TextView) convertView
						.findViewById(R.id.textView112));
				holder.setTextView113((TextView) convertView
						.findViewById(R.id.textView113));
				holder.setTextView114((TextView) convertView
						.findViewById(R.id.textView114));
				// The detail view is held as a TextView, and a Button is a TextView, so either
				// widget type fits this cast.
				holder.setDetailBtn((TextView) convertView
						.findViewById(R.id.detailBtn));

				// Stored on the row view so later calls for a recycled row can skip the
				// findViewById lookups.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// All fifteen views are set on every call, because a recycled row still shows the
			// previous position's text.
			holder.getTextView11().setText(list.get(position).get("textView11"));
			holder.getTextView12().setText(list.get(position).get("textView12"));
			holder.getTextView13().setText(list.get(position).get("textView13"));
			holder.getTextView14().setText(list.get(position).get("textView14"));
			holder.getTextView15().setText(list.get(position).get("textView15"));
			holder.getTextView16().setText(list.get(position).get("textView16"));
			holder.getTextView17().setText(list.get(position).get("textView17"));
			holder.getTextView18().setText(list.get(position).get("textView18"));
			holder.getTextView19().setText(list.get(position).get("textView19"));
			holder.getTextView110().setText(list.get(position).get("textView110"));
			holder.getTextView111().setText(list.get(position).get("textView111"));
			holder.getTextView112().setText(list.get(position).get("textView112"));
			holder.getTextView113().setText(list.get(position).get("textView113"));
			holder.getTextView114().setText(list.get(position).get("textView114"));
			holder.getDetailBtn().setText(list.get(position).get("detailBtn"));

			// 列表中的详细按钮跳转到审批明细
			holder.getDetailBtn().setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(ApproveActivity.this, ApproveDetailActivity.class);
					startActivity(intent);
				}
			});

			// The same view is returned whether it was freshly inflated or recycled.
			return convertView;
		}
	}

	// 存放控件的对象
	class ViewHolder {
		private TextView textView11;
		private TextView textView12;
		private TextView textView13;
		private TextView textView14;
		private TextView textView15;
		private TextView textView16;
		private TextView textView17;
		private TextView textView18;
		private TextView textView19;
		private TextView textView110;
		private TextView textView111;
		private TextView textView112;
		private TextView textView113;
		private TextView textView114;
		private TextView detailBtn;

		public TextView getTextView11() {
			return textView11;
		}

		public void setTextView11(TextView textView11) {
			this.textView11 = textView11;
		}

		public TextView getTextView12() {
			return textView12;
		}

		public void setTextView12(TextView textView12) {
			this.textView12 = textView12;
		}

		public TextView getTextView13() {
			return textView13;
		}

		public void setTextView13(TextView textView13) {
			this.textView13 = textView13;
		}

		public TextView getTextView14() {
			return textView14;
		}

		public void setTextView14(TextView textView14) {
			this.textView14 = textView14;
		}

		public TextView getTextView15() {
			return textView15;
		}

		public void setTextView15(TextView textView15) {
			this.textView15 = textView15;
		}

		public TextView getTextView16() {
			return textView16;
		}

		public void setTextView16(TextView textView16) {
			this.textView16 = textView16;
		}

		public TextView getTextView17() {
			return textView17;
		}

		public void setTextView17(TextView textView17) {
			this.textView17 = textView17;
		}

		public TextView getTextView18() {
			return textView18;
		}

		public void setTextView18(TextView textView18) {
			this.textView18 = textView18;
		}

		public TextView getTextView19() {
			return textView19;
		}

		public void setTextView19(TextView textView19) {
			this.textView19 = textView19;
		}

		public TextView getTextView110() {
			return textView110;
		}

		public void setTextView110(TextView textView110) {
			this.textView110 = textView110;
		}

		public TextView getTextView111() {
			return textView111;
		}

		public void setTextView111(TextView textView111) {
			this.textView111 = textView111;
		}

		public TextView getTextView112() {
			return textView112;
		}

		public void setTextView112(TextView textView112) {
			this.textView112 = textView112;
		}

		public TextView getTextView113() {
			return textView113;
		}

		public void setTextView113(TextView textView113) {
			this.textView113 = textView113;
		}

		public TextView getTextView114() {
			return textView114;
		}

		public void setTextView114(TextView textView114) {
			this.textView114 = textView114;
		}

		public TextView getDetailBtn() {
			return detailBtn;
		}

		public void setDetailBtn(TextView detailBtn) {
			this.detailBtn = detailBtn;
		}
	}
}
