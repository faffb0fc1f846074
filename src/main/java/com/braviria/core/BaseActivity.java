/*
 * Base screen for the app's activities: setCommon, called after setContentView, fills the header
 * title, wires the back and home buttons and stores the LoginApp application object that
 * getLoginUser returns. Each instance registers broadcastReceiver for the "EXIT" action in
 * onResume, and close() sends that action so every screen with a registered receiver finishes
 * together. It also supplies a device identifier, which is the telephony device ID or else the
 * Wi-Fi MAC address, and a shared network-failure toast.
 */
package com.braviria.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.braviria.app.LoginApp;
import com.braviria.siclient.MainActivity2;
import com.braviria.siclient.R;

/**
 * @父类
 */
public class BaseActivity extends Activity {

	private Context context;
	private String subTitle;// 头部标题
	private LoginApp app;// 系统全局变量
	private Class<?> backClass = null;// 返回时跳转的页面

	/**
	 * Must run after setContentView, since it looks up subTitle, backBtn and mainBtn in the
	 * current layout, and getLoginUser returns null until it has run. The context passed here is
	 * the one the button listeners later start activities from.
	 */
	public void setCommon(Context context, String subTitle) {
		app = (LoginApp)getApplication();
		this.context = context;
		this.subTitle = subTitle;
		
		this.getWindow().setSoftInputMode(
		WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		// 设置作标题
		TextView title = (TextView) findViewById(R.id.subTitle);
		
		
		title.setText(this.subTitle);

		// 返回
		Button backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(backClickListener);

		// 主页
		Button mainBtn = (Button) findViewById(R.id.mainBtn);
		mainBtn.setOnClickListener(mainClickListener);
		
	}

	// 获取系统全局变量的值
	public LoginApp getLoginUser() {
		return app;
	}

	// 返回时跳转页面
	public void setBackClass(Class<?> cals) {
		backClass = cals;
	}

	// 获取设备标识号IMEI或者MAC地址
	public String getSbID() {
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		String sbID = tm.getDeviceId();

		// 如果设备标识号未获取到则使用MAC地址代替
		if (sbID == null || "".equals(sbID) || "".equals(sbID.trim())) {
			sbID = getLocalMacAddress();
		}
		return sbID;
	}

	// 获取设备的MAC地址
	private String getLocalMacAddress() {
		WifiManager wifi = (WifiManager) this
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}
	
	//链接失败提示
	protected void connectFailed(Thread thread,ProgressDialog pd) {
		if(pd!=null)
		{
			pd.dismiss();	
		}
		Toast.makeText(this.getApplicationContext(), "网络异常，请检查您网络！",
				Toast.LENGTH_LONG).show();
	
	}

	/**
	 * Finishes this screen on an "EXIT" broadcast. It unregisters itself first, which is why
	 * onDestroy has to tolerate a receiver that is already unregistered.
	 */
	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			unregisterReceiver(this);
			finish();
		}
	};

	// 返回按钮事件
	private OnClickListener backClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// Starts the chosen screen without finishing this one. If setBackClass was never
			// called, it goes to MainActivity2.
			if (backClass != null) {
				intent.setClass(context, backClass);
				context.startActivity(intent);
			} else {
				intent.setClass(context, MainActivity2.class);
				context.startActivity(intent);
			}
		}
	};

	// 主页按钮事件
	private OnClickListener mainClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(context, MainActivity2.class);
			context.startActivity(intent);
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("EXIT");
		registerReceiver(broadcastReceiver, intentFilter);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(broadcastReceiver);
		} catch (IllegalArgumentException e) {
			// 收到退出广播时已注销
		}
	}

	public void close() {
		
		// Broadcasts "EXIT" so that other screens with a registered receiver finish, then finishes
		// this one too.
		Intent mIntent = new Intent();
		mIntent.setAction("EXIT");
		sendBroadcast(mIntent);
		finish();

	}
}
