/*
 * Collects an ID card number and password and posts them on a worker thread to the login endpoint.
 * On success it stores the credentials, records the server-issued user id in the application
 * object, starts a ServiceManager and opens MainActivity2. The worker and the UI share state
 * through fields: the entered values, the returned userId and the error message are written before
 * a message code is sent to handler, which runs the follow-up on the UI thread. Code 0 means a
 * request or parse failure, 1 a rejected login, 2 success. The "userInfo" preferences keep the
 * card number, the remember flag and, when that flag is set, the password.
 */
package com.braviria.siclient;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.braviria.app.LoginApp;
import com.braviria.core.BaseActivity;
import com.braviria.core.HttpUtil;
import com.braviria.core.URLContent;
import com.braviria.push.ServiceManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import util.Encoder;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity {
    
	private Button loginBtn;
	private EditText userNo, password;
	private CheckBox remPw;
	
	private Thread mThread;
	private ProgressDialog progressDialog;
	
	private String userNoValue, passwordValue;
	
	/**
	 * Filled from BaseActivity's getSbID() in onCreate and sent as the sb parameter.
	 */
	private String sb;
	private String msg;
	private String userId;
	
	private SharedPreferences sp;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		sb = super.getSbID();
		sp = getSharedPreferences("userInfo",android.content.Context.MODE_PRIVATE);
	
		userNo = (EditText) findViewById(R.id.userNo);
		password = (EditText) findViewById(R.id.password);
		remPw = (CheckBox) findViewById(R.id.remPw);
		loginBtn = (Button) findViewById(R.id.loginBtn);
		
		// A stored card number hides the card field but still fills it, so checkUser reads the
		// saved value.
		if(!"".equals(sp.getString("USER_NO", ""))){
			userNo.setVisibility(View.GONE);
			userNo.setText(sp.getString("USER_NO", ""));}
		// With remember checked, both fields are prefilled from the saved values.
		if(sp.getBoolean("ISCHECK", false)){
			remPw.setChecked(true);
			userNo.setText(sp.getString("USER_NO", ""));
			password.setText(sp.getString("PASSWORD", ""));}
		
		loginBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				boolean result = checkUser();
				if (result) {
					LoginApp mApp = (LoginApp) getApplication();
					mApp.setUsername("1");
					Intent intent = new Intent();
					intent.setClass(LoginActivity.this, MainActivity2.class);
					startActivity(intent);
				}
			}
		});
		
		// Only the flag is persisted here; the password itself is written or removed in saveInfo
		// after a successful login.
		remPw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(remPw.isChecked()){
					sp.edit().putBoolean("ISCHECK", true).commit();}
				else{sp.edit().putBoolean("ISCHECK", false).commit();}
			}});	
		
		Button registerBtn = (Button) findViewById(R.id.button1);
		registerBtn.setOnClickListener(registerBtnClickListener);
	}

	private View.OnClickListener registerBtnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(LoginActivity.this, RegisterActivity.class);
			startActivity(intent);
		}
	};
	
	private boolean checkUser() {
		boolean result = false;
		userNoValue = userNo.getText().toString();
		passwordValue = password.getText().toString();
		
		// Empty fields stop here with a toast and no request; otherwise the outcome arrives later
		// through handler, not through the returned value.
		if("".equals(userNoValue)||"".equals(passwordValue)){
			Toast.makeText(this, "请填写身份证号码和密码!", Toast.LENGTH_LONG).show();
		} else {
			connService();
		}
		return result;
	}
	
	private void connService() {
		progressDialog = ProgressDialog.show(LoginActivity.this, "请稍等...", "正在连接服务器...", true);
		// A new request starts only if no earlier login thread is still running, so repeated taps
		// during a pending request send nothing new.
		if ((this.mThread == null) || (!this.mThread.isAlive())){
			this.mThread = new Thread() {
				public void run() {
					Encoder encode = new Encoder ();
					List<NameValuePair> params= new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("sb",sb));
					params.add(new BasicNameValuePair("cardId",userNoValue));
					//密码以MD5摘要提交
					params.add(new BasicNameValuePair("password",encode.getMD5ofStr(passwordValue)));
					try {
						JSONObject json = HttpUtil.doPost(URLContent.getUrl("LOGIN"),params);
						// A missing success or userId key throws JSONException, which is caught
						// below and reported as code 0.
						Boolean success = json.getBoolean("success");
						if(success){
							userId = json.getString("userId");
					    	Message mes = handler.obtainMessage(2);
					    	handler.sendMessage(mes);
						} else {
							msg = json.getString("message");
							Message mes = handler.obtainMessage(1);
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

	/**
	 * Runs on the UI thread via handler code 2, after the worker has set userId.
	 */
	private void saveInfo(){
   		SharedPreferences.Editor editor = sp.edit();
   		editor.putString("USER_NO", userNoValue); editor.commit();
   		LoginApp mApp = (LoginApp) getApplication();
   		mApp.setUserID(userId);
   		// The password is kept only while remember is checked; otherwise any earlier saved copy is
   		// removed so the login screen will not prefill it.
   		if(remPw.isChecked()){
   			editor.putString("PASSWORD", passwordValue); editor.commit();
   		} else {
   			editor.remove("PASSWORD"); editor.commit();
   		}
		ServiceManager serviceManager = new ServiceManager(this,userId);
		serviceManager.setNotificationIcon(R.drawable.notification);
		serviceManager.startService();
		LoginApp mApp1 = (LoginApp) getApplication();
		mApp1.setUsername("1");
		Intent intent = new Intent();
		intent.setClass(this, MainActivity2.class);
		startActivity(intent);
	}
	
	private Handler handler = new Handler(){ 
		public void handleMessage(Message msg) { 
       // Case 0 hands the thread and dialog to BaseActivity's connectFailed; cases 1 and 2 close
       // the progress dialog themselves first.
       switch (msg.what){
            case 0:
            	connectFailed(mThread, progressDialog);
            	break;
            case 1: 
            	progressDialog.dismiss();
            	showDialog();
            	break;
            case 2:
            	progressDialog.dismiss();
            	saveInfo();
            	break;
        	}
            super.handleMessage(msg); 
    	}
 	}; 
	
	private void showDialog(){
		Toast.makeText(this,msg,Toast.LENGTH_LONG).show();
	}
}
