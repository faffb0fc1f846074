/*
 * Shows the logged-in user's change records as a paged list, fetching each page over HTTP on a
 * background thread and updating the UI through a Handler. onCreate loads the first page and posts
 * message 3, which adds the footers and binds an adapter over listItem; the "more" footer then
 * loads later pages and posts message 1. chageListView is the shared fetch step: it sends start,
 * limit and the user ID, records the server's total, and appends the parsed rows to listItem on
 * the UI thread. The fields start, total and listItem are shared between the worker threads and
 * the handler.
 */
package com.braviria.siclient;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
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

import util.Utility;

public class ChangeActivity extends BaseActivity {
	private ProgressDialog progressDialog;
	private String userID;
	private ListView list;
	private SimpleAdapter adapter;
	/**
	 * Backing rows for the SimpleAdapter; rows are only ever appended, and only on the UI thread,
	 * so a notify is enough for the list to show them.
	 */
	private ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();
	/**
	 * Records requested per page, and also the step added to start for each further page.
	 */
	private int pageSize = 5;
	/**
	 * Offset of the most recently requested page; the first page uses 0.
	 */
	private int start = 0;
	private TextView moreTextView;
	private LinearLayout loadProgressBar;
	/**
	 * Record count reported by the server on the last successful fetch, passed with the adapter's
	 * row count to Utility.loadNotice.
	 */
	private int total = 0;
	private final int pageType = 1;// 页面类型标记 1：变更记录

	private Thread mThread;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change);
		super.setCommon(this, "变更情况");
		list = (ListView) findViewById(R.id.listView1);
		userID = super.getLoginUser().getUserID(); // 获取用户身份证号
		progressDialog = ProgressDialog.show(ChangeActivity.this, "请稍等...",
				"获取数据中...", true);
		// The isAlive check keeps a second fetch from starting while one is still running.
		if (mThread == null || !mThread.isAlive()) {
			mThread = new Thread() {
				@Override
				public void run() {
					try {
						// 拿第一页数据
						chageListView(start, pageSize);
						Message mes = handler.obtainMessage(3); // 执行耗时的方法之后发送消给handler
						handler.sendMessage(mes);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			mThread.start();
		}
	}

	private SimpleAdapter getAdapter() {
		// Each call builds a new adapter over the same listItem, binding the six map keys filled
		// in chageListView to the six text views of the item layout in the same order.
		adapter = new SimpleAdapter(this, listItem, R.layout.changeitem,
				new String[] { "textView1", "textView2", "textView3",
						"textView4", "textView5", "textView6" }, new int[] {
						R.id.textView1, R.id.textView2, R.id.textView3,
						R.id.textView4, R.id.textView5, R.id.textView6 });
		return adapter;
	}

	// handle
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message codes: 0 means a fetch failed, 1 a further page was appended, 2 a reload, 3
			// the first page is ready.
			switch (msg.what) {
			case 0:
				connectFailed(mThread, progressDialog);
				break;
			// Next page loaded: rows were appended on this thread to listItem, which the adapter
			// already wraps, so notifying is enough.
			case 1:// 完成主界面更新,拿到数据
				adapter.notifyDataSetChanged();
				// 更新加载进度
				Utility.loadNotice(moreTextView, total, adapter.getCount());
				// 隐藏加载进度
				loadProgressBar.setVisibility(View.GONE);
				break;

			case 2:// 重新拿数据
				adapter.notifyDataSetChanged();
				// 隐藏加载进度
				loadProgressBar.setVisibility(View.GONE);
				// The old adapter is notified first and then replaced by a fresh one over the same
				// rows, which the list is rebound to.
				adapter = getAdapter();
				Utility.loadNotice(moreTextView, total, adapter.getCount());
				list.setAdapter(adapter);
				break;

			case 3:
				// Footers are added before setAdapter, which ListView on older platform versions
				// requires; this call also creates moreTextView and loadProgressBar, which cases 1
				// and 2 use.
				addPageMore(); // 添加更多按钮
				adapter = getAdapter();
				Utility.loadNotice(moreTextView, total, adapter.getCount());
				list.setAdapter(adapter);
				// This is the only dismiss in this class on the success path, so the dialog stays
				// up until the first page is bound.
				progressDialog.dismiss();
				break;
			}
			super.handleMessage(msg);
		}
	};

	// 添加页码布局
	private void addPageMore() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.list_page_load, null);
		moreTextView = (TextView) view.findViewById(R.id.more_id);
		loadProgressBar = (LinearLayout) view.findViewById(R.id.load_id);
		// 点击加载更过

		moreTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moreTextView.setVisibility(View.GONE);
				loadProgressBar.setVisibility(View.VISIBLE);
				// If a fetch is still running, the click only swaps the link for the progress bar
				// and starts no new thread.
				if (mThread == null || !mThread.isAlive()) {
					// 进度提示
					loadProgressBar.setVisibility(View.VISIBLE);
					mThread = new Thread() {
						@Override
						public void run() {
							try {
								// The offset advances before the request, so with pageSize 5 the
								// second page asks for start=5, the third for start=10; a failed
								// request moves it back.
								start = start + pageSize;
								chageListView(start, pageSize);
								Message mes = handler.obtainMessage(1);
								handler.sendMessage(mes);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					};
					mThread.start();
				}
			}
		});
		// The load-more footer is added first, so it sits directly under the rows and above the
		// notice footer.
		list.addFooterView(view);

		// 添加温馨提示
		View view_ts = LayoutInflater.from(this).inflate(R.layout.wxts, null);
		((TextView) view_ts.findViewById(R.id.text))
				.setText("以上是您参保以来历次变更记录。");
		list.addFooterView(view_ts);
	}

	// 查询变更情况
	private void chageListView(int start, int pageSize) {
		try {
			// 构造post参数
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("start", String.valueOf(start)));// 当前第一条数据的起始位置
			params.add(new BasicNameValuePair("limit", String.valueOf(pageSize)));// 每页显示的记录数
			params.add(new BasicNameValuePair("personId", userID));// 个人身份号码
			JSONObject json = HttpUtil.doPost(URLContent.getUrl("BG"),
					params);
			// getJSONArray and getInt throw if their key is missing, which sends control to the
			// catch block and counts as a failed page.
			JSONArray array = json.getJSONArray("root");
			// 记录总数
			total = json.getInt("total");
			// Rows are collected in a local list first so that listItem, which the adapter reads
			// on the UI thread, is only changed there.
			final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonItem = array.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("textView1", "变更类型：");
					// Each row pairs a fixed label with a value; String.valueOf turns any JSON
					// value, numbers included, into text, and a missing aac050, aae035 or unit key
					// throws and fails the whole page.
					map.put("textView2", String.valueOf(jsonItem.get("aac050")));
					map.put("textView3", "变更时间：");
					map.put("textView4", String.valueOf(jsonItem.get("aae035")));
					map.put("textView5", "单位名称：");
					map.put("textView6", String.valueOf(jsonItem.get("unit")));
					rows.add(map);
				}
			}
			// Called from the worker, runOnUiThread posts to the main looper before the caller's
			// sendMessage, and both are queued in order there, so the rows are in listItem by the
			// time case 1 or 3 counts them.
			runOnUiThread(new Runnable() {
				public void run() {
					listItem.addAll(rows);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			// Writes the field, not the parameter: with pageSize 5, a failed request for start=10
			// sets start back to 5, so the next tap asks for 10 again; a failed first page leaves
			// -5, so the next tap asks for 0.
			this.start = start - pageSize;
			Message mes = handler.obtainMessage(0);
			handler.sendMessage(mes);
		}
	}

}
