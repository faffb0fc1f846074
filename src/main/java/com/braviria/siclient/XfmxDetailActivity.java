/*
 * Shows one consumption record for the logged-in user as a two-column list of labelled values.
 * onCreate reads the record id from the launching intent, shows a blocking progress dialog and
 * starts a worker thread that posts the user id and record id to the XFINFO endpoint. The worker
 * turns every object in the response's root array into label/value rows in listItem, then signals
 * the handler. The handler runs on the main thread and either binds listItem to the list view or
 * reports the failure. It reads listItem only after the worker has finished filling it.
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
import util.Utility;

public class XfmxDetailActivity extends BaseActivity {


	private  CornerListView list ;
	private  ProgressDialog progressDialog;
	/**
	 * Rows for the adapter, each map holding an item_title label and an item_value string; filled
	 * by the worker thread and read by the handler only after message 1.
	 */
	private ArrayList<HashMap<String, String>> listItem ;
	private String userID,id;
	private Thread mThread;
	
	 
	private Column2Adapter listItemAdapter;
	
	 /** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xfmx_detail);
		super.setCommon(this, "消费明细");
		super.setBackClass(Xfmx.class);
		
		// Passed on unchanged as the id request parameter; a missing extra leaves id null.
		id= this.getIntent().getStringExtra("id");
		userID = super.getLoginUser().getUserID();
		// The dialog stays up until the handler dismisses it on success; on failure it is handed
		// to connectFailed together with the thread.
		progressDialog= ProgressDialog.show(XfmxDetailActivity.this, "请稍等...", "获取数据中...", true);
		list = (CornerListView)findViewById(R.id.xiaofei_detial);
		listItem = new ArrayList<HashMap<String, String>>();
		
		if (mThread == null || !mThread.isAlive()) {
			mThread = new Thread() {
				public void run() {
					try {
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("personId", userID));
						params.add(new BasicNameValuePair("id", id));
						
						JSONObject json = HttpUtil
								.doPost(URLContent.getUrl(
										"XFINFO"), params);
						// getJSONArray throws when root is absent or not an array, which lands in
						// the catch and sends message 0 instead of 1.
						JSONArray jsonArray = json.getJSONArray("root");
						if (jsonArray != null) {
							// Each server object adds thirteen rows in a fixed order, so two
							// objects give 26 rows, the first thirteen from the first object. A
							// missing key makes get throw, and then no list is bound at all.
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject _json = jsonArray.getJSONObject(i);
								
								 
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("item_title", "结算日期：");
								// String.valueOf turns a JSON null into the text null, which is
								// shown as it is.
								map.put("item_value", String.valueOf(_json.get("aae040")));
								listItem.add(map);
								
								map = new HashMap<String, String>();
								map.put("item_title", "服务机构名称：");
								map.put("item_value",String.valueOf(_json.get("akb021")));
								listItem.add(map);
								
								map = new HashMap<String, String>();
								map.put("item_title", "消费总额：");
								// These two amounts are wrapped in <b> tags by string
								// concatenation, and the markup is passed to Column2Adapter
								// unchanged.
								map.put("item_value",   "<b>"+ _json.get("akc264")+"</b>");
								listItem.add(map);
								
								map = new HashMap<String, String>();
								map.put("item_title", "统筹报销：");
								map.put("item_value",   "<b>"+ _json.get("akc260")+"</b>");
								listItem.add(map);
								
								map = new HashMap<String, String>();
								map.put("item_title", "公务员补助：");
								map.put("item_value",String.valueOf(_json.get("zkc025")));
								listItem.add(map);
								
								map = new HashMap<String, String>();
								map.put("item_title", "救助金支出：");
								map.put("item_value",String.valueOf(_json.get("zkc024")));
								listItem.add(map);
								
								map = new HashMap<String, String>();
								map.put("item_title", "保健对象支出：");
								map.put("item_value",String.valueOf(_json.get("ckc282")));
								listItem.add(map);
								
								map = new HashMap<String, String>();
								map.put("item_title", "离休统筹支出：");
								map.put("item_value",String.valueOf(_json.get("ckc285")));
								listItem.add(map);
								
								map = new HashMap<String, String>();
								map.put("item_title", "丙类费用：");
								map.put("item_value",String.valueOf(_json.get("akc253")));
								listItem.add(map);
								
								map = new HashMap<String, String>();
								map.put("item_title", "乙类个人自理：");
								map.put("item_value",String.valueOf(_json.get("zkc033")));
								listItem.add(map);
								
								map = new HashMap<String, String>();
								map.put("item_title", "账户支出：");
								map.put("item_value",String.valueOf(_json.get("akc255")));
								listItem.add(map);
								
								map = new HashMap<String, String>();
								map.put("item_title", "个人现金：");
								map.put("item_value",String.valueOf(_json.get("akc261")));
								listItem.add(map);
								
								map = new HashMap<String, String>();
								map.put("item_title", "本次消费前账户余额：");
								map.put("item_value",String.valueOf(_json.get("akc252")));
								listItem.add(map);
							
							}
							
							// Sent only after every record has been turned into rows, so the
							// handler never binds a half-built list.
							Message mes = handler.obtainMessage(1);
							handler.sendMessage(mes);
							
						}
					} catch (Exception e) {
						e.printStackTrace();
						Message mes = handler.obtainMessage(0);
						handler.sendMessage(mes);
					}

				}

			};
			this.mThread.start();
		}
	}
	 
	/**
	 * Created on the main thread when the activity is constructed, so handleMessage runs there and
	 * may touch views; the worker only sends it messages.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {// 根据message中的what值判断是哪个线程
			case 0:
				// 后台请求异常
				connectFailed(mThread, progressDialog);

				break;
			case 1:
				//切换listview
				listItemAdapter = new Column2Adapter(listItem ,XfmxDetailActivity.this);
				list.setAdapter(listItemAdapter);
				Utility.setListViewHeightBasedOnChildren(list);
				progressDialog.dismiss();
				break;

				
			}
			super.handleMessage(msg);
		}
	};
	 
}
