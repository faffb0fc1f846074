/*
 * Lists a person's consumption records for a yyyyMM range a page at a time. Every fetch runs
 * chageListView on the single worker mThread; it posts the decoded rows to the UI thread, and the
 * caller then sends one handler message naming the next step. Message 3 follows the first load and
 * builds the footer and adapter, 2 follows a search and swaps in a new adapter, and 1 follows a
 * 'more' tap and refreshes the current one. Because chageListView catches its own errors, that
 * follow-up message is still sent after a 0 (failure) or 4 (empty page).
 */
package com.braviria.siclient;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.braviria.core.BaseActivity;
import com.braviria.core.HttpUtil;
import com.braviria.core.URLContent;
import com.braviria.siclient.service.XfmxService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import util.Column2DownBtnAdapter;
import util.KeyValue;
import util.Utility;

/**
 * Paged consumption detail list. It fetches pageSize rows from offset start and appends them to
 * listItem. A footer "more" item loads the next page until total is reached.
 */
public class Xfmx extends BaseActivity {
	
	/**
	 * Rows per request; doSearch resets it to 5, and the footer uses it as the offset step.
	 */
	private int pageSize = 5;
	/**
	 * Offset of the last requested page: 0, then 5, 10 and so on as the footer is tapped; doSearch
	 * sets it back to 0.
	 */
	private int start = 0;
	private ProgressDialog progressDialog;
	private ListView listView;
	private TextView moreTextView;
	private LinearLayout loadProgressBar;
	private final int pageType = 1;
	/**
	 * Row count the server reports for the whole range, passed with the adapter's count to
	 * Utility.loadNotice.
	 */
	private int total = 0;
	private Column2DownBtnAdapter listItemAdapter;
	/**
	 * The adapter is built on this same list object; doSearch swaps in a new object, so message 2
	 * must build a new adapter.
	 */
	private List<KeyValue> listItem = new ArrayList<KeyValue>();

	private String userID;
	private String dateText1;
	private String dateText2;
	private EditText date1;
	private EditText date2;
	private XfmxService xfmxService;
	
    @Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);    
        setContentView(R.layout.xfmx);
        super.setCommon(this,"消费明细");  
        userID=super.getLoginUser().getUserID();
        xfmxService=new XfmxService();
        date1=(EditText)findViewById(R.id.date1);
     	date1.setInputType(InputType.TYPE_NULL);
     	date1.setOnClickListener(date1ClickListener);
     	date2=(EditText)findViewById(R.id.date2);
     	date2.setInputType(InputType.TYPE_NULL);
     	date2.setOnClickListener(date2ClickListener);
    	//默认时间
     	Calendar calendar=Calendar.getInstance();
    	String year=String.valueOf(calendar.get(Calendar.YEAR));
    	// Calendar.MONTH counts from 0, hence the +1; a month below 10 is zero-padded, so March
    	// gives the year followed by 03.
    	int mon=calendar.get(Calendar.MONTH)+1;
    	if(mon<10){
    		dateText1=year + "0" + mon; 
    	}else{
    		dateText1=year + mon; 
    	}
    	// Only the start field is filled: date2 starts empty, and dateText2 is still unset for the
    	// first fetch.
    	date1.setText(dateText1);

        listView = (ListView)findViewById(R.id.listView1);

		// Indeterminate dialog that stays up until message 3 dismisses it.
		progressDialog = ProgressDialog.show(this, "请稍等...", "获取数据中...", true);
		// mThread has no initializer and nothing else has run yet, so the first load always starts
		// here.
		if(mThread == null || !mThread.isAlive()){
			mThread = new Thread() {
				public void run() {
					try {  	
			    		// The field start is still 0, so this is the first page.
			    		chageListView(start, pageSize);
			    		Message mes=handler.obtainMessage(3);
			    		handler.sendMessage(mes);
			    	} catch (Exception e) {
			    		e.printStackTrace();
			    	} 
				}
			};
			mThread.start();
        }
        Button searchBtn= (Button)findViewById(R.id.button1);
        searchBtn.setOnClickListener(searchClickListener);
        Button dangyue= (Button)findViewById(R.id.button2);
        dangyue.setOnClickListener(dangyueClickListener);
        Button sanyue= (Button)findViewById(R.id.button3);
        sanyue.setOnClickListener(sanyueClickListener);
        Button liuyue= (Button)findViewById(R.id.button4);
        liuyue.setOnClickListener(liuyueClickListener);
    }
    
    private OnClickListener searchClickListener=new OnClickListener() {
		public void onClick(View v) {
			doSearch();
		}
	};
	private OnClickListener dangyueClickListener=new OnClickListener() {
		public void onClick(View v) {
			// Codes 0, 3 and 6 go to dateValue. It cannot reassign the caller's dateText fields,
			// so only what it writes into date1 and date2 is used, since doSearch rereads them.
			xfmxService.dateValue(dateText1, dateText2,
					date1, date2,0);
			doSearch();
		}
	};
	private OnClickListener sanyueClickListener=new OnClickListener() {
		public void onClick(View v) {
			xfmxService.dateValue(dateText1, dateText2,
					date1, date2,3);
			doSearch();	
		}
	};
	private OnClickListener liuyueClickListener=new OnClickListener() {
		public void onClick(View v) {		
			xfmxService.dateValue(dateText1, dateText2,
					date1, date2,6);
			doSearch();
		}
	};


	/**
	 * Builds the footer from list_page_load, holding the 'more' text and a loading bar, and adds
	 * it to the list; it is called only from message 3, before setAdapter there.
	 */
	private void addPageMore(){
		LayoutInflater factory = LayoutInflater.from(this);
		View pageMore = factory.inflate(R.layout.list_page_load, null);
		moreTextView = (TextView)pageMore.findViewById(R.id.more_id);
		loadProgressBar = (LinearLayout)pageMore.findViewById(R.id.load_id);
		
		moreTextView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// The 'more' text stays hidden while the page loads; message 1 hides the loading
				// bar again and hands the text view to Utility.loadNotice.
				moreTextView.setVisibility(View.GONE);
				loadProgressBar.setVisibility(View.VISIBLE);
				
				if(mThread == null || !mThread.isAlive()){
					loadProgressBar.setVisibility(View.VISIBLE);
					mThread = new Thread() {
						public void run() {
							try {  	
									// The offset is advanced on the worker thread before the
									// fetch. chageListView rolls it back if that fetch fails.
									start = start + pageSize;
									// With pageSize 5, offset 0 becomes 5 and five rows from
									// offset 5 are requested. On failure the parameter 5 minus 5
									// puts the field back to 0, so the next tap asks for offset 5
									// again.
									chageListView(start,pageSize);
								Message mes=handler.obtainMessage(1);
								handler.sendMessage(mes);
							} catch (Exception e) {
								e.printStackTrace();
							} 
						}
					};
					mThread.start();
			    }
			}
		});
		listView.addFooterView(pageMore);
	}
	
	/**
	 * The single worker shared by the first load, the footer and doSearch; each starts a new
	 * thread only when this one is not alive.
	 */
	private Thread mThread;
	/**
	 * Runs on a worker thread. It has the UI thread append to listItem and overwrites total with
	 * the server's count. An empty page posts 4 and leaves the list unchanged; a failure posts 0
	 * and moves the offset back.
	 */
	private void chageListView(int start,int pageSize) {
		try{
			
   			List<NameValuePair> params=new ArrayList<NameValuePair>();
   			// The parameters start and pageSize shadow the fields; only the catch block writes the
   			// field, through this.start.
   			params.add(new BasicNameValuePair("start",String.valueOf(start)));
   		 	params.add(new BasicNameValuePair("startDate",dateText1));
   		 	params.add(new BasicNameValuePair("endDate",dateText2));
   		 	params.add(new BasicNameValuePair("limit", String.valueOf(pageSize)));
   		 	params.add(new BasicNameValuePair("personId",userID)); 
   		 	
   		 	JSONObject json=HttpUtil.doPost(URLContent.getUrl("XF"), params);
	   		JSONArray array=json.getJSONArray("root");
	   		// org.json's getInt throws if total is missing, which lands in the catch below.
	   		total=json.getInt("total");
    		if(array==null||array.length()==0){

	   			Message mes=handler.obtainMessage(4);
	   			handler.sendMessage(mes);
    		}else{
	    		// Rows are collected first and appended in one runOnUiThread call, so the
	    		// adapter's list only changes on the UI thread.
	    		final List<KeyValue> rows=new ArrayList<KeyValue>();
	    		for(int i=0;i<array.length();i++){
	    		    	JSONObject jsonItem=array.getJSONObject(i);
						KeyValue keyValue=xfmxService.keyValue(jsonItem);
						rows.add(keyValue);
	    		}
	    		// From a worker thread this is posted to the main looper before the caller's
	    		// handler message, so the rows are in listItem when notifyDataSetChanged runs.
	    		runOnUiThread(new Runnable() {
	    			public void run() {
	    				// The field is read when this runs, so after doSearch the rows go into the
	    				// new list object.
	    				listItem.addAll(rows);
	    			}
	    		});
    		}

    	} catch (Exception e) {
    		e.printStackTrace();
    		this.start=start-pageSize;
    		Message mes=handler.obtainMessage(0);
    		handler.sendMessage(mes);
    	} 
	}
	
	private void doSearch(){
		// A tap before the footer exists (first page not shown) or while a fetch is still running is
		// ignored, so no running fetch fills the new list.
		if(moreTextView == null || mThread.isAlive()){
			return;
		}
		
		dateText1 = date1.getText().toString();
		dateText2 = date2.getText().toString();
		// Resets paging so the new range starts at offset 0 with five rows.
		pageSize = 5;
		start = 0;
		listItem = new ArrayList<KeyValue>(); 
		
		// moreTextView and loadProgressBar exist only after addPageMore has run from message 3, as
		// the check above makes sure.
		moreTextView.setVisibility(View.GONE);
		loadProgressBar.setVisibility(View.VISIBLE);
		if(mThread == null || !mThread.isAlive()){
			loadProgressBar.setVisibility(View.VISIBLE);
			mThread = new Thread() {
				public void run() {
					try {  	
						chageListView(start,pageSize);
						// Message 2 rebuilds the adapter around the list created above.
						Message mes=handler.obtainMessage(2);
						handler.sendMessage(mes);
			    	} catch (Exception e) {
			    		e.printStackTrace();
			    	} 
				}
			};
			mThread.start();
		}
	}
	
	private Handler handler=new Handler(){
		public void handleMessage(Message msg){
			
			switch(msg.what){
				case 0:
					connectFailed(mThread, progressDialog);
					break;
				case 1:
					// The adapter already wraps listItem, so a refresh shows the appended rows,
					// and the count given to loadNotice includes them.
					listItemAdapter.notifyDataSetChanged();
					Utility.loadNotice(moreTextView, total, listItemAdapter.getCount());
					loadProgressBar.setVisibility(View.GONE);
					break;
				case 2:
					// The old adapter is refreshed before being dropped; the new one wraps the
					// list doSearch created, and loadNotice gets its count.
					listItemAdapter.notifyDataSetChanged();
					loadProgressBar.setVisibility(View.GONE);
					listItemAdapter = new  Column2DownBtnAdapter(listItem,Xfmx.this,XfmxDetailActivity.class);
					Utility.loadNotice(moreTextView, total, listItemAdapter.getCount());
					listView.setAdapter(listItemAdapter);	
					break;
				case 3:
					// Message 3 is sent only by onCreate's first load, so the footer is added
					// once.
					addPageMore();
					listItemAdapter = new Column2DownBtnAdapter(listItem,Xfmx.this,XfmxDetailActivity.class);
					Utility.loadNotice(moreTextView, total, listItemAdapter.getCount());
					listView.setAdapter(listItemAdapter);
					progressDialog.dismiss();
					break;
				case 4:
					// Only a toast here; the caller's message that follows updates the list view.
					Toast.makeText(getApplicationContext(), "您的医保卡在此期间无消费!", Toast.LENGTH_SHORT).show();
					break;
			}

			super.handleMessage(msg);
		}
	};
	
	private OnClickListener date1ClickListener=new OnClickListener() {
		public void onClick(View v) {
			date1.setInputType(InputType.TYPE_NULL);
 			Intent intent = new Intent();
			intent.setClass(Xfmx.this, DateDialog.class);  
			// Request code 0 is the start date and 1, below, the end date; onActivityResult routes
			// the result by it.
			startActivityForResult(intent,0);
			
		}
	};
	
	private OnClickListener date2ClickListener=new OnClickListener() {
		public void onClick(View v) {
			date2.setInputType(InputType.TYPE_NULL);
 			Intent intent = new Intent();
			intent.setClass(Xfmx.this, DateDialog.class);  
			startActivityForResult(intent,1);
		}
	};
	
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		
		// A cancelled dialog or a result without extras leaves the field unchanged; a picked date
		// is read only at the next search.
		if(requestCode==0){
			if(resultCode==RESULT_OK){
				
				Bundle bundle = data.getExtras();
				if(bundle!=null){
					String myDate=bundle.getString("myDate");
					date1.setText(myDate);
				}
			}
		}else if(requestCode==1){
			
			if(resultCode==RESULT_OK){
				
				Bundle bundle = data.getExtras();
				if(bundle!=null){
					String myDate=bundle.getString("myDate");
					date2.setText(myDate);
				}
			}
		}
	
	}

}
