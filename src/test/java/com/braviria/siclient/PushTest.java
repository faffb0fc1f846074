package com.braviria.siclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.braviria.app.LoginApp;
import com.braviria.push.NotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

// 任务 24：登录后启动推送客户端，推送服务器替身发来的通知显示为系统通知
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	@Test
	public void notificationAfterLoginShows() throws Exception {
		Host.login(NavigationTest.VERIFIED);
		Application app = RuntimeEnvironment.getApplication();
		// 像宿主一样创建登录时记录下来的服务
		Intent intent = shadowOf(app).getNextStartedService();
		// Robolectric only records startService, so the service is built and given onStartCommand
		// by hand; otherwise it never runs.
		Robolectric.buildService(NotificationService.class, intent).create().startCommand(0, 1);

		String user = ((LoginApp) app).getUserID();
		assertTrue(Host.push.awaitLogin(user, 10000));
		Host.push.send(user, "1", "apikey", "缴费提醒", "您有一笔费用待缴", "");

		ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// Polls until the manager holds at least one notification before reading the first.
		Host.waitFor(() -> nm.size() > 0);
		Notification n = nm.getAllNotifications().get(0);
		assertEquals("缴费提醒", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("您有一笔费用待缴", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.drawable.notification, n.getSmallIcon().getResId());
	}
}
