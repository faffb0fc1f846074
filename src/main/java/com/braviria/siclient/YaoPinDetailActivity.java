/*
 * Shows the details of one drug catalogue entry as six labelled rows. onCreate takes the entry id
 * from the launching intent, shows a progress dialog and starts a worker thread. The worker posts
 * the id to the YPML_CX_DETAIL endpoint, reads six fields from the response object and builds
 * listItem from them in a fixed order. The handler then binds listItem to the list view on the
 * main thread, or reports the failure through connectFailed.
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
import org.json.JSONObject;

import util.Column2Adapter;
import util.Utility;

public class YaoPinDetailActivity extends BaseActivity {


	private  CornerListView list ;
	private  ProgressDialog progressDialog;
	private ArrayList<HashMap<String, String>> listItem ;
	
	private String id;	 
	private Thread mThread;
	
	 
	private Column2Adapter listItemAdapter;
	
	 /** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yaopin_detail);
		super.setCommon(this, "药品目录");
		super.setBackClass(YaoPinActivity.class);

		// Sent as the id parameter; String.valueOf below turns a missing extra into the text null
		// rather than failing.
		id= this.getIntent().getStringExtra("id");
		
		progressDialog= ProgressDialog.show(YaoPinDetailActivity.this, "请稍等...", "获取数据中...", true);
		 
		
		if (mThread == null || !mThread.isAlive()) {
			mThread = new Thread() {
				public void run() {
					try {
						// The list view is looked up on the worker thread and stored in the field
						// that the handler uses later in case 1.
						list = (CornerListView)findViewById(R.id.list_view);
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						
						params.add(new BasicNameValuePair("id", String.valueOf(id)));
						
						JSONObject json = HttpUtil.doPost(URLContent.getUrl("YPML_CX_DETAIL"), params);
						
						
						// A JSON null comes back from get as JSONObject.NULL, whose text is null,
						// so it is shown as an empty value, and so is a literal string null. A
						// missing key makes get throw, and the fetch ends with message 0. For
						// example, an aka070 of JSON null gives an empty 剂型 row.
						String aka061 = String.valueOf(json.get("aka061")).equals("null")?"":String.valueOf(json.get("aka061"));
						String aka063 = String.valueOf(json.get("aka063")).equals("null")?"":String.valueOf(json.get("aka063"));
						String aka065 = String.valueOf(json.get("aka065")).equals("null")?"":String.valueOf(json.get("aka065"));
						String aka067 = String.valueOf(json.get("aka067")).equals("null")?"":String.valueOf(json.get("aka067"));
						String aka070 = String.valueOf(json.get("aka070")).equals("null")?"":String.valueOf(json.get("aka070"));//剂型
						String aka074 = String.valueOf(json.get("aka074")).equals("null")?"":String.valueOf(json.get("aka074"));//规格
						 
						
						//组装listview数据
						listItem = new ArrayList<HashMap<String, String>>();
												
						HashMap<String, String> temp = new HashMap<String, String>();
						temp.put("item_title", "中文名称");
						temp.put("item_value", aka061);
						listItem.add(temp);
						
						temp = new HashMap<String, String>();
						temp.put("item_title", "收费类别");
						temp.put("item_value", aka063);
						listItem.add(temp);
						
						temp = new HashMap<String, String>();
						temp.put("item_title", "收费等级");
						temp.put("item_value", aka065);
						listItem.add(temp);
						
						temp = new HashMap<String, String>();
						temp.put("item_title", "单位");
						temp.put("item_value", aka067);
						listItem.add(temp);
						
						temp = new HashMap<String, String>();
						temp.put("item_title", "剂型");
						temp.put("item_value", aka070);
						listItem.add(temp);
						
						temp = new HashMap<String, String>();
						temp.put("item_title", "规格");
						temp.put("item_value", aka074);
						listItem.add(temp);
						
							
						
						// Sent only after all six rows exist.
						Message mes = handler.obtainMessage(1);
						handler.sendMessage(mes);
							
						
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
	 * Created on the main thread along with the activity, so the view updates in handleMessage run
	 * there.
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
				listItemAdapter = new Column2Adapter(listItem, YaoPinDetailActivity.this);
				list.setAdapter(listItemAdapter);
			 
				Utility.setListViewHeightBasedOnChildren(list);
				progressDialog.dismiss();
				break;

				
			}
			super.handleMessage(msg);
		}
	};
	 
}
