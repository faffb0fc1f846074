/*
 * Fetches the bed price limits in one unpaged POST with no parameters and shows each record as a
 * title and value pair in a two-column list. onCreate starts a worker that fills listItem and then
 * posts message 1, on which the handler wraps listItem in a Column2Adapter, sizes the list with
 * Utility.setListViewHeightBasedOnChildren and dismisses the progress dialog. A failed fetch posts
 * message 0 to the same handler.
 */
package com.braviria.siclient;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.braviria.core.BaseActivity;
import com.braviria.core.HttpUtil;
import com.braviria.core.URLContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import util.Column2Adapter;
import util.Utility;

/**
 * 床位限价
 */
public class ChuangWeiActivity extends BaseActivity {
	private CornerListView listView;
	/**
	 * Filled directly on the worker thread; the adapter is only created after that thread posts
	 * message 1, so the UI thread does not read it while it grows.
	 */
	private ArrayList<HashMap<String, String>> listItem;
	private ProgressDialog progressDialog;
	private Thread mThread;
	private Column2Adapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chuangwei);
		super.setCommon(this, "床位限价");
		progressDialog = ProgressDialog.show(ChuangWeiActivity.this, "请稍等...",
				"获取数据中...", true);
		listView = (CornerListView) this.findViewById(R.id.list_view);
		listItem = new ArrayList<HashMap<String, String>>();
		if (mThread == null || !mThread.isAlive()) {
			mThread = new Thread() {
				@Override
				public void run() {
					try {
						chageListView();
						Message mes = handler.obtainMessage(1); // 执行耗时的方法之后发送消给handler
						handler.sendMessage(mes);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			mThread.start();
		}
	}

	// handle
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				connectFailed(mThread, progressDialog);
				break;
			case 1:
				adapter = new Column2Adapter(listItem, ChuangWeiActivity.this,
						true);
				listView.setAdapter(adapter);
				Utility.setListViewHeightBasedOnChildren(listView);
				progressDialog.dismiss();
				break;
			}
			super.handleMessage(msg);
		}
	};

	// 查询床位限价
	private void chageListView() {
		try {
			// 构造post参数
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			JSONObject json = HttpUtil.doPost(URLContent.getUrl("CWXJ_CX"),
					params);
			JSONArray array = json.getJSONArray("root");
			// The first map is replaced on every pass, so each record gets its own map and no two
			// entries in listItem share one.
			HashMap<String, String> map = new HashMap<String, String>();
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonItem = array.getJSONObject(i);
					map = new HashMap<String, String>();
					// aka102 becomes the row title and aka104 its value; a missing key throws and
					// ends the loop, and rows added before it stay in listItem.
					map.put("item_title", String.valueOf(jsonItem.get("aka102")));
					map.put("item_value", String.valueOf(jsonItem.get("aka104")));
					listItem.add(map);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message mes = handler.obtainMessage(0);
			handler.sendMessage(mes);
		}
	}

}
