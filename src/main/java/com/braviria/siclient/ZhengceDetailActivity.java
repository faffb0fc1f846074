/*
 * Fetches one policy document's HTML by the id passed in the starting intent and shows it in a
 * zoomable WebView. onCreate opens a blocking progress dialog and starts a worker thread that
 * calls chageListView, which stores the response in data. The handler runs on the UI thread: on
 * message 1 it loads that HTML and dismisses the dialog, and on message 0 it hands the thread and
 * dialog to connectFailed.
 */
package com.braviria.siclient;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.braviria.core.BaseActivity;
import com.braviria.core.HttpUtil;
import com.braviria.core.URLContent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ZhengceDetailActivity extends BaseActivity {
	/**
	 * Written by the worker thread and read only by the handler after message 1 arrives, so it
	 * starts as an empty string rather than null.
	 */
	private String data = "";
	private ProgressDialog progressDialog;
	private Thread mThread;
	private WebView webview;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				connectFailed(mThread, progressDialog);
				break;
			case 1:
				// Zoom settings are applied just before the fetched page is loaded, so they take
				// effect for that content.
				WebSettings webSettings = webview.getSettings();  
		        webSettings.setSupportZoom(true);  
		        webSettings.setBuiltInZoomControls(true);  
				webview.loadDataWithBaseURL("about:blank",data, "text/html", "utf-8", null);
				progressDialog.dismiss();
				break;

			}
			super.handleMessage(msg);
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhengce_detail);

		super.setCommon(this, "政策法规");// 设置头
		super.setBackClass(ZhengceActivity.class);// 设置后退
		
		progressDialog = ProgressDialog.show(ZhengceDetailActivity.this, "请稍等...", "获取数据中...", true);
		
		webview = (WebView) findViewById(R.id.webView1);
		
		if (mThread == null || !mThread.isAlive()) {
			mThread = new Thread() {
				public void run() {
					try {
						chageListView();
						// Message 1 is sent only after a successful fetch; a failed one sends
						// message 0 and throws.
						Message mes = handler.obtainMessage(1);
						handler.sendMessage(mes);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			mThread.start();
		}

	}

	
	private void chageListView() {
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		// A missing id extra gives null here, which is passed on unchecked as the id parameter.
		String id=getIntent().getStringExtra("id");
		params.add(new BasicNameValuePair("id", id));
		String url=URLContent.getUrl("ZCFG_CX_DETAIL");
		
		try {
			data =  HttpUtil.getString(url, params);
		} catch (Exception e) {
			e.printStackTrace();
			Message mes = handler.obtainMessage(0);
			handler.sendMessage(mes);
			// Rethrowing stops the caller before it can send message 1, and the caller's catch
			// only logs, because message 0 was already sent here.
			throw new RuntimeException(e);
		}
	}

}
