package com.braviria.siclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.braviria.stubs.OfficeServer;
import com.braviria.stubs.PushServer;

import java.util.function.Supplier;

import org.junit.function.ThrowingRunnable;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part, for the tests and the start: the stand-ins on 127.0.0.1, opening the screen that an intent
 * names, and waiting for the app's worker threads.
 */
final class Host {
	static PushServer push;

	/** Starts the stand-ins once per JVM and points the app's settings at them, trusting the office's certificate. */
	static synchronized void startStandIns() throws Exception {
		if (System.getProperty("siclient.server") == null) {
			OfficeServer office = new OfficeServer(0, 1);
			System.setProperty("javax.net.ssl.trustStore", OfficeServer.trustStore());
			System.setProperty("javax.net.ssl.trustStorePassword", OfficeServer.PASSWORD);
			System.setProperty("siclient.server", office.url());
			push = PushServer.start(0);
			System.setProperty("xmppHost", "127.0.0.1");
			System.setProperty("xmppPort", String.valueOf(push.port()));
		}
	}

	/** Runs the main looper until the supplier gives a value (worker threads post there), at most 10 s. */
	static <T> T waitFor(Supplier<T> value) {
		long end = System.currentTimeMillis() + 10000;
		T v;
		while ((v = value.get()) == null || Boolean.FALSE.equals(v)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		return v;
	}

	/** The next activity that the app started. */
	static Intent nextStarted() {
		return waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Creates and shows the activity that the intent names, as the host would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
		assertNotNull(intent.getComponent());
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Opens the screen that the app started next, as the host would, and waits for its list. */
	static ListView nextList(int listId) throws ClassNotFoundException {
		ListView list = open(nextStarted()).findViewById(listId);
		waitFor(list::getAdapter);
		return list;
	}

	/** Logs in through LoginActivity (the stand-in's persons have the password 123456); the screen it opens. */
	static Intent login(String cardId) throws Exception {
		startStandIns();
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.userNo, cardId);
		type(login, R.id.password, "123456");
		login.findViewById(R.id.loginBtn).performClick();
		return nextStarted();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Waits for the screen's worker thread (its field mThread) to end: the screens ignore a tap while it runs. */
	static void settle(Activity a) throws InterruptedException {
		Thread t = ReflectionHelpers.getField(a, "mThread");
		if (t != null) {
			t.join(10000);
		}
	}

	/** Runs the steps (which wait for the app's request) with the office server unreachable; the app must say so. */
	static void offline(ThrowingRunnable steps) throws Throwable {
		String server = System.getProperty("siclient.server");
		System.setProperty("siclient.server", "http://127.0.0.1:1");
		ShadowToast.reset();
		try {
			steps.run();
		} finally {
			System.setProperty("siclient.server", server);
		}
		assertEquals("网络异常，请检查您网络！", waitFor(ShadowToast::getTextOfLatestToast));
	}

	/**
	 * Taps the list's "more" footer; when its thread has ended, before the UI thread runs what it posted, lays the
	 * list out (which throws if its rows changed unannounced), then waits until "more" shows again.
	 */
	static void more(ListView list) throws InterruptedException {
		Activity a = (Activity) list.getContext();
		settle(a);
		row(list, rows(list)).findViewById(R.id.more_id).performClick();
		settle(a);
		ReflectionHelpers.callInstanceMethod(list, "layoutChildren");
		waitFor(() -> row(list, rows(list)).findViewById(R.id.more_id).getVisibility() == View.VISIBLE);
	}

	/** A list's own rows (without headers and footers), and the view of one of them. */
	static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static View row(ListView list, int i) {
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
