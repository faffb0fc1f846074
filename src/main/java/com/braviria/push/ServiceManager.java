/*
 * Starts NotificationService for one user with the push server's host and port. Each value comes
 * from the system property of the same name when that is set, otherwise from the raw properties
 * resource.
 */
package com.braviria.push;

import java.io.InputStream;
import java.util.Properties;

import android.content.Context;
import android.content.Intent;

import com.braviria.siclient.R;

// 启动推送客户端服务；服务器地址取自 res/raw/androidpn.properties，同名系统属性优先
public class ServiceManager {

	private Context context;
	private String userId;
	private int notificationIcon;

	public ServiceManager(Context context, String userId) {
		this.context = context;
		this.userId = userId;
	}

	/**
	 * Call before startService. The icon is sent as an intent extra, and 0 is sent if this was
	 * never called.
	 */
	public void setNotificationIcon(int icon) {
		this.notificationIcon = icon;
	}

	public void startService() {
		Properties props = new Properties();
		try {
			InputStream in = context.getResources().openRawResource(R.raw.androidpn);
			props.load(in);
			in.close();
		} catch (Exception e) {
		}
		Intent intent = new Intent(context, NotificationService.class);
		intent.putExtra("userId", userId);
		intent.putExtra("icon", notificationIcon);
		intent.putExtra("xmppHost", System.getProperty("xmppHost", props.getProperty("xmppHost")));
		// The port must be numeric text from one of the two sources, because parseInt runs before
		// the service is started.
		intent.putExtra("xmppPort", Integer.parseInt(System.getProperty("xmppPort", props.getProperty("xmppPort"))));
		context.startService(intent);
	}
}
