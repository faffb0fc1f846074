/*
 * Loads the logged-in person's insurance details and lets them report the card lost or go back to
 * the service menu. onCreate starts a worker thread that posts the person's id to one endpoint,
 * turns each returned record into title/value rows in listItem, and signals the handler with
 * message 1 to show them in the list. The report button posts the same id to a second endpoint and
 * stores the reply text in res, and message 2 shows it in a dialog. Message 0 reports a failed
 * connection. mThread is shared, so only one request runs at a time.
 */
package com.braviria.siclient;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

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

public class YbkgsDetailActivity extends BaseActivity{

	/**
	 * Holds the current worker; a new request starts only when it is null or finished.
	 */
	private Thread mThread;
	private ProgressDialog progressDialog;
	private CornerListView list;
	private Column2Adapter listItemAdapter;
	private ArrayList<HashMap<String, String>> listItem;
	private String userID;
	private AlertDialog.Builder builder;
	/**
	 * Set on the worker thread from the report reply and read on the UI thread when message 2
	 * shows the dialog.
	 */
	private String res = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ybkgs_detail);
		super.setCommon(this, "医保卡挂失");
		super.setBackClass(ZxywActivity.class);
		// Sent as personId in both the details request and the loss report.
		userID = super.getLoginUser().getUserID();
		
		list = (CornerListView)findViewById(R.id.grqy);
		listItem = new ArrayList<HashMap<String, String>>();
		builder = new AlertDialog.Builder(YbkgsDetailActivity.this);
		
		progressDialog = ProgressDialog.show(this, "请稍等...", "获取数据中...",true);
		if(mThread == null || !mThread.isAlive()){
			mThread = new Thread(){
				@Override
				public void run(){
					try {
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("personId", userID));
						
						JSONArray array = null;
						JSONObject json = HttpUtil.doPost(URLContent.getUrl("GRQY"), params);
						array = json.getJSONArray("root");
						
						JSONObject jsonItem;
						
						if(array != null){
							// Each root entry adds six rows in a fixed order (name, ID number,
							// person category, employer, insurance status, balance), so two
							// entries give 12 rows.
							for(int i=0;i<array.length();i++){
								jsonItem = array.getJSONObject(i);
								HashMap<String, String> mv = new HashMap<String, String>();
								mv.put("item_title", "姓名：");
								mv.put("item_value", String.valueOf(jsonItem.get("aac003")));
								listItem.add(mv);
								
								mv = new HashMap<String, String>();
								mv.put("item_title", "身份证号码：");
								mv.put("item_value", String.valueOf(jsonItem.get("aac002")));
								listItem.add(mv);
								
								mv = new HashMap<String, String>();
								mv.put("item_title", "人员类别：");
								mv.put("item_value", String.valueOf(jsonItem.get("akc021")));
								listItem.add(mv);
								
								mv = new HashMap<String, String>();
								mv.put("item_title", "单位名称：");
								mv.put("item_value", String.valueOf(jsonItem.get("aab004")));
								listItem.add(mv);
								
								mv = new HashMap<String, String>();
								mv.put("item_title", "参保状态：");
								mv.put("item_value", String.valueOf(jsonItem.get("aac031")));
								listItem.add(mv);
								
								mv = new HashMap<String, String>();
								mv.put("item_title", "账户余额：");
								mv.put("item_value", String.valueOf(jsonItem.get("akc087")));
								listItem.add(mv);
							}
							// Sent only after every row is added, so the handler builds the
							// adapter from the complete list.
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
			mThread.start();
		}

		Button ybkztBtn = (Button)findViewById(R.id.btnGs);
		ybkztBtn.setOnClickListener(gsClickListener);

		Button jzdjBtn = (Button)findViewById(R.id.btnQx);
		jzdjBtn.setOnClickListener(qxClickListener);
	}
	
	private View.OnClickListener gsClickListener = new View.OnClickListener(){
		public void onClick(View v) {
			// A tap while the details load or an earlier report is still running is dropped with
			// no message.
			if(mThread == null || !mThread.isAlive()){
				mThread = new Thread(){
					@Override
					public void run(){
						try {
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("personId", userID));
							
							JSONObject json = HttpUtil.doPost(URLContent.getUrl("GS"), params);
							JSONArray array = null;
							JSONObject jsonItem = null;
							
							// A null reply sends no message, so no dialog appears.
							if(json != null){
								array = json.getJSONArray("root");
								// Only the first entry of root is read; its msg text is kept in
								// res and shown in the dialog by message 2. A failed request or an
								// empty root sends message 0.
								jsonItem = array.getJSONObject(0);
								res = String.valueOf(jsonItem.get("msg"));
								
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

    };
    
    /**
     * Opens ZxywActivity, the same screen set as the back target in onCreate.
     */
    private View.OnClickListener qxClickListener = new View.OnClickListener(){
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(YbkgsDetailActivity.this, ZxywActivity.class);
			
			YbkgsDetailActivity.this.startActivity(intent);
		}

    };
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
				// Either request's failure ends here, with the current thread and the progress
				// dialog passed to connectFailed.
				case 0:
					connectFailed(mThread, progressDialog);
					break;
				case 1:
					listItemAdapter = new Column2Adapter(listItem, YbkgsDetailActivity.this);
					list.setAdapter(listItemAdapter);
					// Called after setAdapter so it works on the filled list.
					Utility.setListViewHeightBasedOnChildren(list);
					// The progress dialog opened in onCreate stays up until this point or until
					// connectFailed handles a failure.
					progressDialog.dismiss();
					break;
				case 2:
					showDialog();
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * The builder is reused across reports; each call sets the title, message and button again
	 * before create, so every dialog shows the latest res.
	 */
	private void showDialog(){
		builder.setTitle("提示");
        builder.setMessage(res);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 当点击OK按钮的时候，会关闭该对话框
                dialog.dismiss();
            }
        });
		builder.create().show();	
	}
}
