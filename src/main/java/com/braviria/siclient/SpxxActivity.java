/*
 * Fetches approval records for the logged-in user from the "SP" endpoint on worker threads and
 * hands the results to the UI thread through a Handler. onCreate shows a blocking progress dialog
 * and loads the first page; message 3 then adds the footer, binds the adapter and dismisses the
 * dialog. Tapping the footer loads the next page and posts message 1, which refreshes the adapter
 * and the footer state. The shared mThread lets a new load start only after the previous one has
 * ended, and a failed request posts message 0 to connectFailed.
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
import android.widget.TextView;

import com.braviria.core.BaseActivity;
import com.braviria.core.HttpUtil;
import com.braviria.core.URLContent;
import com.braviria.siclient.service.SpxxService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import util.Column2DownBtnAdapter;
import util.KeyValue;
import util.Utility;

/**
 * Lists approval records one page at a time. Each page has pageSize rows and is appended to
 * listItem, and a footer item loads the next page.
 */
public class SpxxActivity extends BaseActivity {
	private List<KeyValue> listItem = new ArrayList<KeyValue>();
	private ListView listView ;
	private SpxxService spxxService;
	private String userID;
	/**
	 * start is the zero-based offset sent as the "start" parameter, and pageSize is sent as
	 * "limit"; start is written on worker threads.
	 */
	private int pageSize = 5 ,start = 0;
	private TextView moreTextView ;//更多
	private LinearLayout loadProgressBar;//进度
	private Column2DownBtnAdapter listItemAdapter;
	/**
	 * Must equal the handler's case 1, which handles footer loads.
	 */
	private final int pageType = 1;//分页
	private ProgressDialog progressDialog=null;
	private Thread mThread;
	/**
	 * Row count from the server's "total" field. Each chageListView call sets it, and the handler
	 * passes it with the adapter's count to Utility.loadNotice.
	 */
	private int total=0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.spxx);
		super.setCommon(SpxxActivity.this, "审批信息");
		listView = (ListView) findViewById(R.id.listView1);
		userID = super.getLoginUser().getUserID();
		spxxService = new SpxxService();
		progressDialog = ProgressDialog.show(this, "请稍等...", "获取数据中...", true);
		// mThread is still null here, so the first load always starts; the same test in the footer
		// listener drops taps while a load is running.
		if (mThread == null || !mThread.isAlive()) {
			mThread = new Thread() {
				public void run() {
					try {
						chageListView(start, pageSize);
						Message mes = handler.obtainMessage(3);
						handler.sendMessage(mes);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			mThread.start();
		}
		
	}
	private void addPageMore() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.list_page_load, null);
		moreTextView = (TextView) view.findViewById(R.id.more_id);
		loadProgressBar = (LinearLayout) view.findViewById(R.id.load_id);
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
								// The offset moves forward before the request, and back if it
								// fails. With pageSize 5, the pages ask for start 0, 5, 10 and so
								// on.
								start = start + pageSize;
								chageListView(start, pageSize);
								Message mes = handler.obtainMessage(pageType);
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
		listView.addFooterView(view);
	}
	/**
	 * Runs on a worker thread and has the UI thread append rows to listItem. If the result is
	 * empty, one placeholder row is added, built by keyValue(null).
	 */
	private void chageListView(int start,int pageSize){
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("start", String.valueOf(start)));
			params.add(new BasicNameValuePair("limit", String.valueOf(pageSize)));
			params.add(new BasicNameValuePair("personId", userID));
			// The request carries start, limit and personId. A missing "root" or "total" key makes
			// getJSONArray or getInt throw, which lands in the catch below.
			JSONObject json = HttpUtil.doPost(URLContent.getUrl("SP"), params);
				
			JSONArray array = json.getJSONArray("root");
			total = json.getInt("total");
			final List<KeyValue> rows = new ArrayList<KeyValue>();
			if (array != null && array.length() != 0) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonItem = array.getJSONObject(i);
					KeyValue keyValue = spxxService.keyValue(jsonItem);
					rows.add(keyValue);
				}
			} else {
				KeyValue keyValue = spxxService.keyValue(null);
				rows.add(keyValue );
			}
			// Rows are appended on the UI thread because the adapter reads listItem there. This
			// Runnable is queued on the main looper before the caller's handler message, and that
			// looper runs them in order, so listItem already holds the new rows when case 1 or 3
			// runs.
			runOnUiThread(new Runnable() {
				public void run() {
					listItem.addAll(rows);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			this.start = start - pageSize;
			// On failure, the offset moves back and message 0 is posted. Callers still post their
			// own success message afterwards.
			Message mes = handler.obtainMessage(0);
			handler.sendMessage(mes);
		}
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Posted only from the catch in chageListView; the handler passes connectFailed
				// the worker thread and the dialog.
				connectFailed(mThread, progressDialog);
				break;
			case 1:
				// The adapter already wraps listItem, so notifying it shows the appended rows;
				// after two full pages of 5, listItem holds 10 rows.
				listItemAdapter.notifyDataSetChanged();
				Utility.loadNotice(moreTextView, total, listItemAdapter.getCount());
				loadProgressBar.setVisibility(View.GONE);
				break;
			case 2:
				// Refreshes the current adapter and then replaces it with a new one over the same
				// listItem; unlike case 3, it adds no footer.
				listItemAdapter.notifyDataSetChanged();
				loadProgressBar.setVisibility(View.GONE);
				listItemAdapter = new Column2DownBtnAdapter(listItem,
						SpxxActivity.this, SpxxDetailActivity.class);
				Utility.loadNotice(moreTextView, total, listItemAdapter.getCount());
				listView.setAdapter(listItemAdapter);
				break;
			case 3:
				// addFooterView runs before setAdapter, as older ListView versions require. It
				// also creates moreTextView and loadProgressBar, which loadNotice here and case 1
				// later use.
				addPageMore();
				listItemAdapter = new Column2DownBtnAdapter(listItem,
						SpxxActivity.this, SpxxDetailActivity.class);
				Utility.loadNotice(moreTextView, total, listItemAdapter.getCount());
				listView.setAdapter(listItemAdapter);
				// Closes the dialog from onCreate once the first page is bound.
				progressDialog.dismiss();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
}
