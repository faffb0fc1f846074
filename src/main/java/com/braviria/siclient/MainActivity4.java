/*
 * Shows a nine-cell menu grid and routes each tap: most cells open an activity directly, the last
 * opens the dialer with a service line, and three cells first ask the server whether the user may
 * see private data. That check runs on a worker thread that reads the saved card number, posts it
 * with a type tag and translates the numeric result into a message code for handler. On the UI
 * thread, handler either shows an explanatory dialog or opens the chosen screen, which the worker
 * passes through the targetClass field. Menu and back keys open an exit confirmation instead of
 * leaving directly.
 */
package com.braviria.siclient;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.braviria.core.BaseActivity;
import com.braviria.core.HttpUtil;
import com.braviria.core.URLContent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MainActivity4 extends BaseActivity {
    
	private GridView gridView;
	/**
	 * Icons and TitleTexts are parallel arrays: cell i shows mImageIds[i] with TitleTexts[i], and
	 * the grid positions handled in ItemClickListener follow this order.
	 */
	private int[] mImageIds = new int[]{R.drawable.quanyi,R.drawable.xiaofei,
			R.drawable.shouru, R.drawable.biangeng,R.drawable.shenpi,
			R.drawable.jiating,R.drawable.yewu,R.drawable.jiaofei,
			R.drawable.kefu};
	
	private int[] TitleTexts = new int[]{R.string.quanyi, R.string.xiaofei,
			R.string.shouru, R.string.biangeng, R.string.shenpi,
			R.string.jiating, R.string.yewu, R.string.jiaofei, R.string.kefu};
	
    private Thread mThread;
    private ProgressDialog progressDialog;
	private Class<?> targetClass;
	
    private String ID, SB,telNum;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu);
		gridView = (GridView)findViewById(R.id.GridViewId);
		gridView.setAdapter(new gridViewAdapter(mImageIds,TitleTexts));
		gridView.setOnItemClickListener(new ItemClickListener());
		gridView.setSelector(R.drawable.menu_selector);
	}
	 /**
	  * Menu and back both open the exit dialog; every key returns false, and super.onKeyDown is
	  * never called.
	  */
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	        if (keyCode == KeyEvent.KEYCODE_MENU||keyCode == KeyEvent.KEYCODE_BACK) {
	        	dialog();
	        }
	        return false;
	    }
	    public void dialog() {
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle("确定要退出吗?");
	        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                dialog.dismiss();
	                close();
	            }
	        });
	        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                dialog.dismiss();
	            }
	        });
	        builder.create().show();
	    }
    
	class ItemClickListener implements AdapterView.OnItemClickListener{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id){
			Intent intent = new Intent();
			// Positions 1, 2 and 4 go through checkApprove instead of starting at once, so those
			// screens open only after the server approves; the rest start immediately.
			if(position == 0){
				intent.setClass(MainActivity4.this, GrqyActivity.class);
				startActivity(intent);
			}else if(position == 1){
				checkApprove(Xfmx.class);
			}else if(position == 2){
				checkApprove(SrmxActivity.class);
			}else if(position == 3){
				intent.setClass(MainActivity4.this, ChangeActivity.class);
				startActivity(intent);
			}else if(position == 4){
				checkApprove(SpxxActivity.class);
			}else if(position == 5){
				intent.setClass(MainActivity4.this, FamilyMainActivity.class);
				startActivity(intent);
			}else if(position == 7){
				intent.setClass(MainActivity4.this, PayActivity.class);
				startActivity(intent);
			}else if(position == 6){
				intent.setClass(MainActivity4.this, ZxywActivity.class);
				startActivity(intent);
			}else if(position == 8){
				 // PHONE_TYPE_NONE marks a device without telephony, which gets only a toast;
				 // other devices get the dialer prefilled with the service number, and ACTION_DIAL
				 // still leaves placing the call to the user.
				 TelephonyManager telephony = (TelephonyManager) MainActivity4.this.getSystemService(Context.TELEPHONY_SERVICE);
				 int type = telephony.getPhoneType();
				 if(type==TelephonyManager.PHONE_TYPE_NONE){
					 Toast.makeText(getApplicationContext(), "非手机客户端", Toast.LENGTH_SHORT).show();	 
				 }else{
					 Intent intent1 =new Intent(Intent.ACTION_DIAL, Uri.parse("tel:043181932999"));
					 startActivity(intent1);
				 }
				
			}

		}
	}
	
	public class gridViewAdapter extends BaseAdapter{
		private View[] itemViews;
		
		/**
		 * Every cell view is inflated up front, one per icon; itemText must be at least as long as
		 * itemlist, or the loop throws ArrayIndexOutOfBoundsException.
		 */
		public gridViewAdapter(int[] itemlist, int[] itemText){
			itemViews = new View[itemlist.length];
			for(int i=0;i<itemViews.length;i++){
				itemViews[i] = makeItemView(itemlist[i], itemText[i]);
			}
		}

		public int getCount(){
			return itemViews.length;
		}
		
		public View getItem(int position){
			return itemViews[position];
		}
		
		public long getItemId(int position){
			return position;
		}
		//自定义绘制布局界面控件
		private View makeItemView(int imageId, int textId){
    		
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, so the root layout attributes of menuitem are not applied
			// as layout params.
			View itemView = inflater.inflate(R.layout.menuitem, null);

			TextView title = (TextView)itemView.findViewById(R.id.TextItemId);
			title.setText(textId);
			ImageView image = (ImageView)itemView.findViewById(R.id.ImageItemId);
			image.setImageResource(imageId);
		    //设置图片的拉伸方式  ：保持长宽比不变，缩放图片，缩放后图片的长和宽，至少有一个和ImageView的对应边相等
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			return itemView;
		}
		
		 @Override   
		 public View getView(int position, View convertView, ViewGroup parent) {   
			
			  // Each cell has its own view, so a recycled view for another position is not reused.
			  return itemViews[position];    
			 
		 }
	}
	 

	
	private void checkApprove(final Class<?> target){
		// Reads the card number that LoginActivity stores under USER_NO in userInfo; an empty
		// string is sent when no login has been saved.
		String userNo=getSharedPreferences("userInfo",android.content.Context.MODE_PRIVATE).getString("USER_NO", "");
		ID = userNo;
		SB = getSbID();
		// Only one approval request runs at a time; a tap while a request is still running is
		// ignored.
		if ((this.mThread == null) || (!this.mThread.isAlive())){
			 this.mThread = new Thread() {
		      public void run() {
		        	try{
		        		List<NameValuePair> params= new ArrayList<NameValuePair>();
		        		params.add(new BasicNameValuePair("cardId",ID));
		        		params.add(new BasicNameValuePair("sb",SB));
		        		// The type tag tells the server which of the three screens is requested;
		        		// any other target sends no type.
		        		if(target == Xfmx.class){
		        			params.add(new BasicNameValuePair("type","xfmx"));
		        		} else if(target == SrmxActivity.class){
		        			params.add(new BasicNameValuePair("type","srmx"));
		        		} else if(target == SpxxActivity.class){
		        			params.add(new BasicNameValuePair("type","spxx"));
		        		}
		        		// Results 2, 3 and 9 map to the same message codes; any other value, a
		        		// missing result key or a network error becomes code 0.
		        		int res = HttpUtil.doPost(URLContent.getUrl("checkApprove"),params).getInt("result");
		        		if (res == 2){//未实名认证
		        			Message mes = handler.obtainMessage(2);
		        			handler.sendMessage(mes);
		        		}else if(res==3){//未绑定本机
		        			Message mes = handler.obtainMessage(3);
		        			handler.sendMessage(mes);
		        		}else if(res == 9){//通过验证
		        			// targetClass is set before code 9 is sent, so the handler, running
		        			// later on the UI thread, opens the approved screen.
		        			targetClass = target;
		        			Message mes = handler.obtainMessage(9);
		        			handler.sendMessage(mes);
		        		} else {//异常
		        			Message mes = handler.obtainMessage(0);
		        			handler.sendMessage(mes);
		        		}
		        	} catch (Exception e){
		        		e.printStackTrace();
		        		handler.sendMessage(handler.obtainMessage(0));
		        	}
		        }
		    };
		    mThread.start();
		}
	}
	
	
	private void showMessage(String msg){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage(msg);
		builder.setPositiveButton("我知道了",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			} 
		});
		builder.create().show();
	}
	
	private Handler handler = new Handler(){ 
		public void handleMessage(Message msg) { 
        // Codes 0, 2 and 3 each show a dialog through showMessage, and 9 starts targetClass; other
        // codes get only the default handling.
        switch (msg.what){
            case 0: //异常
            	showMessage("系统维护中，请稍后再试！" );
            	break;
            case 2://未实名认证
            	showMessage("   此次操作涉及您的个人隐私，请本人携带身份证等有效证件到长春市医保中心进行实名认证后使用！感谢您的合作~");
            	break;
            case 3://未绑定本机
            	showMessage("   此次操作涉及您的个人隐私，请使用认证过的设备进行操作！感谢您的合作~");
            	break;
            case 9:
            	Intent intent = new Intent();
				intent.setClass(MainActivity4.this,targetClass );
				startActivity(intent);
				break;
        	}
            super.handleMessage(msg); 
    	}
 	}; 

 	/*
 	 *  拼装查询通知短信内容并输出到控制台
 	 */
 	private void sendSMessage(){
 		StringBuffer msg = new StringBuffer();
 		// hh is the 12-hour clock field, and this pattern has no AM/PM marker.
 		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
 		msg.append("长春市手机医保个人版温馨提示：您于");
 		msg.append(sf.format(new Date()));
 		msg.append("通过移动客户端进行了");
		// If targetClass is null or another screen, no query name is appended.
		if(targetClass == Xfmx.class){
			msg.append("消费明细");
		} else if(targetClass == SrmxActivity.class){
			msg.append("收入明细");
		} else if(targetClass == SpxxActivity.class){
			msg.append("审批信息");
		}
		msg.append("查询操作【长春医保】");
		// The length is appended right after the text with no separator, so a 40-character message
		// prints as the text followed by 40.
		System.out.println(msg.toString()+msg.toString().length());
 	}

}
