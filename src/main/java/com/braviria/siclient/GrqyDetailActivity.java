/*
 * Loads one person's social-insurance record from the server and shows it in three two-column
 * lists: personal details, enrolment, and medical-card status. onCreate reads the user ID from
 * LoginApp, shows a progress dialog and starts a worker thread. That thread posts personId to the
 * GRQY_XX URL and turns each element of the reply's root array into title/value rows. The worker
 * only fills the three ArrayLists, then sends what=1 to the handler, which runs on the main
 * thread, wraps each list in a Column2Adapter and attaches it. Any exception sends what=0 instead.
 */
package com.braviria.siclient;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.braviria.app.LoginApp;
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

public class GrqyDetailActivity extends BaseActivity {

	private CornerListView list;
	/**
	 * Rows for the first list, each a map with the keys item_title and item_value. The worker
	 * thread fills it, and the handler reads it only after message 1 arrives.
	 */
	private ArrayList<HashMap<String, String>> listItem;
	private Column2Adapter listItemAdapter;
	private CornerListView list2;
	private ArrayList<HashMap<String, String>> listItem2;
	private Column2Adapter canbaoAdapter;
	private CornerListView list3;
	private ArrayList<HashMap<String, String>> listItem3;
	private Column2Adapter ybkAdapter;

	/**
	 * Worker that fetches and parses the record; it is also passed to connectFailed when loading
	 * fails.
	 */
	private Thread mThread;
	private ProgressDialog progressDialog;

	private String userID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.grqy_detail);
		super.setCommon(this, "个人权益");
		super.setBackClass(GrqyActivity.class);
		
		LoginApp app = (LoginApp) getApplication();
		userID = app.getUserID();
		
		// The third argument makes this dialog indeterminate. It is shown before the request
		// starts, dismissed in the what=1 branch, and handed to connectFailed in the what=0
		// branch.
		progressDialog = ProgressDialog.show(this, "请稍等...", "获取数据中...",
				true);
		list = (CornerListView) findViewById(R.id.grqy);
		listItem = new ArrayList<HashMap<String, String>>();

		list2 = (CornerListView) findViewById(R.id.canbao);
		listItem2 = new ArrayList<HashMap<String, String>>();

		list3 = (CornerListView) findViewById(R.id.ybkzt);

		// For a new instance mThread is still null, so this check skips starting only while a
		// thread of this same instance is alive.
		if (mThread == null || !mThread.isAlive()) {
			mThread = new Thread() {
				public void run() {
					try {
						List<NameValuePair> nvps = new ArrayList<NameValuePair>();
						nvps.add(new BasicNameValuePair("personId", userID));
						// A blocking network call, which is why it runs off the main thread; if it
						// fails, control goes to the catch below.
						JSONObject returnObj = HttpUtil.doPost(URLContent.getUrl("GRQY_XX"), nvps);
						JSONArray array = returnObj.getJSONArray("root");
						if (array != null) {
							// Each record adds 32 rows to listItem and 6 to listItem2, so a reply
							// with two records gives 64 and 12 rows.
							for (int i = 0; i < array.length(); i++) {
								JSONObject jsonItem = array.getJSONObject(i);
								HashMap<String, String> map = new HashMap<String, String>();

								map.put("item_title", "个人编号：");
								// get throws JSONException when a key is absent, so one missing
								// field aborts the whole load and sends what=0; a JSON null value
								// becomes the text null.
								map.put("item_value", String.valueOf(jsonItem
										.get("aac001")));
								listItem.add(map);
								// A fresh map is needed for each row. The list keeps references,
								// so reusing one map would make every row show the last title and
								// value.
								map = new HashMap<String, String>();

								map.put("item_title", "姓名：");
								map.put("item_value", String.valueOf(jsonItem
										.get("aac003")));
								listItem.add(map);
								map = new HashMap<String, String>();

								map.put("item_title", "身份证号：");
								map.put("item_value", String.valueOf(jsonItem
										.get("aac002")));
								listItem.add(map);
								map = new HashMap<String, String>();

								map.put("item_title", "性别：");
								map.put("item_value", String.valueOf(jsonItem
										.get("aac004")));
								listItem.add(map);
								map = new HashMap<String, String>();

								map.put("item_title", "出生日期：");
								map.put("item_value", String.valueOf(jsonItem
										.get("aac006")));
								listItem.add(map);
								map = new HashMap<String, String>();

								map.put("item_title", "参加工作时间：");
								map.put("item_value", String.valueOf(jsonItem
										.get("aac007")));
								listItem.add(map);
								map = new HashMap<String, String>();

								map.put("item_title", "单位编号：");
								map.put("item_value", String.valueOf(jsonItem
										.get("aab001")));
								listItem.add(map);
								map = new HashMap<String, String>();

								map.put("item_title", "单位名称：");
								map.put("item_value", String.valueOf(jsonItem
										.get("aab004")));
								listItem.add(map);
								map = new HashMap<String, String>();

								map.put("item_title", "行政职务：");
								map.put("item_value", String.valueOf(jsonItem
										.get("aac020")));
								listItem.add(map);
								map = new HashMap<String, String>();

								map.put("item_title", "公务员标识：");
								map.put("item_value", String.valueOf(jsonItem
										.get("ckc015")));
								listItem.add(map);
								map = new HashMap<String, String>();

								map.put("item_title", "通讯地址：");
								map.put("item_value", String.valueOf(jsonItem
										.get("aae006")));
								listItem.add(map);
								map = new HashMap<String, String>();

								map.put("item_title", "邮政编码：");
								map.put("item_value", String.valueOf(jsonItem
										.get("aae007")));
								listItem.add(map);
								map = new HashMap<String, String>();

								map.put("item_title", "联系电话：");
								map.put("item_value", String.valueOf(jsonItem
										.get("aae005")));
								listItem.add(map);
								map = new HashMap<String, String>();

								map.put("item_title", "特殊人员标志：");
								map.put("item_value", String.valueOf(jsonItem
										.get("ckc304")));
								listItem.add(map);
								map = new HashMap<String, String>();

								map.put("item_title", "参保状态：");
								map.put("item_value", String.valueOf(jsonItem
										.get("aac031")));
								listItem.add(map);
								map = new HashMap<String, String>();

								map.put("item_title", "医保就诊卡号：");
								map.put("item_value", String.valueOf(jsonItem
										.get("akc020")));
								listItem.add(map);
								map = new HashMap<String, String>();

								map.put("item_title", "医疗人员类别：");
								map.put("item_value", String.valueOf(jsonItem
										.get("akc021")));
								listItem.add(map);
								map = new HashMap<String, String>();

								map.put("item_title", "保健对象标识：");
								map.put("item_value", String.valueOf(jsonItem
										.get("ckc250")));
								listItem.add(map);
								map = new HashMap<String, String>();

								map.put("item_title", "缴费月数：");
								// This value is wrapped in bold tags by string concatenation
								// instead of String.valueOf; concatenation calls toString in the
								// same way.
								map
										.put(
												"item_value",
												"<b>"
														+ jsonItem
																.get("ckc251")
														+ "</b>");
								listItem.add(map);
								map = new HashMap<String, String>();

								map.put("item_title", "医疗视同缴费年限：");
								map
										.put(
												"item_value",
												"<b>"
														+ jsonItem
																.get("zkc002")
														+ "</b>");
								listItem.add(map);
								map = new HashMap<String, String>();

								map.put("item_title", "医疗定点机构：");
								map.put("item_value", String.valueOf(jsonItem
										.get("zkc003")));
								listItem.add(map);
								map = new HashMap<String, String>();

								map.put("item_title", "转外标志：");
								map
										.put(
												"item_value",
												"<b>"
														+ jsonItem
																.get("zkc004")
														+ "</b>");
								listItem.add(map);
								map = new HashMap<String, String>();

								map.put("item_title", "解除关系不足5年标志：");
								map.put("item_value", String.valueOf(jsonItem
										.get("zkc100")));
								listItem.add(map);
								map = new HashMap<String, String>();

								map.put("item_title", "家庭编号：");
								map.put("item_value", String.valueOf(jsonItem
										.get("cjt001")));
								listItem.add(map);
								map = new HashMap<String, String>();

								map.put("item_title", "银行账号：");
								map.put("item_value", String.valueOf(jsonItem
										.get("aae008")));
								listItem.add(map);
								map = new HashMap<String, String>();

								map.put("item_title", "签订协议日期：");
								map.put("item_value", String.valueOf(jsonItem
										.get("qdxtrq")));
								listItem.add(map);
								map = new HashMap<String, String>();

								map.put("item_title", "城镇居民待遇增长点(待遇报销)：");
								map.put("item_value", String.valueOf(jsonItem
										.get("ckc257")));
								listItem.add(map);
								map = new HashMap<String, String>();

								map.put("item_title", "新生儿出生医院：");
								map.put("item_value", String.valueOf(jsonItem
										.get("akb020")));
								listItem.add(map);
								map = new HashMap<String, String>();

								map.put("item_title", "家庭免费健康体检次数：");
								map.put("item_value", String.valueOf(jsonItem
										.get("cjt020")));
								listItem.add(map);
								map = new HashMap<String, String>();

								map.put("item_title", "家庭享受住院统筹待遇次数：");
								map.put("item_value", String.valueOf(jsonItem
										.get("cjt021")));
								listItem.add(map);
								map = new HashMap<String, String>();

								map.put("item_title",
										"城镇200907生效待遇增长点(待遇报销)：");
								map.put("item_value", String.valueOf(jsonItem
										.get("cjt026")));
								listItem.add(map);
								map = new HashMap<String, String>();

								map.put("item_title", "照片编号：");
								map.put("item_value", String.valueOf(jsonItem
										.get("aae013")));
								listItem.add(map);
								map = new HashMap<String, String>();

								// 参保信息
								map.put("item_title", "参保信息");
								// The empty value makes this row a section heading inside the
								// second list.
								map.put("item_value", "");
								listItem2.add(map);
								map = new HashMap<String, String>();

								map.put("item_title", "单位名称：");
								map.put("item_value", String.valueOf(jsonItem
										.get("aab004")));
								listItem2.add(map);
								map = new HashMap<String, String>();

								map.put("item_title", "参保险种：");
								map.put("item_value", String.valueOf(jsonItem
										.get("aae140")));
								listItem2.add(map);
								map = new HashMap<String, String>();

								map.put("item_title", "开始年月：");
								map.put("item_value", String.valueOf(jsonItem
										.get("aae041")));
								listItem2.add(map);
								map = new HashMap<String, String>();

								map.put("item_title", "终止年月：");
								map.put("item_value", String.valueOf(jsonItem
										.get("aae042")));
								listItem2.add(map);
								map = new HashMap<String, String>();

								map.put("item_title", "经办时间：");
								map.put("item_value", String.valueOf(jsonItem
										.get("aae036")));
								listItem2.add(map);
								map = new HashMap<String, String>();

								// Rebuilt for each record, so after the loop the third list holds
								// only the six rows of the last record in the array.
								listItem3 = new ArrayList<HashMap<String, String>>();
								// 医保卡状态参数
								map.put("item_title", "医保卡状态");
								map.put("item_value", "");
								listItem3.add(map);
								map = new HashMap<String, String>();

								map.put("item_title", "封锁类别：");
								map.put("item_value", String.valueOf(jsonItem
										.get("akc160")));
								listItem3.add(map);
								map = new HashMap<String, String>();

								map.put("item_title", "封锁开始时间：");
								map.put("item_value", String.valueOf(jsonItem
										.get("aae030")));
								listItem3.add(map);
								map = new HashMap<String, String>();

								map.put("item_title", "封锁标志：");
								String str=String.valueOf(jsonItem
										.get("aae121"));
								// A value containing 已封锁 gets red font tags around it. For
								// example, 已封锁 is shown in red, while any other text is shown as
								// is.
								if(!"".equals(str) && str.indexOf("已封锁")!=-1){
									map.put("item_value",
											"<font color='red'>" + jsonItem
													.get("aae121")
													+ "</font>");
								}else{
									map.put("item_value",
											String.valueOf(jsonItem
													.get("aae121")));
								}
								listItem3.add(map);
								map = new HashMap<String, String>();

								map.put("item_title", "封锁结束时间：");
								map.put("item_value", String.valueOf(jsonItem
										.get("aae031")));
								listItem3.add(map);
								map = new HashMap<String, String>();

								map.put("item_title", "封锁险种：");
								map.put("item_value", String.valueOf(jsonItem
										.get("ybkaae140")));
								listItem3.add(map);

							}

							// Sent once, after every record is processed, so the handler never
							// works on a half-filled list.
							Message mes = handler.obtainMessage(1);
							handler.sendMessage(mes);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Network, parsing and missing-key errors all end here and take the same
						// failure path.
						Message mes = handler.obtainMessage(0);
						handler.sendMessage(mes);
					}
				}
			};
			mThread.start(); // 线程启动
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so it is bound to the main
	 * looper and its messages run where views may be changed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				connectFailed(mThread, progressDialog);
				break;
			case 1:

				// Adapters are built here rather than in onCreate because the lists are complete
				// only once message 1 arrives.
				listItemAdapter = new Column2Adapter(listItem,
						GrqyDetailActivity.this);
				list.setAdapter(listItemAdapter);
				// Called after setAdapter, so it works with the adapter that now holds the rows.
				Utility.setListViewHeightBasedOnChildren(list);

				canbaoAdapter = new Column2Adapter(listItem2,
						GrqyDetailActivity.this);
				list2.setAdapter(canbaoAdapter);
				Utility.setListViewHeightBasedOnChildren(list2);
				
				ybkAdapter = new Column2Adapter(listItem3,
						GrqyDetailActivity.this);
				list3.setAdapter(ybkAdapter);
				Utility.setListViewHeightBasedOnChildren(list3);

				// Dismissed only after all three lists have their adapters attached.
				progressDialog.dismiss();
				break;
			}
			super.handleMessage(msg);
		}
	};

}
