package com.braviria.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.braviria.siclient.R;
import com.braviria.stubs.PushServer;

// 任务 24：登录后启动推送客户端，推送服务器替身发来的通知显示为系统通知
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private PushServer server;
	private String host = System.getProperty("xmppHost");
	private String port = System.getProperty("xmppPort");

	@After
	public void tearDown() throws Exception {
		server.stop();
		restore("xmppHost", host);
		restore("xmppPort", port);
	}

	private static void restore(String key, String value) {
		if (value == null) {
			System.clearProperty(key);
		} else {
			System.setProperty(key, value);
		}
	}

	@Test
	public void notificationFromPushServerShows() throws Exception {
		server = PushServer.start(0);
		System.setProperty("xmppHost", "127.0.0.1");
		System.setProperty("xmppPort", String.valueOf(server.port()));
		Application app = RuntimeEnvironment.getApplication();

		// 登录成功后 LoginActivity.saveInfo 做的事
		ServiceManager serviceManager = new ServiceManager(app, "10001");
		serviceManager.setNotificationIcon(R.drawable.notification);
		serviceManager.startService();

		// 像宿主一样创建记录下来的服务
		Intent intent = shadowOf(app).getNextStartedService();
		Robolectric.buildService(NotificationService.class, intent).create().startCommand(0, 1);

		assertTrue(server.awaitLogin("10001", 10000));
		server.send("10001", "1", "apikey", "缴费提醒", "您有一笔费用待缴", "");

		ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		for (long end = System.currentTimeMillis() + 10000; nm.size() == 0 && System.currentTimeMillis() < end;) {
			Thread.sleep(50);
		}
		assertEquals(1, nm.size());
		Notification n = nm.getAllNotifications().get(0);
		assertEquals("缴费提醒", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("您有一笔费用待缴", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.drawable.notification, n.getSmallIcon().getResId());
	}
}
