/*
 * Shows every field of one approval record as a two-column list of titles and values. onCreate
 * reads the record id from the "id" extra and the user id, shows a progress dialog, and starts a
 * worker thread that posts both ids to the "SPINFO" endpoint. Each object in the "root" array
 * becomes fifteen rows in listItem; the thread then posts message 1, and the handler binds a
 * Column2Adapter and dismisses the dialog. Any exception posts message 0 instead, which hands the
 * thread and the dialog to connectFailed. The back target is set to SpxxActivity.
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
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import util.Column2Adapter;

public class SpxxDetailActivity extends BaseActivity {
	/**
	 * Only the worker thread fills this list, and the adapter reads it only after message 1, so
	 * the two threads do not use it at the same time.
	 */
	private ArrayList<HashMap<String, String>> listItem;// 存放标题和值
	private String userID;
	private Column2Adapter listItemAdapter;
	private CornerListView list;
	/**
	 * Record id from the "id" extra, sent as "spId".
	 */
	private String id;
	private ProgressDialog progressDialog=null;
	private Thread mThread;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.spxx_detail);
		super.setCommon(SpxxDetailActivity.this, "审批信息");
		super.setBackClass(SpxxActivity.class);
		id = getIntent().getStringExtra("id");
		userID = super.getLoginUser().getUserID();
		
		progressDialog = ProgressDialog.show(this, "请稍等...", "获取数据中...", true);
		list = (CornerListView) findViewById(R.id.sp_detial);
		listItem = new ArrayList<HashMap<String, String>>();
		
		// mThread starts as null, so this load always runs once per onCreate.
		if (mThread == null || !mThread.isAlive()) {
			mThread = new Thread() {
				public void run() {
					try {
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("personId", userID));
						params.add(new BasicNameValuePair("spId", id));
						JSONObject json = HttpUtil.doPost(URLContent.getUrl("SPINFO"), params);
						// getJSONArray throws if "root" is missing or not an array; the catch then
						// posts message 0.
						JSONArray array = json.getJSONArray("root");
							
						if (array != null ) {
							// Each record adds fifteen rows in a fixed display order, so two
							// records give 30 rows. jsonItem.get throws if any key is missing, so
							// one absent field fails the whole load. A JSON null passes, and
							// String.valueOf shows it as the text "null".
							for (int i = 0; i < array.length(); i++) {
								JSONObject jsonItem = array.getJSONObject(i);
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("item_title", "个人编号");
								map.put("item_value", String.valueOf(jsonItem.get("aac001")));
								listItem.add(map);
								map = new HashMap<String, String>();
								map.put("item_title", "姓名");
								map.put("item_value", String.valueOf(jsonItem.get("aac003")));
								listItem.add(map);
								map = new HashMap<String, String>();
								map.put("item_title", "身份证号");
								map.put("item_value", String.valueOf(jsonItem.get("aac002")));
								listItem.add(map);
								map = new HashMap<String, String>();
								map.put("item_title", "单位编号");
								map.put("item_value", String.valueOf(jsonItem.get("aab001")));
								listItem.add(map);
								map = new HashMap<String, String>();
								map.put("item_title", "单位名称");
								map.put("item_value", String.valueOf(jsonItem.get("aab004")));
								listItem.add(map);
								map = new HashMap<String, String>();
								map.put("item_title", "入院时间");
								map.put("item_value", String.valueOf(jsonItem.get("akc173")));
								listItem.add(map);
								map = new HashMap<String, String>();
								map.put("item_title", "症状");
								map.put("item_value", String.valueOf(jsonItem.get("ckc053")));
								listItem.add(map);
								map = new HashMap<String, String>();
								map.put("item_title", "审批类型");
								map.put("item_value", String.valueOf(jsonItem.get("akc170")));
								listItem.add(map);
								map = new HashMap<String, String>();
								map.put("item_title", "服务机构名称");
								map.put("item_value", String.valueOf(jsonItem.get("akb021")));
								listItem.add(map);
								map = new HashMap<String, String>();
								map.put("item_title", "审批医院名称");
								map.put("item_value", String.valueOf(jsonItem.get("akc172")));
								listItem.add(map);
								map = new HashMap<String, String>();
								map.put("item_title", "审批疾病名称");
								map.put("item_value", String.valueOf(jsonItem.get("aka120_1")));
								listItem.add(map);
								map = new HashMap<String, String>();
								map.put("item_title", "审批有效标志");
								map.put("item_value", String.valueOf(jsonItem.get("aae100")));
								listItem.add(map);
								map = new HashMap<String, String>();
								map.put("item_title", "审批开始时间");
								map.put("item_value", String.valueOf(jsonItem.get("aae030")));
								listItem.add(map);
								map = new HashMap<String, String>();
								map.put("item_title", "审批终止时间");
								map.put("item_value", String.valueOf(jsonItem.get("aae031")));
								listItem.add(map);
								map = new HashMap<String, String>();
								map.put("item_title", "备注");
								map.put("item_value", String.valueOf(jsonItem.get("aae013")));
								listItem.add(map);
							}
						}
						// Sent after the loop even when root is empty; the list is then bound with
						// no rows.
						Message mes = handler.obtainMessage(1);
						handler.sendMessage(mes);
					} catch (Exception e) {
						// Rows added before the exception stay in listItem, but no adapter is
						// bound because message 1 is never sent.
						e.printStackTrace();
						Message mes = handler.obtainMessage(0);
						handler.sendMessage(mes);
					}
				}
			};
			mThread.start();
		}
		
		
				
	}
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				connectFailed(mThread, progressDialog);
				break;
			case 1:
				// The adapter is created here on the UI thread after all rows exist, so it needs
				// no change notification.
				listItemAdapter = new Column2Adapter(listItem, SpxxDetailActivity.this);
				list.setAdapter(listItemAdapter);
				progressDialog.dismiss();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

}
