/*
 * Lists drug catalogue entries page by page, with a text search and a type filter. Every fetch
 * runs on a worker thread held in mThread and goes through chageListView. That method posts start,
 * limit and the current search inputs to the YPML_CX endpoint, appends the returned rows to
 * listItem and stores the server's total. The worker then sends the handler a code for the kind of
 * fetch that finished: 3 for the first page, 1 for a further page, 2 for a new search, 0 for any
 * failure. The footer with the load-more control and the counters is created only when the first
 * page arrives.
 */
package com.braviria.siclient;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

import util.Column2LeftAdapter;
import util.Utility;

public class YaoPinActivity extends BaseActivity {


	private  CornerListView list ;
	private TextView nowNumView,totalView;
	/**
	 * Sent as limit, and also the step by which start moves for each further page.
	 */
	private int pageSize = 10;
	/**
	 * Offset of the page being requested, sent as start; it is 0 for the first page and after each
	 * search.
	 */
	private int start = 0;
	/**
	 * Row count reported by the server for the current query, shown in the footer; overwritten on
	 * every successful fetch.
	 */
	private int total = 0;
	 
	/**
	 * Null until addPageMore runs on the first successful load; the search listener and failure
	 * case test it to know whether the footer exists.
	 */
	private TextView moreTextView;
	private LinearLayout loadProgressBar;
	private ProgressDialog progressDialog;
	/**
	 * Backing list of the current adapter; a search swaps in a fresh list, and case 2 builds a new
	 * adapter over it.
	 */
	private ArrayList<HashMap<String, String>> listItem; 
	 
	/**
	 * Only one fetch runs at a time: every starter checks that this thread is not alive before
	 * replacing it.
	 */
	private Thread mThread;
	
	private Column2LeftAdapter adapter;
	 /** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yaopin);
		super.setCommon(this, "药品目录");
		listItem = new ArrayList<HashMap<String, String>>();
		list = (CornerListView)findViewById(R.id.list_view);
		
		// Dismissed only in case 3; later page and search fetches show the footer's progress bar
		// instead.
		progressDialog= ProgressDialog.show(YaoPinActivity.this, "请稍等...", "获取数据中...", true);
			
		
		if (mThread == null || !mThread.isAlive()) {
			mThread = new Thread() {
				public void run() {
					try { 
						 
						chageListView(start,pageSize);
						
						Message mes = handler.obtainMessage(3);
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
		
		
		Button searchBtn = (Button)findViewById(R.id.button1);
		searchBtn.setOnClickListener(searchClickListener);	 
		
	}
	
	/**
	 * 页脚
	 */
	private void addPageMore(){
		// Called once, from handler case 3, so the footer is added a single time; it stores the
		// counter views and the load-more control in fields the handler updates later.
		LayoutInflater layoutInflater = LayoutInflater.from(YaoPinActivity.this);
		View moreView =  layoutInflater.inflate(R.layout.list_page_load, null);
		moreView.findViewById(R.id.pageBottom).setVisibility(View.VISIBLE);  
		
		totalView=(TextView)moreView.findViewById(R.id.total);  
		nowNumView= (TextView)moreView.findViewById(R.id.nowNum);
		
		//加载更多页面 底部
		moreTextView=(TextView)moreView.findViewById(R.id.more_id);  
		
		 
		//加载更多的进度条  
		loadProgressBar=(LinearLayout)moreView.findViewById(R.id.load_id);  
		moreTextView.setOnClickListener(new View.OnClickListener() {  
	             @Override  
	             public void onClick(View v) {  
	            	 // The control is hidden and the bar shown even when a fetch is already
	            	 // running; no new thread starts then, and the running fetch's result message
	            	 // restores the footer.
	            	 moreTextView.setVisibility(View.GONE);
	                 loadProgressBar.setVisibility(View.VISIBLE);  
	                 	                 
	                 	
	             	if (mThread == null || !mThread.isAlive()) {
	             		loadProgressBar.setVisibility(View.VISIBLE);
	        			mThread = new Thread() {
	        				public void run() {
	        					try { 
	        						
	        						// start is advanced on the worker thread before the fetch, and
	        						// moved back if it fails. With pageSize 10, the second tap
	        						// requests offset 20.
	        						start += pageSize;
	        						chageListView(start,pageSize);
	        						
	        						// Sent only when chageListView succeeded; it throws on failure.
	        						Message mes = handler.obtainMessage(1);
	        						handler.sendMessage(mes);
	        						
	        					} catch (Exception e) {
	        						e.printStackTrace(); 
	        						start -= pageSize;
	        						handler.sendMessage(handler.obtainMessage(0));
	        					}

	        				}

	        			};
	        			mThread.start();
	        		}
	            	 
	                 
	                     	
	         }  
		});
		list.addFooterView(moreView);	
	 
	}
	
	
		
	/**
	 * Appends one page of results to listItem on the UI thread, reads total, and reads the search
	 * box and type spinner. Exceptions are printed and rethrown, so callers report the failure.
	 */
	private void chageListView(int start,int pageSize){
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			params.add(new BasicNameValuePair("start", String.valueOf(start)));
			params.add(new BasicNameValuePair("limit", String.valueOf(pageSize)));
			
			// The search box and spinner are read here on the worker thread, so every fetch, a
			// further page included, uses whatever inputs are on screen at that moment.
			EditText editText =(EditText)findViewById(R.id.editText1);
			Spinner spinner = (Spinner)findViewById(R.id.spinner1);
			
			String searchName = editText.getText().toString();
			
			params.add(new BasicNameValuePair("searchName", searchName));
			
			String st = "";
			
			// Position 0 sends an empty searchType; any other position sends the selected item's
			// text.
			if(spinner.getSelectedItemPosition() !=0){
				st = spinner.getSelectedItem().toString();  
				
			}
			params.add(new BasicNameValuePair("searchType", st));
			
			
			
			JSONObject json = HttpUtil.doPost(URLContent.getUrl("YPML_CX"), params);
			
			JSONArray jsonArray = json.getJSONArray("root");			
			// getInt throws when total is missing or not numeric, which fails the whole fetch
			// before any row is appended.
			total =json.getInt("total");
			 
			// Rows are gathered into a local list first, so a failure partway through the array
			// leaves listItem untouched.
			final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject _json = jsonArray.getJSONObject(i);
					
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("id", String.valueOf(_json.get("aka060")));
					map.put("item_title", String.valueOf(_json.get("aka061")));
					map.put("item_value", String.valueOf(_json.get("aka065")));
					rows.add(map);
				}
			}
			// The append is queued on the main thread ahead of the message the caller sends next,
			// so the handler sees the new rows when it refreshes the adapter and counters.
			runOnUiThread(new Runnable() {
				public void run() {
					listItem.addAll(rows);
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}	
	
	
	private View.OnClickListener searchClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// A tap before the footer exists (first page not shown) or while a fetch is still running
			// is ignored, so no running fetch fills the new list.
			if (moreTextView == null || mThread.isAlive()) {
				return;
			}

			// A search always restarts at offset 0 with pages of 10, dropping the rows already
			// loaded.
			pageSize=10;
			start=0;
			
			// The old list stays bound to the old adapter until case 2 replaces the adapter.
			listItem = new ArrayList<HashMap<String, String>>();
			
			moreTextView.setVisibility(View.GONE);
            loadProgressBar.setVisibility(View.VISIBLE);  
			
			if (mThread == null || !mThread.isAlive()) {    				
    				loadProgressBar.setVisibility(View.VISIBLE);
    			mThread = new Thread() {
    				public void run() {
    					try { 
    						chageListView(start,pageSize);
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
	 
	  
			

	
	 
	/**
	 * Runs on the main thread; the what code says which kind of fetch finished.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {// 根据message中的what值判断是哪个线程
			case 0:
				// 后台请求异常
				connectFailed(mThread, progressDialog);
				// After a failed page or search the footer offers "more" again.
				if (moreTextView != null) {
					moreTextView.setVisibility(View.VISIBLE);
					loadProgressBar.setVisibility(View.GONE);
				}
				break;
			case 1:
				// The adapter is kept and only refreshed, so the new page appears below the
				// earlier ones, and the shown count comes from the adapter.
				adapter.notifyDataSetChanged();
				moreTextView.setVisibility(View.VISIBLE);  
                loadProgressBar.setVisibility(View.GONE);
				nowNumView.setText("当前显示"+adapter.getCount() +"条记录");
				totalView.setText("共"+total+"条记录");
				break;
			case 2:
				adapter.notifyDataSetChanged();
				moreTextView.setVisibility(View.VISIBLE);  
                loadProgressBar.setVisibility(View.GONE);
          	
                // A fresh adapter over the list the search created; the footer stays attached to
                // the list view.
                adapter = new Column2LeftAdapter(listItem,YaoPinActivity.this,YaoPinDetailActivity.class,true);	
                
            	list.setAdapter(adapter); 
            	
            	
            	nowNumView.setText("当前显示"+adapter.getCount() +"条记录");
				totalView.setText("共"+total+"条记录");
				break;
			case 3:
				// addPageMore runs before setAdapter, the order in which older ListView versions
				// accept footer views.
				addPageMore();
				 
				adapter = new Column2LeftAdapter(listItem,YaoPinActivity.this,YaoPinDetailActivity.class,true);
			
				list.setAdapter(adapter);
				Utility.setListViewHeightBasedOnChildren(list);
				 
    			// The blocking dialog from onCreate is dismissed only here, after the first page.
    			progressDialog.dismiss(); 
    			
    			nowNumView.setText("当前显示"+adapter.getCount() +"条记录");
    			totalView.setText("共"+total+"条记录");
                
                break;	    		 
			}
			super.handleMessage(msg);
		}
	};
}
