/*
 * Medical visit registration: the person's insurance details are loaded on a worker thread and
 * shown in a header list, then a form takes hospital name, symptoms, admission date, contact and
 * phone. The "GRQY_XX" load also stores the name, ID number and unit id that the "JSDJ" submission
 * sends. Both requests share mThread and report back through handler: message 1 binds the details,
 * 2 shows the server's reply, 0 reports a failed submission, and 3 handles a failed load and
 * closes the screen. The admission date comes from a DatePickerDialog and must not be later than
 * now.
 */
package com.braviria.siclient;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.braviria.core.BaseActivity;
import com.braviria.core.HttpUtil;
import com.braviria.core.URLContent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import util.Column2Adapter;
import util.Utility;

/**
 * 就诊登记
 */
public class JzdjDetailActivity extends BaseActivity {

	private DatePickerDialog dialog;
	private String userID;
	/**
	 * sfzh, userName and dwid are filled by the detail load and read by the submission thread.
	 */
	private String sfzh;
	private String userName;
	private String dwid;
	private ProgressDialog progressDialog;
	private Thread mThread;
	private Column2Adapter listItemAdapter;
	private ArrayList<HashMap<String, String>> listItem;
	private CornerListView list;
	private EditText yymc;
	private EditText zz;
	private EditText rysj;
	private EditText lxr;
	private EditText dh;
	private AlertDialog.Builder builder;
	/**
	 * Server reply text. It is written by the submission thread before message 2 is sent and read
	 * by showDialog on the UI thread.
	 */
	private String res;
	private Calendar calendar = Calendar.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jzdj_detail);
		super.setCommon(this, "就诊登记");
		super.setBackClass(ZxywActivity.class);

		userID = super.getLoginUser().getUserID();
		yymc = (EditText) findViewById(R.id.editText1);
		zz = (EditText) findViewById(R.id.editText2);
		rysj = (EditText) findViewById(R.id.editText3);
		// The soft keyboard cannot open for this field, so the date is entered through the picker
		// opened by ryClickListener.
		rysj.setInputType(InputType.TYPE_NULL);
		rysj.setOnClickListener(ryClickListener);
		lxr = (EditText) findViewById(R.id.editText5);
		dh = (EditText) findViewById(R.id.editText6);
		list = (CornerListView) findViewById(R.id.grqy);

		builder = new AlertDialog.Builder(JzdjDetailActivity.this);
		// 生成动态数组，加入数据
		listItem = new ArrayList<HashMap<String, String>>();
		progressDialog = ProgressDialog.show(JzdjDetailActivity.this, "请稍等...",
				"获取数据中...", true);
		if (mThread == null || !mThread.isAlive()) {
			mThread = new Thread() {
				public void run() {
					try {
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						nameValuePairs.add(new BasicNameValuePair("personId",
								userID));
						JSONObject jo = HttpUtil.doPost(
								URLContent.getUrl("GRQY_XX"), nameValuePairs);
						JSONArray ja = jo.getJSONArray("root");
						if (ja != null) {
							JSONObject item;
							// If "root" has several elements, listItem gets five rows for each
							// one, while userName, sfzh and dwid keep the values of the last
							// element.
							for (int i = 0; i < ja.length(); i++) {
								item = ja.getJSONObject(i);
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("item_title", "姓名：");
								map.put("item_value",
										String.valueOf(item.get("aac003")));
								userName = String.valueOf(item.get("aac003"));
								listItem.add(map);

								HashMap<String, String> map1 = new HashMap<String, String>();
								map1.put("item_title", "身份证号：");
								map1.put("item_value",
										String.valueOf(item.get("aac002")));
								sfzh = String.valueOf(item.get("aac002"));
								listItem.add(map1);

								dwid = String.valueOf(item.get("aab001"));

								HashMap<String, String> map2 = new HashMap<String, String>();
								map2.put("item_title", "人员类别：");
								map2.put("item_value",
										String.valueOf(item.get("akc021")));
								listItem.add(map2);

								HashMap<String, String> map3 = new HashMap<String, String>();
								map3.put("item_title", "单位名称：");
								map3.put("item_value",
										String.valueOf(item.get("aab004")));
								listItem.add(map3);

								HashMap<String, String> map4 = new HashMap<String, String>();
								map4.put("item_title", "参保状态：");
								map4.put("item_value",
										String.valueOf(item.get("aac031")));
								listItem.add(map4);
							}

							// Sent only when "root" is present; otherwise the request throws and
							// message 3 dismisses the progress dialog and closes the screen.
							Message mes2 = handler.obtainMessage(1);
							handler.sendMessage(mes2);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendMessage(handler.obtainMessage(3));
					}
				}
			};
			mThread.start();
		}

		Button ybkztBtn = (Button) findViewById(R.id.btnQd);
		ybkztBtn.setOnClickListener(qdClickListener);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				listItemAdapter = new Column2Adapter(listItem,
						JzdjDetailActivity.this);
				list.setAdapter(listItemAdapter);
				Utility.setListViewHeightBasedOnChildren(list);
				progressDialog.dismiss();
				break;
			case 2:
				showDialog();
				break;
			case 0:
				connectFailed(mThread, progressDialog);
				break;
			case 3:
				// Without the person's details there is nothing to register.
				connectFailed(mThread, progressDialog);
				finish();
				break;
			default:

			}
			super.handleMessage(msg);
		}
	};

	private View.OnClickListener qdClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The fields are checked in form order and only the first missing one is reported. The
			// date check runs last, so checkDate always gets non-empty text.
			if (null == yymc.getText()
					|| "".equals(yymc.getText().toString().trim())) {
				Toast.makeText(getApplicationContext(), "请填写医院名称！",
						Toast.LENGTH_SHORT).show();
			} else if (null == zz.getText()
					|| "".equals(zz.getText().toString().trim())) {
				Toast.makeText(getApplicationContext(), "请填写症状！",
						Toast.LENGTH_SHORT).show();
			} else if (null == rysj.getText()
					|| "".equals(rysj.getText().toString().trim())) {
				Toast.makeText(getApplicationContext(), "请填写入院时间！",
						Toast.LENGTH_SHORT).show();
			} else if (null == lxr.getText()
					|| "".equals(lxr.getText().toString().trim())) {
				Toast.makeText(getApplicationContext(), "请填写联系人！",
						Toast.LENGTH_SHORT).show();
			} else if (null == dh.getText()
					|| "".equals(dh.getText().toString().trim())) {
				Toast.makeText(getApplicationContext(), "请填写联系电话！",
						Toast.LENGTH_SHORT).show();
			} else if (checkDate()) {
				Toast.makeText(getApplicationContext(), "入院时间不能晚于当前日期！",
						Toast.LENGTH_SHORT).show();
			} else {
				// If a request is still running, including the initial detail load, a tap on the
				// confirm button does nothing.
				if (mThread == null || !mThread.isAlive()) {
					mThread = new Thread() {
						public void run() {
							try {
								List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
								// EditText values are read on the worker thread at submission
								// time, together with the identifiers stored by the detail load.
								nameValuePairs.add(new BasicNameValuePair(
										"aac001", userID));
								nameValuePairs.add(new BasicNameValuePair(
										"aac003", userName));
								nameValuePairs.add(new BasicNameValuePair(
										"yymc", yymc.getText().toString()));
								nameValuePairs.add(new BasicNameValuePair("zz",
										zz.getText().toString()));
								nameValuePairs.add(new BasicNameValuePair(
										"ryrq", rysj.getText().toString()));
								nameValuePairs.add(new BasicNameValuePair(
										"aab001", dwid));
								nameValuePairs.add(new BasicNameValuePair(
										"aac002", sfzh));
								nameValuePairs.add(new BasicNameValuePair(
										"lxr", lxr.getText().toString()));
								nameValuePairs.add(new BasicNameValuePair(
										"lxdh", dh.getText().toString()));

								JSONObject jo = HttpUtil.doPost(
										URLContent.getUrl("JSDJ"),
										nameValuePairs);
								JSONArray ja = jo.getJSONArray("root");
								if (ja != null) {
									JSONObject item;
									// Only the first element's msg is shown; an empty "root" array
									// throws here and message 0 reports the failure.
									item = ja.getJSONObject(0);
									res = String.valueOf(item.get("msg"));

									Message mes = handler.obtainMessage(2);
									handler.sendMessage(mes);
								}

							} catch (Exception e) {
								e.printStackTrace();
								handler.sendMessage(handler.obtainMessage(0));
							}
						}
					};
					mThread.start();
				}
			}

		}
	};

	private View.OnClickListener ryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dateDialog();
			dialog.show();
		}
	};
	
	/**
	 * Returns true when the entered date is later than now. The text is split on "-" into year,
	 * month and day, as written by dateListener. c1 keeps the time of day at its creation and is
	 * made before c2, so today's date compares as not after and passes.
	 */
	private boolean checkDate(){
		String[] date1 =  rysj.getText().toString().trim().split("-");
		Calendar c1 = Calendar.getInstance();
		// 文本中的月份从1开始，Calendar的月份从0开始
		c1.set(Integer.parseInt(date1[0]), Integer.parseInt(date1[1]) - 1, Integer.parseInt(date1[2]));
		
		Calendar c2 = Calendar.getInstance();
		
		return c1.after(c2);
	}

	private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker datePicker, int year, int month,
				int dayOfMonth) {
			// The picker's month is zero-based, hence month + 1, and nothing is zero-padded: month
			// index 2 and day 5 give text ending in "-3-5".
			rysj.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
		}
	};

	private void showDialog() {
		builder.setTitle("提示");
		// The message shown is the server's "msg" from the first element of the reply.
		builder.setMessage(res);
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming opens ZxywActivity; this activity is not finished here.
						dialog.dismiss();
						Intent intent = new Intent();
						intent.setClass(JzdjDetailActivity.this,
								ZxywActivity.class);
						startActivity(intent);
					}
				});
		builder.create().show();
	}

	private void dateDialog() {
		// A new picker is built on each click. It starts at the date captured when the activity
		// was created, not at a date chosen earlier.
		dialog = new DatePickerDialog(this, dateListener,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
	}
}
