/*
 * Shows a person's account income for a yyyyMM date range in two lists: one yearly total row and
 * one row per dated deposit. onCreate fills both date fields, wires the date pickers and range
 * buttons, then runs a first fetch. Each search goes through chageListView, which reads the fields
 * on the UI thread, posts two requests on a worker thread and fills both row lists. It then sends
 * message 1 so the handler binds fresh adapters, or message 0 on failure. Picking a date only
 * fills a field; a new fetch waits for the search or a range button.
 */
package com.braviria.siclient;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.braviria.core.BaseActivity;
import com.braviria.core.HttpUtil;
import com.braviria.core.URLContent;
import com.braviria.siclient.service.SrmxService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import util.Column2Adapter;
import util.Utility;

public class SrmxActivity extends BaseActivity {
	
	/**
	 * Rows for the first list: at most one map, the yearly total, keyed item_title and item_value
	 * like every row on this screen.
	 */
	private ArrayList<HashMap<String, String>> listItem;
	private Column2Adapter listItemAdapter;
	/**
	 * Rows for the second list, one per element of the SR result, in server order.
	 */
	private ArrayList<HashMap<String, String>> listItem2;
	private Column2Adapter listItemAdapter2;

	private CornerListView list;
	private CornerListView list2;

	private String userID;
	/**
	 * Range bounds sent to the server; set from the EditTexts on each chageListView call and read
	 * by the worker thread.
	 */
	private String dateText1;
	private String dateText2;
	private EditText srmx_date1;
	private EditText srmx_date2;
	private SrmxService srmxService;
	
    @Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);    
        setContentView(R.layout.srmx);
        super.setCommon(this,"收入明细");  
        userID=super.getLoginUser().getUserID(); 
        srmxService=new SrmxService();
        
        
        srmx_date1=(EditText)findViewById(R.id.srmx_date1);
     	// TYPE_NULL gives the field a non-editable input type, so its value comes from the date
     	// dialog started on click or from the range buttons.
     	srmx_date1.setInputType(InputType.TYPE_NULL);
     	srmx_date1.setOnClickListener(date1ClickListener);
		// The default range spans the current year: the four-digit year plus 01 here and plus 12
		// below, giving yyyyMM values for its first and last month.
		srmx_date1.setText(currYear() + "01");
		srmx_date2=(EditText)findViewById(R.id.srmx_date2);
     	srmx_date2.setInputType(InputType.TYPE_NULL);
     	srmx_date2.setOnClickListener(date2ClickListener);
     	srmx_date2.setText(currYear() + "12");
     
        
        list = (CornerListView)findViewById(R.id.xiaofei);
        list2 = (CornerListView)findViewById(R.id.xiaofei2);
        

    	// The first fetch runs with those defaults as soon as the screen is built.
    	chageListView();
  
        Button searchBtn= (Button)findViewById(R.id.button1);
        searchBtn.setOnClickListener(searchClickListener);
        Button shi2yue= (Button)findViewById(R.id.button4);
        shi2yue.setOnClickListener(shi2yueClickListener);
        Button sanyue= (Button)findViewById(R.id.button2);
        sanyue.setOnClickListener(sanyueClickListener);
        Button liuyue= (Button)findViewById(R.id.button3);
        liuyue.setOnClickListener(liuyueClickListener);
    }
    
    
    private OnClickListener searchClickListener=new OnClickListener() {
		public void onClick(View v) {
			chageListView();
		}
	};
	private OnClickListener shi2yueClickListener=new OnClickListener() {
		public void onClick(View v) {
			// A Java method cannot reassign the caller's dateText fields, so only what dateValue
			// writes into the two EditTexts reaches the query, which chageListView rereads right
			// after. The last argument is this button's count, 12.
			srmxService.dateValue(dateText1, dateText2,
					srmx_date1, srmx_date2,12);
			chageListView();
		}
	};
	private OnClickListener sanyueClickListener=new OnClickListener() {
		public void onClick(View v) {
			// Same as the 12 button, with a count of 3.
			srmxService.dateValue(dateText1, dateText2,
					srmx_date1, srmx_date2,3);
			chageListView();
		}
	};
	private OnClickListener liuyueClickListener=new OnClickListener() {
		public void onClick(View v) {		
			// Same as the 12 button, with a count of 6.
			srmxService.dateValue(dateText1, dateText2,
					srmx_date1, srmx_date2,6);
			chageListView();
		}
	};
	/**
	 * The single fetch worker; chageListView checks it before starting another, and the handler
	 * passes it to connectFailed.
	 */
	private Thread mThread;
	/**
	 * The date text is read and both lists are replaced on the UI thread before the worker starts.
	 * While an earlier fetch is still alive, the tap is ignored and the lists are kept.
	 */
	private void chageListView() {
		if(mThread != null && mThread.isAlive()){
			return;
		}
		
		dateText1 = srmx_date1.getText().toString();
		dateText2 = srmx_date2.getText().toString();
		listItem = new ArrayList<HashMap<String, String>>(); 
		listItem2 = new ArrayList<HashMap<String, String>>(); 
		
		if(mThread == null || !mThread.isAlive()){
			mThread = new Thread() {
				public void run() {
					try {  	
		    			List<NameValuePair> params=new ArrayList<NameValuePair>();
		    			// Both requests send the same three fields, so the yearly total and the
		    			// deposit list cover one person and the date pair captured just before the
		    			// thread started.
		    			params.add(new BasicNameValuePair("personId",userID));
			   		 	params.add(new BasicNameValuePair("startDate",dateText1));
			   		 	params.add(new BasicNameValuePair("endDate",dateText2));

			   		// Both requests finish before any row is built, so if either throws, message 0
			   		// is sent and neither list is rebound.
			   		JSONObject json=HttpUtil.doPost(URLContent.getUrl("SR"), params);
			   		JSONArray array=json.getJSONArray("root");
			   		json=HttpUtil.doPost(URLContent.getUrl("LOCALYEARSR"), params);
			   		JSONArray array_=json.getJSONArray("root");
 
			   		if(array_!=null && array_.length()!=0){
			   			
				   			// Only the first element of the yearly result is read, and it must
				   			// carry a "money" key; an empty result adds no total row.
				   			JSONObject jsonItem=array_.getJSONObject(0);
							HashMap<String, String> map = new HashMap<String, String>();
					   		map.put("item_title", "本年度账户注入总额：");
					   		map.put("item_value", String.valueOf(jsonItem.get("money")));
					   		
					   		
					   		listItem.add(map);
					   		
			   		}
			   		
		    		if(array!=null){

		    			for(int i=0;i<array.length();i++){
		    		    	JSONObject jsonItem=array.getJSONObject(i);

		    				HashMap<String, String> map = new HashMap<String, String>();
		    		   		// The label is appended straight after the element's time value with
		    		   		// no separator; the money value is stored as text.
		    		   		map.put("item_title", jsonItem.get("time")+"注入金额");
		    		   		map.put("item_value", String.valueOf(jsonItem.get("money")));
		    		   		listItem2.add(map);
		    		   	}

		    		}
		    		// Sent only after both lists are complete, so the handler reads them once this
		    		// thread has stopped writing.
		    		Message mes=handler.obtainMessage(1);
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

	/**
	 * Created with the activity on the UI thread, so handleMessage runs there and may change
	 * views.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg){
			
			switch(msg.what){
				case 0:
					// This screen shows no progress dialog, so null is passed.
					connectFailed(mThread, null);
					break;
				case 1:
					// New adapters are built on each success because chageListView gave listItem
					// and listItem2 new list objects.
					listItemAdapter = new  Column2Adapter(listItem,SrmxActivity.this);
					list.setAdapter(listItemAdapter);	
					Utility.setListViewHeightBasedOnChildren(list);
					
					listItemAdapter2 = new  Column2Adapter(listItem2,SrmxActivity.this);
					list2.setAdapter(listItemAdapter2);
					Utility.setListViewHeightBasedOnChildren(list2);
					break;
			}

			super.handleMessage(msg);
		}
	};
	
	private OnClickListener date1ClickListener=new OnClickListener() {
		public void onClick(View v) {
 			Intent intent = new Intent();
			intent.setClass(SrmxActivity.this, DateDialog.class);  
			// Request code 0 marks the start date; onActivityResult routes the result by this
			// code.
			startActivityForResult(intent,0);
		}
	};
	
	private OnClickListener date2ClickListener=new OnClickListener() {
		public void onClick(View v) {
 			Intent intent = new Intent();
			intent.setClass(SrmxActivity.this, DateDialog.class);  
			// Request code 1 marks the end date.
			startActivityForResult(intent,1);
		}
	};
	
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		
		// A cancelled dialog or a result without extras leaves the field unchanged; a picked date
		// is used only at the next search.
		if(requestCode==0){
			if(resultCode==RESULT_OK){
				
				Bundle bundle = data.getExtras();
				if(bundle!=null){
					String myDate=bundle.getString("myDate");
					srmx_date1.setText(myDate);
				}
			}
		}else if(requestCode==1){
			
			if(resultCode==RESULT_OK){
				
				Bundle bundle = data.getExtras();
				if(bundle!=null){
					String myDate=bundle.getString("myDate");
					srmx_date2.setText(myDate);
				}
			}
		}
	
	}
	
	/**
	 * Four-digit year of the device clock in the default time zone, used for both default bounds.
	 */
	private String currYear(){
	    SimpleDateFormat df = new SimpleDateFormat("yyyy"); 
	    String year = df.format(new Date());  
	    
	    
	    
		return year;
	}
}
