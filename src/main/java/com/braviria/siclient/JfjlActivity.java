/*
 * Shows the logged-in person's contribution payment records as a header of person facts above a
 * paged three-column list. onCreate starts one worker thread that posts the "FAMILYMEMBER" request
 * for the header rows, adds the column title row with init, then loads the first page through
 * chageListView. The handler then builds both adapters on the UI thread. The "load more" footer
 * added by addPageMore reuses the same mThread guard, so at most one request from this screen runs
 * at a time. start, pageSize and total hold the paging state that chageListView and the handler
 * share.
 */
package com.braviria.siclient;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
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

import util.Column2Adapter;
import util.Utility;

/**  
 * 缴费记录
 */
public class JfjlActivity extends BaseActivity {

	private ListView  listView;
	private CornerListView headerListView;
	/**
	 * Header rows for the CornerListView, filled on the worker thread and bound only when message
	 * 3 arrives.
	 */
	private ArrayList<HashMap<String, String>> listItem;	
	private Column2Adapter listItemAdapter;
	private ProgressDialog progressDialog;
	private Thread mThread;
	private String userID;
	/**
	 * Rows of the paged list: index 0 is the title row from init, and every later element is a
	 * record; bound by reference to listItemAdapter3.
	 */
	private ArrayList<HashMap<String, String>> listItem2 = new ArrayList<HashMap<String, String>>();
	private JfjlAdapter listItemAdapter3;
	/**
	 * Page offset state: start is the offset of the last page asked for, and total is the record
	 * count the server reported in the last successful page response.
	 */
	private int pageSize = 10;
	private int start = 0;
	private final int pageType = 1;
	private TextView moreTextView;
	private LinearLayout loadProgressBar;
	private String t = "";
	private int total = 0;
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jfjl);
        super.setCommon(this, "缴费记录");   
        super.setBackClass(PayActivity.class);
               
        listView = (ListView) findViewById(R.id.listView1);
        userID = super.getLoginUser().getUserID();
        // 生成动态数组，加入数据
        listItem = new ArrayList<HashMap<String, String>>();
        headerListView = (CornerListView)findViewById(R.id.xiaofei);
        progressDialog = ProgressDialog.show(
        		JfjlActivity.this, "请稍等...", "获取数据中...", true);            
        // mThread is shared with the footer's click handler, so no second request starts while one
        // is still running.
        if(mThread == null || !mThread.isAlive()){
            mThread = new Thread(){
                public void run() {
                    try{
                    	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    					nameValuePairs.add(new BasicNameValuePair("personId", userID));
    					JSONObject jo = HttpUtil.doPost(URLContent.getUrl("FAMILYMEMBER"), nameValuePairs);
    					JSONArray ja = jo.getJSONArray("root");
    					if(ja != null){
    						JSONObject item;
    		                // Each element of "root" adds three label/value rows (unit, person
    		                // status, payment flag), so n elements give 3n header rows.
    		                for (int i = 0; i < ja.length(); i++) {
    		                	item = ja.getJSONObject(i);
    		                	HashMap<String, String> map = new HashMap<String, String>();
    		                	map.put("item_title", "单位名称");
    		                	map.put("item_value", String.valueOf(item.get("unit")));	                	
    		                	listItem.add(map);
    		                	
    		                	HashMap<String, String> map1 = new HashMap<String, String>();
    		                	map1.put("item_title", "人员状态");
    		                	map1.put("item_value", String.valueOf(item.get("personStatus")));	                	
    		                	listItem.add(map1);
    		                	
    		                	HashMap<String, String> map2 = new HashMap<String, String>();
    		                	map2.put("item_title", "缴费标志");
    		    				// The payment flag is wrapped in a red font tag, and the raw value
    		    				// is also kept in t.
    		    				map2.put("item_value", "<font color='red'>" + item.get("jfStatus") + "</font>");   
    		    				t = String.valueOf(item.get("jfStatus"));
    		                	listItem.add(map2);
    		                }
    		                
    		                // The title row has to go in before the first page, because
    		                // chageListView only appends and the handler subtracts one from the
    		                // count for this row.
    		                init();
    		                
    		                // The first page is requested on this same worker thread. Its rows
    		                // reach listItem2 through runOnUiThread, which is queued before
    		                // message 3, so the adapter built for message 3 already sees them.
    		                chageListView(start, pageSize);
    		                
    		                // Sent only when the response holds a "root" array; otherwise the
    		                // request throws and message 0 closes the progress dialog.
    		                Message mes5 = handler.obtainMessage(3);
    		                handler.sendMessage(mes5);
    					}
                    }catch(Exception e){
                        e.printStackTrace();
                        handler.sendMessage(handler.obtainMessage(0));
                    }
                }
            };
            mThread.start();
        }       
    }
    
    /**
     * Builds the footer row that loads the next page. It holds a "more" text and a progress bar,
     * and the click swaps one for the other until message 1 or 0 arrives.
     */
    private void addPageMore() {
		LayoutInflater inflater = LayoutInflater.from(JfjlActivity.this);
		View layout = inflater.inflate(R.layout.list_page_load, null);
		moreTextView = (TextView) layout.findViewById(R.id.more_id);
		loadProgressBar = (LinearLayout) layout.findViewById(R.id.load_id);
		moreTextView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				moreTextView.setVisibility(View.GONE);
				loadProgressBar.setVisibility(View.VISIBLE);
				
				if(mThread == null || !mThread.isAlive()){
					loadProgressBar.setVisibility(View.VISIBLE);
					mThread = new Thread(){
						public void run() {
							try {
								// Offset grows before the request, e.g. 0 then 10 then 20 with a
								// page size of 10; a failed request moves it back.
								start = start + pageSize;
								// Runs on the worker thread, so the network call stays off the UI
								// thread. The handler then refreshes the list with message 1.
								chageListView(start, pageSize);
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
		});
		// Called from message 3 before listView.setAdapter, the order that older ListView versions
		// require for footer views.
		listView.addFooterView(layout);
	}
    
    private void init(){
		HashMap<String, String> map2 = new HashMap<String, String>();
		map2.put("column1", "所属期");
		map2.put("column2", "缴费金额");
		map2.put("column3", "到账日期");	
		listItem2.add(map2);	
	}
    
    /**
     * Has the UI thread append one page of records to listItem2 and stores the server's total; on
     * any error it moves the offset back and posts message 0 instead.
     */
    private void chageListView(int start, int pageSize) {
		try{
			//生成动态数组，加入数据
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("start", String.valueOf(start)));
			nameValuePairs.add(new BasicNameValuePair("limit", String.valueOf(pageSize)));
			nameValuePairs.add(new BasicNameValuePair("personId", userID));
			// The request sends start, limit and personId; for example, the second page sends
			// start 10 and limit 10.
			JSONObject jo = HttpUtil.doPost(URLContent.getUrl("MEMBERJF"), nameValuePairs);
			JSONArray ja = jo.getJSONArray("root");
			// The total is read before the rows, so the footer notice compares against the
			// server's count even when the returned page is short or empty.
			total = jo.getInt("total");
			// Rows are collected into a local list and handed to the UI thread in one step, so the
			// adapter's backing list only changes on the UI thread.
			final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
			if(ja != null){							
				JSONObject item;
                for (int i = 0; i < ja.length(); i++) {
                	item = ja.getJSONObject(i);
                	
                	HashMap<String, String> map2 = new HashMap<String, String>();
    				map2.put("column1", String.valueOf(item.get("ssj")));
    				
    				String je = String.valueOf(item.get("jfje"));
    				String dzrq = String.valueOf(item.get("dzrq"));
    				// An unpaid record (jfzt "0") shows its amount in red with a minus sign and an
    				// empty arrival date. For example, jfje 120 becomes a red "-120".
    				if("0".equals(String.valueOf(item.get("jfzt")))){
    					je  = "<font color='red'>-" + item.get("jfje") + "</font>";
    					dzrq  = "";
    				}
    				
    				map2.put("column2", je);	                	
    				map2.put("column3", dzrq);	
    				rows.add(map2);
                }                
			}
			runOnUiThread(new Runnable() {
				public void run() {
					listItem2.addAll(rows);
				}
			});
			
		} catch(Exception e){
			e.printStackTrace();
			// The parameter holds the offset that was requested, so the field is moved back by one
			// page. For example, a failed request for offset 20 leaves start at 10, and the next
			// click asks for 20 again.
			this.start = start - pageSize;
			Message mes = handler.obtainMessage(0);
			handler.sendMessage(mes);
		}
	
	}
	
	private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
        	switch(msg.what){
        		case 0:
                    connectFailed(mThread, progressDialog);
                    break;
        		case 1:
        			listItemAdapter3.notifyDataSetChanged();
        			// Footer text compares the records shown with the total, so the title row
        			// added by init is not counted.
        			Utility.loadNotice(moreTextView, total,
    						listItemAdapter3.getCount() - 1);
					loadProgressBar.setVisibility(View.GONE);
                	break;
        		case 2:
        			// Builds a fresh adapter over the same listItem2 and rebinds it, after hiding
        			// the footer progress bar.
        			listItemAdapter3.notifyDataSetChanged();
        			loadProgressBar.setVisibility(View.GONE);
        			listItemAdapter3 = new JfjlAdapter(listItem2,
    						JfjlActivity.this);
        			Utility.loadNotice(moreTextView, total,
    						listItemAdapter3.getCount() - 1);
    				listView.setAdapter(listItemAdapter3);
        			break;
            	case 3:     		
            		// The header adapter is built only here, after the worker thread has finished
            		// writing listItem.
            		listItemAdapter = new Column2Adapter(listItem, JfjlActivity.this);
    				headerListView.setAdapter(listItemAdapter);
    				
    				progressDialog.dismiss();   
    				// The footer must exist before loadNotice and setVisibility touch moreTextView
    				// and loadProgressBar, which are only assigned in addPageMore.
    				addPageMore();					
					loadProgressBar.setVisibility(View.GONE);
				
					listItemAdapter3 = new JfjlAdapter(listItem2,
    						JfjlActivity.this);
    				Utility.loadNotice(moreTextView, total,
    						listItemAdapter3.getCount() - 1);
    				listView.setAdapter(listItemAdapter3);
                	break;
                    
                default:
                	
        	}
        	super.handleMessage(msg);	
        	
        }
	};
	
	/**
	 * Adapter for the record list. It keeps a reference to the caller's list rather than a copy,
	 * so rows appended to listItem2 appear after notifyDataSetChanged. Every row, including the
	 * title row, uses the jfjl_bto layout.
	 */
	class JfjlAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		private ArrayList<HashMap<String, String>> list;

		/**
		 * When true, column1 is prefixed with the one-based row number; for example, position 0
		 * with column1 "X" shows "1.X". The two-argument constructor leaves it false.
		 */
		private boolean hasSeqNo = false;

		class ViewHolder {
			private TextView column1;
			
			private TextView column2;
			
			private TextView column3;
			
			public TextView getColumn1() {
				return column1;
			}

			public void setColumn1(TextView column1) {
				this.column1 = column1;
			}

			public TextView getColumn2() {
				return column2;
			}

			public void setColumn2(TextView column2) {
				this.column2 = column2;
			}

			public TextView getColumn3() {
				return column3;
			}

			public void setColumn3(TextView column3) {
				this.column3 = column3;
			}
		}

		public JfjlAdapter(
				ArrayList<HashMap<String, String>> list, Context context) {
			this.list = list;
			this.mInflater = LayoutInflater.from(context);
		}

		public JfjlAdapter(
				ArrayList<HashMap<String, String>> list, Context context, boolean hasSeqNo) {
			this.list = list;
			this.mInflater = LayoutInflater.from(context);
			this.hasSeqNo = hasSeqNo;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// A new row view is inflated only when there is none to recycle. Its three TextViews
			// are stored in a ViewHolder tag, so recycled rows skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.jfjl_bto,
						null);
				holder.setColumn1((TextView) convertView
						.findViewById(R.id.column1));
				holder.setColumn2((TextView) convertView
						.findViewById(R.id.column2));
				holder.setColumn3((TextView) convertView
						.findViewById(R.id.column3));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (this.hasSeqNo) {
				holder.getColumn1().setText(
						(position + 1) + "." + list.get(position).get("column1"));
			} else {
				holder.getColumn1().setText(
						list.get(position).get("column1"));
			}
			// Only column2 is parsed as HTML, so the red font markup for unpaid amounts takes
			// effect; column1 and column3 are set as plain text.
			holder.getColumn2().setText(Html.fromHtml(list.get(position)
					.get("column2")));
			holder.getColumn3().setText(list.get(position).get("column3"));
			return convertView;
		}

	}
}
