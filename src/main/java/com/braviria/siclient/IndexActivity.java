/*
 * Shows a full-screen start screen with no title bar, clears the application's exit flag, and
 * starts an update check through UpdateManager with MainActivity2 as its target class. When a new
 * intent reaches this activity, it finishes and ends the process.
 */
package com.braviria.siclient;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.braviria.app.LoginApp;
import com.braviria.core.BaseActivity;
import com.braviria.core.UpdateManager;

public class IndexActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,     
				 WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置为全屏  
		 // requestWindowFeature must run before setContentView, or Android throws an exception.
		 this.requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏手机标题栏  
		setContentView(R.layout.index);
		
		LoginApp app = (LoginApp)this.getApplication();
		app.setExit(false);

    	UpdateManager mUpdateManager = new UpdateManager(this,MainActivity2.class);
    	if (mUpdateManager==null){
    		Intent intent=new Intent();
    		intent.setClass(this, ConnectFailed.class);
    		startActivity(intent);
    	}
		// 检测软件更新
		mUpdateManager.checkUpdate();
		
	}
	
	
	// 当唤醒时执行的代码
	@Override
	protected void onNewIntent(Intent intent) {
		System.out.println("111111------new");
		super.onNewIntent(intent);
		finish();
		// Ends the whole process, not just this activity.
		System.exit(0);
	}	
	
	
}
