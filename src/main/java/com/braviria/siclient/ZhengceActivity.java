/*
 * Shows a paged list of policy items and opens the detail screen for a tapped row. onCreate
 * fetches the first page on a worker thread. Message 3 then adds the "more" footer, binds listItem
 * to a SimpleAdapter, wires the row click and closes the dialog. Each tap on "more" fetches the
 * next page on a new thread, and message 1 refreshes the adapter. Any failure sends message 0.
 * chageListView is shared by both paths and appends rows to listItem on the UI thread.
 */
package com.braviria.siclient;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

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

public class ZhengceActivity extends BaseActivity {
	private ListView list;
	private SimpleAdapter adapter;
	private TextView moreTextView;
	private LinearLayout loadProgressBar;
	private Thread mThread;
	private ProgressDialog progressDialog;
	private ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();
	private int pageSize = 10;
	/**
	 * Offset of the next page. The footer advances it by pageSize before fetching and moves it
	 * back when the fetch fails.
	 */
	private int start = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_zhengce);
		super.setCommon(this, "政策法规");
		this.list = (ListView) this.findViewById(R.id.listView1);
		
		//显示请稍等..的进度条
		progressDialog = ProgressDialog.show(this, "请稍等...", "获取数据中...", true);
		if (mThread == null || !mThread.isAlive()) {
			mThread = new Thread() {
				@Override
				public void run() {
					try {
						// The first request asks for start 0 and limit 10.
						chageListView(start, pageSize);
						Message mes = handler.obtainMessage(3);
						// Message 3 dismisses the progress dialog after the first page, and
						// message 0 after a failure.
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
	
	@SuppressWarnings("deprecation")
	private void addPageMore() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.list_page_load, null);
		// The footer is only built by message 3, so moreTextView stays null until the first page
		// is shown, and message 0 checks for that.
		this.moreTextView = (TextView) view.findViewById(R.id.more_id);
		this.loadProgressBar = (LinearLayout) view.findViewById(R.id.load_id);
		this.moreTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				moreTextView.setVisibility(View.GONE);
				loadProgressBar.setVisibility(View.VISIBLE);
				// If a fetch is still running, the tap only swaps the footer to its progress view
				// and starts no thread. The running fetch's own message restores the footer.
				if (mThread == null || !mThread.isAlive()) {
					loadProgressBar.setVisibility(View.VISIBLE);
					mThread = new Thread() {
						@Override
						public void run() {
							try {
								// Advances the offset before fetching, so page 2 requests
								// start=10; a failure rolls it back.
								start = start + pageSize;
								chageListView(start, pageSize);
								Message mes = handler.obtainMessage(1);
								handler.sendMessage(mes);	
							} catch (Exception e) {
								e.printStackTrace();
								start = start - pageSize;
								Message mes = handler.obtainMessage(0);
								handler.sendMessage(mes);
							}
						}
					};
					mThread.start();
				}
			}
		});
		
		// The footer row is not an item: only its "more" text responds to a tap.
		list.addFooterView(view, null, false);
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				//提示错误信息
				connectFailed(mThread,progressDialog);
				// After a failed page the footer offers "more" again.
				if (moreTextView != null) {
					moreTextView.setVisibility(View.VISIBLE);
					loadProgressBar.setVisibility(View.GONE);
				}
				break;
			case 1:
				// Rows were appended to the same listItem on this thread, so refreshing the existing
				// adapter shows them.
				adapter.notifyDataSetChanged();
				moreTextView.setVisibility(View.VISIBLE);
				loadProgressBar.setVisibility(View.GONE);
				// Unlike the hospital list, this screen shows no row counts, so a refresh and a
				// footer reset are all case 1 needs.
				break;
			case 3:
				addPageMore();
				//生成适配器的Item和动态数组对应的元素
				adapter = new SimpleAdapter(
						ZhengceActivity.this,
						listItem, // 数据来源
						R.layout.zhengce_item, // ListItem的XML实现
						// 动态数组中与各子项对应的键
						new String[] { "newsId", "textView1","textView2" },
						// zhengce_item里面对应的三个TextView ID
						new int[] { R.id.newsId, R.id.textView1, R.id.textView2 });
				// 添加并且显示
				list.setAdapter(adapter);

				// 添加点击
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					 // Reads the id from the hidden newsId view of the clicked row; the footer row
					 // is not clickable as an item.
					 public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
						Intent intent = new Intent();  
						String id2 = "";
						TextView newsIdText = (TextView) v.findViewById(R.id.newsId);
						// An empty id shows a toast and opens nothing. Otherwise the text is
						// passed as the "id" extra to ZhengceDetailActivity.
						if(newsIdText.getText() == null || "".equals(newsIdText.getText())){
							Toast.makeText(getApplicationContext() ,"很抱歉，数据错误！",Toast.LENGTH_SHORT).show();
						} else {
							id2 = newsIdText.getText().toString();
							intent.putExtra("id", id2); 
							intent.setClass(ZhengceActivity.this, ZhengceDetailActivity.class);
							startActivity(intent);
						}
					 }
				});
				//去掉进度条
				progressDialog.dismiss();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	// 获取列表数据
	private void chageListView(int start, int limit) {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("start", String.valueOf(start)));
			params.add(new BasicNameValuePair("limit", String.valueOf(limit)));
			
			// The reply must hold a "root" array. getJSONArray throws otherwise, and the catch
			// below turns that into a failure for the caller.
			JSONObject json = HttpUtil.doPost(URLContent.getUrl("ZCFG_CX"), params);
			JSONArray array = json.getJSONArray("root");

			final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonItem = array.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();
					// newsId carries the ncHtmlurl value, which the row click later sends on as
					// the detail id.
					map.put("newsId", String.valueOf(jsonItem.get("ncHtmlurl")));
					map.put("textView1", String.valueOf(jsonItem.get("ncTilt")));
					map.put("textView2", String.valueOf(jsonItem.get("ncTime")));
					rows.add(map);
				}
			}
			// The adapter reads listItem on the UI thread, so the rows are appended there.
			runOnUiThread(new Runnable() {
				// runOnUiThread, called from the worker, queues this append on the main thread
				// before the caller's handler message. The append therefore runs before message 1
				// or 3 is handled. For example, page 2 adds 10 rows, and the refresh that follows
				// shows 20.
				public void run() {
					listItem.addAll(rows);
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
			// Rethrowing as an unchecked exception lets the caller's run() catch it, roll back
			// start on the "more" path and send message 0.
			throw new RuntimeException(ex);
		}
	}
	
}
