/*
 * Lists treatment items in pages of ten, with a text and type search, and shows them through a
 * Column3Adapter on a CornerListView. Each fetch runs chageListView on mThread. That method posts
 * the new rows into listItem on the UI thread, and the thread then sends the handler message 3 for
 * the first page, 1 for a further page asked for from the footer, 2 for a new search, or 0 on
 * failure. start, pageSize, total and listItem are shared between the threads. A new fetch starts
 * only when mThread is not alive, so only one fetch runs at a time.
 */
package com.braviria.siclient;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.braviria.core.BaseActivity;
import com.braviria.core.HttpUtil;
import com.braviria.core.URLContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import util.Column3Adapter;
import util.Utility;

public class ZhenliaoActivity extends BaseActivity {
	/**
	 * Null until message 3 arrives. After that, messages 3 and 2 each replace it with a new
	 * adapter over the current listItem.
	 */
	private Column3Adapter adapter;
	private CornerListView list;
	/**
	 * Changed only on the UI thread: rows are appended by the runnable in chageListView, and a
	 * search replaces the whole list with an empty one.
	 */
	private ArrayList<HashMap<String, String>> listItem;
	private LinearLayout loadProgressBar;
	private TextView moreTextView;
	private TextView nowNumView;// 当前显示多少条数量
	private ProgressDialog progressDialog;
	private Thread mThread;
	private TextView totalView;// 总数量
	/**
	 * start and pageSize are read by the worker thread when it calls chageListView, and total is
	 * set there from the server reply.
	 */
	private int start = 0;
	private int pageSize = 10;
	private int total = 0;

	private View.OnClickListener searchClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A tap before the footer exists (first page not shown) or while a fetch is still running
			// is ignored, so no running fetch fills the new list.
			if (moreTextView == null || mThread.isAlive()) {
				return;
			}
			pageSize = 10;// 多少条一页
			start = 0;// 从第几条开始
			// The old adapter keeps showing its old rows until message 2 builds a new adapter over
			// this fresh list.
			listItem = new ArrayList<HashMap<String, String>>();
			moreTextView.setVisibility(View.GONE);
			loadProgressBar.setVisibility(View.VISIBLE);
			if (mThread == null || !mThread.isAlive()) {
				loadProgressBar.setVisibility(View.VISIBLE);
				mThread = new Thread() {
					public void run() {
						try {
							chageListView(start, pageSize);
							// The rows were posted with runOnUiThread before this send, and both
							// go to the main thread's queue in order, so the rows are already in
							// listItem when message 2 is handled.
							Message mes = handler.obtainMessage(2);
							handler.sendMessage(mes);
						} catch (Exception e) {
							e.printStackTrace();
							Message mes = handler.obtainMessage(0);
							handler.sendMessage(mes);
						}

					}
				};
				mThread.start();
			}
		}

	};

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				connectFailed(mThread, progressDialog);
				// After a failed page or search the footer offers "more" again.
				if (moreTextView != null) {
					moreTextView.setVisibility(View.VISIBLE);
					loadProgressBar.setVisibility(View.GONE);
				}
				break;
			case 1:// 更多刷新
				// This notifies the current adapter, which wraps listItem after message 3 or 2, so
				// the rows appended for the next page appear.
				adapter.notifyDataSetChanged();
				moreTextView.setVisibility(View.VISIBLE);
				loadProgressBar.setVisibility(View.GONE);
				nowNumView.setText("当前显示" + adapter.getCount() + "条记录");
				totalView.setText("共" + total + "条记录");
				break;
			case 2:// 搜索刷新
				adapter.notifyDataSetChanged();
				moreTextView.setVisibility(View.VISIBLE);
				loadProgressBar.setVisibility(View.GONE);
				// A new adapter is needed because the search replaced listItem; the
				// notifyDataSetChanged call above acted on the old adapter.
				adapter=new Column3Adapter(listItem, ZhenliaoActivity.this, true);
				list.setAdapter(adapter);
				nowNumView.setText("当前显示" + adapter.getCount() + "条记录");
				totalView.setText("共" + total + "条记录");
				break;
			case 3:
				// addPageMore runs only here. It creates the footer views that the other cases and
				// the search listener use, so those views stay null until the first page succeeds.
				addPageMore();
				adapter = new Column3Adapter(listItem, ZhenliaoActivity.this, true);
				list.setAdapter(adapter);
				Utility.setListViewHeightBasedOnChildren(list);// 动态调节listView高度
				progressDialog.dismiss();
				nowNumView.setText("当前显示" + adapter.getCount() + "条记录");
				totalView.setText("共" + total + "条记录");
				break;
			}

			super.handleMessage(msg);
		};

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhenliao);
		super.setCommon(this, "诊疗项目");// 设置头
		listItem = new ArrayList<HashMap<String, String>>();
		list=(CornerListView)findViewById(R.id.list_view);

		progressDialog = ProgressDialog.show(ZhenliaoActivity.this, "请稍等...", "获取数据中...", true);
		if (mThread == null || !mThread.isAlive()) {
			mThread = new Thread() {
				public void run() {
					try {
						// A failed fetch throws, and message 0 is sent instead of 3.
						chageListView(start, pageSize);
						Message mes = handler.obtainMessage(3);
						handler.sendMessage(mes);
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendMessage(handler.obtainMessage(0));
					}
				}
			};
			mThread.start();
		}
		Button searchBtn= (Button) findViewById(R.id.button1);
		searchBtn.setOnClickListener(searchClickListener);
	}

	/**
	 * Inflates list_page_load as the list footer and keeps its total, current-count, more and
	 * loading views in fields. Its more link fetches the next page, but only when no fetch is
	 * running.
	 */
	private void addPageMore() {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View view = layoutInflater.inflate(R.layout.list_page_load, null);
		view.findViewById(R.id.pageBottom).setVisibility(View.VISIBLE);
		
		totalView = (TextView) view.findViewById(R.id.total);
		nowNumView = (TextView) view.findViewById(R.id.nowNum);
		this.moreTextView = (TextView) view.findViewById(R.id.more_id);
		this.loadProgressBar = (LinearLayout) view.findViewById(R.id.load_id);

		moreTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moreTextView.setVisibility(View.GONE);
				loadProgressBar.setVisibility(View.VISIBLE);
				if (mThread == null || !mThread.isAlive()) {
					loadProgressBar.setVisibility(View.VISIBLE);
					mThread = new Thread() {
						public void run() {
							try {
								// This advances the shared start field before fetching. For
								// example, start 0 with page size 10 fetches rows 10 to 19. A
								// failed fetch moves start back.
								start=start+pageSize;
								chageListView(start,pageSize);
								Message mes = handler.obtainMessage(1);
								handler.sendMessage(mes);
							} catch (Exception e) {
								e.printStackTrace();
								start=start-pageSize;
								handler.sendMessage(handler.obtainMessage(0));
							}
						}
					};
					mThread.start();
				}
			}
		});

		// The footer is added before case 3 calls setAdapter, so the first adapter is set on a
		// list that already has its footer.
		list.addFooterView(view);

	}

	/**
	 * Appends one page of rows to listItem, using the current search text and type, and sets
	 * total. The rows are appended on the UI thread; any failure is thrown on, adding no rows.
	 */
	private void chageListView(int start, int pageSize) {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("start", String.valueOf(start)));
			params.add(new BasicNameValuePair("limit", String.valueOf(pageSize)));
			EditText editText=(EditText)this.findViewById(R.id.editText1);
			Spinner spinner1=(Spinner)this.findViewById(R.id.spinner1);
			String searchName=editText.getText().toString();
			params.add(new BasicNameValuePair("searchName", searchName));
			String searchType="";
			// Spinner position 0 means no type filter, which is sent as an empty searchType.
			if(spinner1.getSelectedItemPosition()!=0){
				searchType=spinner1.getSelectedItem().toString();
			}
			
			params.add(new BasicNameValuePair("searchType", searchType));
			JSONObject json = HttpUtil.doPost(URLContent.getUrl("ZLXM_CX"), params);
			// A missing root or total key makes these getters throw, which ends the fetch without
			// adding any rows.
			JSONArray array = json.getJSONArray("root");
			total=json.getInt("total");
			final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonItem = array.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();
					// Each reply field is copied into the keys id and column1 to column3.
					// String.valueOf turns a JSON null into the text "null", and a missing field
					// throws.
					map.put("id", String.valueOf(jsonItem.get("aka090")));
					map.put("column1", String.valueOf(jsonItem.get("aka091")));
					map.put("column2", String.valueOf(jsonItem.get("aka063")));
					map.put("column3", String.valueOf(jsonItem.get("aka065")));
					
					rows.add(map);
				}
			}
			// Appending on the UI thread keeps listItem from changing while the list is reading
			// it. The caller's message is queued after this runnable, so it is handled after the
			// rows are added.
			runOnUiThread(new Runnable() {
				public void run() {
					listItem.addAll(rows);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

}
