/*
 * Runs as a started Android service that logs into an XMPP push server and turns each incoming
 * notification IQ into a system notification. onStartCommand reads the connection settings from
 * the intent and hands them to connect on a new thread, because connecting and logging in block.
 * connect registers the IQ provider, opens the connection, adds a listener filtered to
 * NotificationIQ and logs in with the user id as both name and password. The listener passes each
 * title and message to showNotification, which gives every notification a new id from count.
 */
package com.braviria.push;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.ProviderManager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

// 推送客户端：登录推送服务器，把收到的每条通知显示为系统通知
public class NotificationService extends Service {

	private static final String LOGTAG = LogUtil.makeLogTag(NotificationService.class);

	/**
	 * Incremented before each notify, so notification ids start at 1 and a new notification never
	 * replaces an earlier one.
	 */
	private int count;

	@Override
	public IBinder onBind(Intent intent) {
		// Returns no binder, so clients use this service by starting it, not by binding.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String userId = intent.getStringExtra("userId");
		final int icon = intent.getIntExtra("icon", 0);
		final String host = intent.getStringExtra("xmppHost");
		// 5222 is used when the intent carries no port extra.
		final int port = intent.getIntExtra("xmppPort", 5222);
		new Thread() {
			public void run() {
				connect(host, port, userId, icon);
			}
		}.start();
		// NOT_STICKY means the system does not recreate the service after its process is killed
		// unless a new start request arrives.
		return START_NOT_STICKY;
	}

	private void connect(String host, int port, String userId, final int icon) {
		ConnectionConfiguration config = new ConnectionConfiguration(host, port);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setSASLAuthenticationEnabled(false);
		config.setRosterLoadedAtLogin(false);
		config.setReconnectionAllowed(false);
		// Registered before connecting, so incoming notification elements are parsed by
		// NotificationIQProvider into objects the type filter can match.
		ProviderManager.getInstance().addIQProvider("notification", "androidpn:iq:notification",
				new NotificationIQProvider());
		try {
			XMPPConnection connection = new XMPPConnection(config);
			connection.connect();
			// The listener is added before login, so it is in place for notifications sent right
			// after authentication.
			connection.addPacketListener(new PacketListener() {
				public void processPacket(Packet packet) {
					// The cast holds because the PacketTypeFilter lets only NotificationIQ packets
					// reach this listener.
					NotificationIQ iq = (NotificationIQ) packet;
					Log.d(LOGTAG, "notification: " + iq.getTitle());
					showNotification(icon, iq.getTitle(), iq.getMessage());
				}
			}, new PacketTypeFilter(NotificationIQ.class));
			connection.login(userId, userId, "AndroidpnClient");
			Log.i(LOGTAG, "logged in as " + userId);
		} catch (Exception e) {
			Log.e(LOGTAG, "push login failed", e);
		}
	}

	private void showNotification(int icon, String title, String message) {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(this);
		// Channels exist from Android O on. Creating a channel with an existing id leaves that
		// channel in place, so running this for each notification does no harm.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel("push", "推送", NotificationManager.IMPORTANCE_DEFAULT));
			builder.setChannelId("push");
		}
		builder.setSmallIcon(icon).setContentTitle(title).setContentText(message).setAutoCancel(true);
		nm.notify(++count, builder.build());
	}
}
