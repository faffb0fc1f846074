/*
 * Shows the details of one designated hospital whose id arrives as the "id" intent extra. onCreate
 * shows a progress dialog and starts a worker thread that posts the id to the detail service and
 * turns seven fields of the reply into title/value rows in listItem. The thread then sends message
 * 1, whose handler binds the rows to the list and closes the dialog. On any failure it sends
 * message 0, which hands the thread and the dialog to connectFailed.
 */
package com.braviria.siclient;

import android.app.ProgressDialog;
import android.content.Intent;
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

public class YiyuanDetailActivity extends BaseActivity {


	private String id;
	private CornerListView list;
	private Thread mThread;
	private ProgressDialog progressDialog;
	private Column2Adapter listItemAdapter;
	private ArrayList<HashMap<String, String>> listItem;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_yiyuan_detail);
		super.setCommon(this, "定点医院");
		super.setBackClass(YiyuanActivity.class);
		
		Intent intent = getIntent();
		// A missing extra leaves id null, and String.valueOf in the worker then sends it as the
		// text "null".
		this.id = intent.getStringExtra("id");
		
		//显示请稍等..的进度条
		progressDialog = ProgressDialog.show(this, "请稍等...", "获取数据中...", true);
		this.list = (CornerListView) this.findViewById(R.id.list_view);
		// A new activity has no thread yet, so this check passes and the single fetch starts here.
		if (mThread == null || !mThread.isAlive()) {
			mThread = new Thread() {
				@Override
				public void run() {
					try {
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("id", String.valueOf(id)));
						// listItem is created and filled on the worker, and the handler only reads
						// it after message 1, which is sent once all seven rows are added.
						listItem = new ArrayList<HashMap<String, String>>();
						
						JSONObject json = HttpUtil.doPost(URLContent.getUrl("DDJG_CX_DETAIL"), params);
						
						//定义两个数组，分别保存“服务机构名称,服务机构等级，联系电话，通讯地址，门诊统筹定点，工伤定点，生育定点”的标题和值
						String[] itemTitle = {"服务机构名称","服务机构等级","联系电话","通讯地址","门诊统筹定点","工伤定点","生育定点"};
						// itemValue[i] pairs with itemTitle[i], so the seven lookups below must
						// keep the same order as the seven titles.
						String[] itemValue = new String[7];
						
						// json.get throws when a key is absent, which ends in message 0. A JSON
						// null, whose text is "null", or the text "null" itself is shown as an
						// empty value; for example {"aae005": null} gives an empty phone row.
						itemValue[0] = String.valueOf(json.get("akb021")).equals("null") ? "" : String.valueOf(json.get("akb021"));
						itemValue[1] = String.valueOf(json.get("aka101")).equals("null") ? "" : String.valueOf(json.get("aka101"));
						itemValue[2] = String.valueOf(json.get("aae005")).equals("null") ? "" : String.valueOf(json.get("aae005"));
						itemValue[3] = String.valueOf(json.get("aae006")).equals("null") ? "" : String.valueOf(json.get("aae006"));
						itemValue[4] = String.valueOf(json.get("ckb162Mztcdd")).equals("null") ? "" : String.valueOf(json.get("ckb162Mztcdd"));
						itemValue[5] = String.valueOf(json.get("ckb162Gsdd")).equals("null") ? "" : String.valueOf(json.get("ckb162Gsdd"));
						itemValue[6] = String.valueOf(json.get("ckb162Sydd")).equals("null") ? "" : String.valueOf(json.get("ckb162Sydd"));
						
						// Each row is one map with the keys item_title and item_value, and the
						// rows are added in title order.
						HashMap<String, String> temp = new HashMap<String, String>();
						temp.put("item_title", itemTitle[0]);
						temp.put("item_value", itemValue[0]);
						listItem.add(temp);
						
						HashMap<String, String> temp1 = new HashMap<String, String>();
						temp1.put("item_title", itemTitle[1]);
						temp1.put("item_value", itemValue[1]);
						listItem.add(temp1);
						
						HashMap<String, String> temp2 = new HashMap<String, String>();
						temp2.put("item_title", itemTitle[2]);
						temp2.put("item_value", itemValue[2]);
						listItem.add(temp2);
						
						HashMap<String, String> temp3 = new HashMap<String, String>();
						temp3.put("item_title", itemTitle[3]);
						temp3.put("item_value", itemValue[3]);
						listItem.add(temp3);
						
						HashMap<String, String> temp4 = new HashMap<String, String>();
						temp4.put("item_title", itemTitle[4]);
						temp4.put("item_value", itemValue[4]);
						listItem.add(temp4);
						
						HashMap<String, String> temp5 = new HashMap<String, String>();
						temp5.put("item_title", itemTitle[5]);
						temp5.put("item_value", itemValue[5]);
						listItem.add(temp5);
						
						HashMap<String, String> temp6 = new HashMap<String, String>();
						temp6.put("item_title", itemTitle[6]);
						temp6.put("item_value", itemValue[6]);
						listItem.add(temp6);
						
						Message mes = handler.obtainMessage(1);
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
	
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				//提示错误信息
				connectFailed(mThread,progressDialog);
				break;

			case 1:
				// The adapter is only built here, after the worker has finished listItem, so it
				// never sees a half-filled list.
				listItemAdapter = new Column2Adapter(listItem, YiyuanDetailActivity.this);
				list.setAdapter(listItemAdapter);
				Utility.setListViewHeightBasedOnChildren(list);
				
				//去掉进度条
				progressDialog.dismiss();
				break;
				
			}
			super.handleMessage(msg);
		}
	};
	
}
