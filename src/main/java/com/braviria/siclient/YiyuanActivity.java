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

import util.Column2LeftAdapter;
import util.Utility;

/**
 * Paged list of designated hospitals; data loads on worker threads and every view change is posted
 * back through the handler by message code.
 */
public class YiyuanActivity extends BaseActivity {

	private CornerListView list;
	private Column2LeftAdapter adapter;
	private TextView moreTextView;
	private LinearLayout loadProgressBar;
	private TextView nowNumView;
	private TextView totalView;
	private Thread mThread;
	private ProgressDialog progressDialog;
	/**
	 * Shared between worker threads and the UI thread; worker threads hand their rows to the UI
	 * thread, which appends them before the handler message arrives.
	 */
	private ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();
	private int pageSize = 10;
	/**
	 * Offset of the next page; the "more" footer advances it by pageSize before fetching and moves
	 * it back when the fetch fails, and search resets it to 0.
	 */
	private int start = 0;
	/**
	 * Written by the last fetch from the response "total"; only used for the "共 N 条记录" label.
	 */
	private int total = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_yiyuan);
		super.setCommon(this, "定点医院");
		this.list = (CornerListView) this.findViewById(R.id.list_view);
		
		//显示请稍等..的进度条
		progressDialog = ProgressDialog.show(this, "请稍等...", "获取数据中...", true);
		// Only one fetch runs at a time; a tap while a thread is still alive is ignored rather
		// than queued.
		if (mThread == null || !mThread.isAlive()) {
			mThread = new Thread() {
				@Override
				public void run() {
					try {
						chageListView(start, pageSize);
						// Message 3 builds the footer and the first adapter; a failed fetch
						// throws and sends 0 instead.
						Message mes = handler.obtainMessage(3);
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
		
		Button searchBtn = (Button) findViewById(R.id.button1);
		searchBtn.setOnClickListener(searchClickListener);
		
	}
	
	@SuppressWarnings("deprecation")
	private void addPageMore() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.list_page_load, null);
		// Unlike ZhengceActivity, this footer also shows the shown/total counters.
		view.findViewById(R.id.pageBottom).setVisibility(View.VISIBLE);
		this.totalView = (TextView) view.findViewById(R.id.total);
		this.nowNumView = (TextView) view.findViewById(R.id.nowNum);
		this.moreTextView = (TextView) view.findViewById(R.id.more_id);
		this.loadProgressBar = (LinearLayout) view.findViewById(R.id.load_id);
		this.moreTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				moreTextView.setVisibility(View.GONE);
				loadProgressBar.setVisibility(View.VISIBLE);
				if (mThread == null || !mThread.isAlive()) {
					loadProgressBar.setVisibility(View.VISIBLE);
					mThread = new Thread() {
						@Override
						public void run() {
							try {
								// The offset moves forward before the request, so 0 becomes 10 for
								// the second page; a failed request moves it back.
								start = start + pageSize;
								chageListView(start, pageSize);
								Message mes = handler.obtainMessage(1);
								handler.sendMessage(mes);	
							} catch (Exception e) {
								e.printStackTrace();
								start = start - pageSize;
								handler.sendMessage(handler.obtainMessage(0));
							}
						}
					};
					mThread.start();
				}
			}
		});
		
		// Footer must exist before message 1 or 2 touches moreTextView, loadProgressBar or the
		// counters.
		list.addFooterView(view);
	}
	
	private View.OnClickListener searchClickListener = new android.view.View.OnClickListener() {
		public void onClick(View v) {
			// A tap before the footer exists (first page not shown) or while a fetch is still running
			// is ignored, so no running fetch fills the new list.
			if (moreTextView == null || mThread.isAlive()) {
				return;
			}
			pageSize = 10;
			start = 0;
			// A fresh list replaces the old one, so the current adapter still holds the old
			// results until message 2 installs a new adapter.
			listItem = new ArrayList<HashMap<String, String>>();
			// Message 3 already ran addPageMore, as the check above makes sure.
			moreTextView.setVisibility(View.GONE);
			loadProgressBar.setVisibility(View.VISIBLE);
			if (mThread == null || !mThread.isAlive()) {
				loadProgressBar.setVisibility(View.VISIBLE);
				mThread = new Thread() {
					@Override
					public void run() {
						try {
							chageListView(start, pageSize);
							Message mes = handler.obtainMessage(2);
							handler.sendMessage(mes);
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendMessage(handler.obtainMessage(0));
						}
					}
				};
				mThread.start();
			}
		}
	};
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// 0 = connection failure, 1 = next page appended, 2 = search results, 3 = first load.
			switch (msg.what) {
			case 0:
				//提示错误信息
				connectFailed(mThread,progressDialog);
				// After a failed page or search the footer offers "more" again.
				if (moreTextView != null) {
					moreTextView.setVisibility(View.VISIBLE);
					loadProgressBar.setVisibility(View.GONE);
				}
				break;
			case 1:
				// The rows were appended to the same list object on this thread, so a refresh is
				// enough to show them.
				adapter.notifyDataSetChanged();
				moreTextView.setVisibility(View.VISIBLE);
				loadProgressBar.setVisibility(View.GONE);
				nowNumView.setText("当前显示" + adapter.getCount() + "条记录");
				totalView.setText("共" + total + "条记录");
				break;
			case 2:
				adapter.notifyDataSetChanged();
				totalView.setText("共" + total + "条记录");
				moreTextView.setVisibility(View.VISIBLE);
				loadProgressBar.setVisibility(View.GONE);
				
				// A new adapter is needed here because search swapped listItem for a new list.
				adapter = new Column2LeftAdapter(listItem, YiyuanActivity.this, YiyuanDetailActivity.class, true);
				list.setAdapter(adapter);
				
				nowNumView.setText("当前显示" + adapter.getCount() + "条记录");
				totalView.setText("共" + total + "条记录");
				break;
			case 3:
				addPageMore();
				
				adapter = new Column2LeftAdapter(listItem, YiyuanActivity.this, YiyuanDetailActivity.class, true);
				list.setAdapter(adapter);
				// The list view's height is recalculated from its rows only on first load; later
				// pages and searches do not call this.
				Utility.setListViewHeightBasedOnChildren(list);
				
				nowNumView.setText("当前显示" + adapter.getCount() + "条记录");
				totalView.setText("共" + total + "条记录");
				
				//去掉进度条
				progressDialog.dismiss();
				break;
				
			}
			super.handleMessage(msg);
		}
	};
	
	// 获取列表数据
	private void chageListView(int start, int limit) {
		// Every failure, including a bad response, is printed and thrown on, so callers post their
		// failure message.
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("start", String.valueOf(start)));
			params.add(new BasicNameValuePair("limit", String.valueOf(limit)));
			params.add(new BasicNameValuePair("type", "医院"));
			
			EditText editText = (EditText) findViewById(R.id.editText1);
			Spinner spinner1 = (Spinner) findViewById(R.id.spinner1);
			String searchName = editText.getText().toString();
			params.add(new BasicNameValuePair("searchName", searchName));
			
			String searchType = "";
			// Spinner positions 1 to 3 map to 省, 市 and 区; position 0 or any other sends an empty
			// searchType.
			if(spinner1.getSelectedItemPosition() == 1){
				searchType = "省";
			}else if(spinner1.getSelectedItemPosition() == 2){
				searchType = "市";
			}else if(spinner1.getSelectedItemPosition() == 3){
				searchType = "区";
			}
			params.add(new BasicNameValuePair("searchType", searchType));

			
			// Runs on a worker thread; findViewById and getText above also run off the UI thread.
			JSONObject json = HttpUtil.doPost(URLContent.getUrl("DDYY_CX"), params);
			JSONArray array = json.getJSONArray("root");
			total = json.getInt("total");

			// getJSONArray throws rather than returning null, so a missing "root" ends in the
			// catch with total unchanged.
			final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
			if (array != null) {
				
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonItem = array.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("id", String.valueOf(jsonItem.get("akb020")));
					map.put("item_title", String.valueOf(jsonItem.get("akb021")));
					map.put("item_value", String.valueOf(jsonItem.get("aka101")));
					rows.add(map);
				}
			}
			// The adapter reads listItem on the UI thread, so the rows are appended there.
			runOnUiThread(new Runnable() {
				public void run() {
					listItem.addAll(rows);
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new RuntimeException(ex);
		}
	}
	
}
