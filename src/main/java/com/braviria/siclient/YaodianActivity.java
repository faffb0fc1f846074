package com.braviria.siclient;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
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

import util.QuickPayExpandableListAdapter;

/**
 * Paged, searchable list of pharmacies; each group row is one record and its children hold the
 * address and phone.
 */
public class YaodianActivity extends BaseActivity{

	private Thread mThread;
	private ProgressDialog progressDialog;
	private ExpandableListView listView;
	private QuickPayExpandableListAdapter adapter;
	private ArrayList<HashMap<String, String>> groups;
	private ArrayList<List<HashMap<String, String>>> children;
	// 分页
	private TextView moreTextView;
	// 当前显示几条记录
	private TextView nowNumView;
	// 共几条记录总数
	private TextView totalView;
	// 分页加载显示信息
	private LinearLayout loadProgressBar;
	// 每页显示的条数
	private int pageSize = 10;
	// 起始点
	private int start = 0;
	// 总数量
	private int total = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yaodian);
		super.setCommon(this, "定点药店");
		
		groups = new ArrayList<HashMap<String, String>>();
		children = new ArrayList<List<HashMap<String, String>>>();
		
		listView = (ExpandableListView) findViewById(R.id.list_view);

		progressDialog = ProgressDialog.show(this, "请稍等...", "获取数据中...", true);

		// The worker thread fetches off the UI thread and hands the rows to the UI thread, where
		// groups and children grow and the handler shows them; a second load is not started while
		// one is still running.
		if (mThread == null || !mThread.isAlive()) {
			mThread = new Thread() {
				@Override
				public void run() {
					try {
						// If this fetch fails chageListView throws, so message 0 is sent instead of
						// 3.
						chageListView(start, pageSize);
						// 消息，可以根据此消息的what的值否定是那个请求返回的数据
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
		
		Button searchBtn = (Button)findViewById(R.id.button1);
		searchBtn.setOnClickListener(searchClickListener);
		
	}
	
	private View.OnClickListener searchClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View arg0) {
			// A tap before the footer exists (first page not shown) or while a fetch is still running
			// is ignored, so no running fetch fills the new list.
			if (moreTextView == null || mThread.isAlive()) {
				return;
			}
			// 每页显示的条数
			pageSize = 10;
			// 起始点
			start = 0;
			
			// Fresh lists drop the earlier results; the new adapter built for message 2 binds to
			// these lists, not the old ones.
			groups = new ArrayList<HashMap<String, String>>();
			children = new ArrayList<List<HashMap<String, String>>>();
			
			// moreTextView and loadProgressBar are only set once addPageMore has run on message 3,
			// which the check above waits for.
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
			switch (msg.what) {
			// Message 0 is a failed load, 1 is an extra page added to the same lists, 2 is a
			// new search and 3 is the first load.
			case 0:
				connectFailed(mThread, progressDialog);
				// After a failed page or search the footer offers "more" again.
				if (moreTextView != null) {
					moreTextView.setVisibility(View.VISIBLE);
					loadProgressBar.setVisibility(View.GONE);
				}
				break;
			case 1:
				// The lists were filled in place, so notifying the existing adapter is enough to
				// show the new page.
				adapter.notifyDataSetChanged();
				moreTextView.setVisibility(View.VISIBLE);
				loadProgressBar.setVisibility(View.GONE);
				nowNumView.setText("当前显示" + adapter.getGroupCount() + "条记录");
				totalView.setText("共" + total + "条记录");
				break;
			case 2:
				// 加载数据
				adapter.notifyDataSetChanged();
				moreTextView.setVisibility(View.VISIBLE);
				loadProgressBar.setVisibility(View.GONE);
				adapter = new QuickPayExpandableListAdapter(groups, children, YaodianActivity.this,
						true);
				listView.setAdapter(adapter);

				nowNumView.setText("当前显示" + adapter.getGroupCount() + "条记录");
				totalView.setText("共" + total + "条记录");
				break;
			case 3:
				// The footer is added here, before a new adapter is set, so it is part of the list
				// from the first load on.
				addPageMore();
				adapter = new QuickPayExpandableListAdapter(groups, children, YaodianActivity.this,
						true);

				listView.setAdapter(adapter);

				progressDialog.dismiss();

				nowNumView.setText("当前显示" + adapter.getGroupCount() + "条记录");
				totalView.setText("共" + total + "条记录");
				
				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Inflates the paging footer and keeps its views in fields that the handler and search
	 * listener use later.
	 */
	private void addPageMore() {
		LayoutInflater infor = LayoutInflater.from(this);
		View view = infor.inflate(R.layout.list_page_load, null);

		view.findViewById(R.id.pageBottom).setVisibility(View.VISIBLE);
		totalView = (TextView) view.findViewById(R.id.total);
		nowNumView = (TextView) view.findViewById(R.id.nowNum);
		moreTextView = (TextView) view.findViewById(R.id.more_id);
		loadProgressBar = (LinearLayout) view.findViewById(R.id.load_id);

		moreTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 先隐藏控件
				moreTextView.setVisibility(View.GONE);
				loadProgressBar.setVisibility(View.VISIBLE);

				if (mThread == null || !mThread.isAlive()) {
					loadProgressBar.setVisibility(View.VISIBLE);
					mThread = new Thread() {
						@Override
						public void run() {
							try {
								// The offset moves forward by one page before the request, so with
								// pageSize 10 the second and third pages start at 10 and 20; a
								// failed request moves it back.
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
		listView.addFooterView(view);
	}
	
	/**
	 * Sends one page request and appends the results to groups and children at matching indexes,
	 * on the UI thread; errors are printed and thrown on, so a failed page adds nothing.
	 */
	private void chageListView(int start, int limit) {

		JSONArray array = null;
		JSONObject jsonItem = null;
		HashMap<String, String> tMap;
		List<HashMap<String, String>> tList;		
		final ArrayList<HashMap<String, String>> newGroups = new ArrayList<HashMap<String, String>>();
		final ArrayList<List<HashMap<String, String>>> newChildren = new ArrayList<List<HashMap<String, String>>>();

		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("start", String.valueOf(start)));
			params.add(new BasicNameValuePair("limit", String.valueOf(limit)));
			params.add(new BasicNameValuePair("type", "药店"));
			
			EditText editText = (EditText)findViewById(R.id.editText1);
			Spinner spinner1 = (Spinner)findViewById(R.id.spinner1);
			
			String searchName = editText.getText().toString();
			params.add(new BasicNameValuePair("searchName", searchName));
			
			// 获取字典项
			String searchType = "";
			// Position 0 of the spinner means no filter, so an empty searchType is sent.
			if(spinner1.getSelectedItemPosition() != 0){
				searchType = spinner1.getSelectedItem().toString();
			}
			params.add(new BasicNameValuePair("searchType", searchType));
			
			JSONObject json = HttpUtil.doPost(URLContent.getUrl("DDYD_CX"), params);
			array = json.getJSONArray("root");
			// total is the server's count of all matches, shown next to the number of rows loaded
			// so far.
			total = json.getInt("total");
			
			if (array != null) {

				for (int i = 0; i < array.length(); i++) {

					jsonItem = array.getJSONObject(i);

					tMap = new HashMap<String, String>();
					tMap.put("column1", String.valueOf(jsonItem.get("akb021")));
					tMap.put("column3", String.valueOf(jsonItem.get("quyu")));
					
					newGroups.add(tMap);
					
					tList = new ArrayList<HashMap<String, String>>();

					tMap = new HashMap<String, String>();
					tMap.put("item_title", "地址");
					// org.json turns JSON null into the text "null", so it is shown as an empty
					// string.
					tMap.put("item_value",
							String.valueOf(jsonItem.get("aae006")).equals(
									"null") ? "" : String.valueOf(jsonItem
									.get("aae006")));
					tList.add(tMap);

					tMap = new HashMap<String, String>();
					tMap.put("item_title", "联系电话");
					tMap.put("item_value",
							String.valueOf(jsonItem.get("aae005")).equals(
									"null") ? "" : String.valueOf(jsonItem
									.get("aae005")));
					tList.add(tMap);

					newChildren.add(tList);
				}

			}
			runOnUiThread(new Runnable() {
				public void run() {
					groups.addAll(newGroups);
					children.addAll(newChildren);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
}
