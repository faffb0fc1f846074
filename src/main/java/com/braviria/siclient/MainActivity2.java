/*
 * Main tab screen. The first tab hosts CMActivity. The second hosts MainActivity4 when LoginApp's
 * username is "1" and LoginActivity otherwise. The choice is made only in onCreate, so a later
 * login changes the second tab only when this activity is created again.
 */
package com.braviria.siclient;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.braviria.app.LoginApp;

public class MainActivity2 extends TabActivity implements TabHost.OnTabChangeListener {
	TabHost host;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		host = getTabHost();
		//1.链接到第一个tab的对象并绑定tab页面
		host.addTab(
			host.newTabSpec("tab1")
			.setIndicator(getString(R.string.cname),getResources().getDrawable(R.drawable.ic_launcher))
			.setContent(new Intent(this,CMActivity.class))
		);
		//2.链接到第二个tab的对对象并绑定tab页面（登录前为登录页，登录后为个人服务）
		boolean loggedIn = "1".equals(((LoginApp) getApplication()).getUsername());
		host.addTab(
			host.newTabSpec("tab2").setIndicator(getString(R.string.pname),getResources().getDrawable(R.drawable.ic_launcher))
			.setContent(new Intent(this,loggedIn ? MainActivity4.class : LoginActivity.class))
		);
		host.setCurrentTab(0);
		host.setOnTabChangedListener(this);
	}
 
	/**
	 * Tab switches need no extra handling here; the TabHost swaps the content itself.
	 */
	public void onTabChanged(String tabId) {  
	}
 
}
