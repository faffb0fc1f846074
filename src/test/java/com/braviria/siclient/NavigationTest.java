/*
 * Robolectric tests that walk the app's screens. They cover the start screen's version check and
 * the main tabs before and after login. They also cover the public and personal menu grids, header
 * buttons and exit paths, the privacy check in front of personal records, the verification-code
 * screen and screens that start nothing further. Most tests click a real view and compare the
 * class of the next started intent, which started awaits through Host.nextStarted. Tests that need
 * a different server swap the siclient.server system property and restore it in a finally block,
 * so later tests in the same JVM still reach the shared server.
 */
package com.braviria.siclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.braviria.stubs.OfficeServer;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The way through the app from its start. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
	/**
	 * Card IDs of three accounts on the local office server, each leading to a different outcome
	 * of the privacy check exercised through approve.
	 */
	static final String VERIFIED = "220102198001010011", UNVERIFIED = "220103198505050022",
			OTHER_DEVICE = "220104197203030033";

	@Before
	public void standIns() throws Exception {
		Host.startStandIns();
	}

	/**
	 * Turns the next started intent's class name back into a Class so tests can compare classes.
	 * It throws if the name is not on the classpath.
	 */
	private static Class<?> started() throws Exception {
		return Class.forName(Host.nextStarted().getComponent().getClassName());
	}

	private static void click(AdapterView<?> list, int position) {
		// Passes a freshly inflated row view and uses the position also as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/**
	 * IndexActivity contacts the server during setup, so the property is set before building it.
	 * It is restored in finally even if nextStarted times out.
	 */
	private static Intent startWith(String server) {
		String old = System.getProperty("siclient.server");
		System.setProperty("siclient.server", server);
		try {
			Robolectric.buildActivity(IndexActivity.class).setup();
			return Host.nextStarted();
		} finally {
			System.setProperty("siclient.server", old);
		}
	}

	@Test
	public void startGoesHomeWithoutNewerVersion() {
		// Pointing at the shared server, which offers no newer version, lets the start screen go
		// straight to MainActivity2.
		assertEquals(MainActivity2.class.getName(), startWith(System.getProperty("siclient.server"))
				.getComponent().getClassName());
	}

	@Test
	public void startShowsConnectFailedWhenServerIsDown() {
		// Port 1 on the loopback address refuses connections, so the start screen falls back to
		// ConnectFailed.
		assertEquals(ConnectFailed.class.getName(), startWith("http://127.0.0.1:1").getComponent().getClassName());
	}

	@Test
	public void newerVersionOffersUpdateAndOpensInstaller() throws Exception {
		// A second office server on a free port whose second constructor argument differs from the
		// shared one (1). The test expects it to offer an update.
		OfficeServer newer = new OfficeServer(0, 2);
		String old = System.getProperty("siclient.server");
		System.setProperty("siclient.server", newer.url());
		try {
			Robolectric.buildActivity(IndexActivity.class).setup();
			AlertDialog dialog = Host.waitFor(ShadowAlertDialog::getLatestAlertDialog);
			assertEquals("软件更新", shadowOf(dialog).getTitle().toString());
			// Accepting the update downloads the package. The install intent must point at a
			// non-empty file, so the download has finished before the intent is sent.
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Intent install = Host.nextStarted();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertTrue(new java.io.File(install.getData().getPath()).length() > 0);
		} finally {
			System.setProperty("siclient.server", old);
			// The extra server is stopped in finally so it does not outlive a failing test.
			newer.stop();
		}
	}

	private static String tab(Activity main, String tag) {
		TabHost host = ((TabActivity) main).getTabHost();
		// Reads which activity a tab launches from the tab spec's content intent, without
		// switching tabs.
		return shadowOf(shadowOf(host).getSpecByTag(tag)).getContentAsIntent().getComponent().getClassName();
	}

	@Test
	public void personalTabIsLoginUntilLoggedIn() throws Exception {
		Activity main = Robolectric.buildActivity(MainActivity2.class).setup().get();
		assertEquals(CMActivity.class.getName(), tab(main, "tab1"));
		// Before login, tab2 holds LoginActivity. The MainActivity2 opened after Host.login holds
		// MainActivity4 there instead.
		assertEquals(LoginActivity.class.getName(), tab(main, "tab2"));
		assertEquals(MainActivity4.class.getName(), tab(Host.open(Host.login(VERIFIED)), "tab2"));
	}

	@Test
	public void publicMenuOpensTheSixServices() throws Exception {
		Activity cm = Robolectric.buildActivity(CMActivity.class).setup().get();
		AdapterView<?> grid = cm.findViewById(R.id.GridViewId);
		List<Class<?>> expected = Arrays.asList(YiyuanActivity.class, YaodianActivity.class, ZhenliaoActivity.class,
				YaoPinActivity.class, ChuangWeiActivity.class, ZhengceActivity.class);
		// Grid position i must start expected[i], so the order of the grid's entries is part of
		// what is tested.
		for (int i = 0; i < expected.size(); i++) {
			click(grid, i);
			assertEquals(expected.get(i), started());
		}
		// Position 4 also carries the expected label, checking text as well as target.
		assertEquals("床位限价", ((TextView) grid.getAdapter().getView(4, null, grid).findViewById(R.id.TextItemId))
				.getText().toString());
	}

	@Test
	public void headerButtonsAndExit() throws Exception {
		Activity detail = Robolectric.buildActivity(ApproveDetailActivity.class).setup().get();
		assertEquals("审批信息", ((TextView) detail.findViewById(R.id.subTitle)).getText().toString());
		// The back button goes to ApproveActivity, and the main button goes to MainActivity2.
		detail.findViewById(R.id.backBtn).performClick();
		assertEquals(ApproveActivity.class, started());
		detail.findViewById(R.id.mainBtn).performClick();
		assertEquals(MainActivity2.class, started());

		Activity list = Robolectric.buildActivity(ListActivity.class).setup().get();
		Activity other = Robolectric.buildActivity(FamilyMainActivity.class).setup().get();
		((com.braviria.core.BaseActivity) other).close();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(list.isFinishing());
		assertTrue(other.isFinishing());
	}

	@Test
	public void personalMenuExitDialogAndHotline() throws Exception {
		Activity menu = Robolectric.buildActivity(MainActivity4.class).setup().get();
		// Back on the personal menu asks for confirmation instead of leaving. Confirming finishes
		// the screen once the looper has run.
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出吗?", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(menu.isFinishing());

		Activity menu2 = Robolectric.buildActivity(MainActivity4.class).setup().get();
		AdapterView<?> grid = menu2.findViewById(R.id.GridViewId);
		// Grid position 8 dials when the device has a phone type. With PHONE_TYPE_NONE it only
		// shows a toast.
		click(grid, 8);
		assertEquals(Intent.ACTION_DIAL, Host.nextStarted().getAction());
		shadowOf((TelephonyManager) menu2.getSystemService(Context.TELEPHONY_SERVICE))
				.setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
		click(grid, 8);
		assertEquals("非手机客户端", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Logs in, opens personal menu entry 1, and returns either the privacy dialog's message or
	 * "opened" when a screen was started instead.
	 */
	private static String approve(String cardId) throws Exception {
		Host.login(cardId);
		// Without the reset, the login's progress dialog would be taken as the privacy check's
		// answer.
		ShadowAlertDialog.reset();// 登录的进度框
		Activity menu = Robolectric.buildActivity(MainActivity4.class).setup().get();
		click((AdapterView<?>) menu.findViewById(R.id.GridViewId), 1);
		return Host.waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// Returning null keeps waitFor polling until either a dialog or a started activity
			// appears.
			return d != null ? shadowOf(d).getMessage().toString()
					: shadowOf(menu).peekNextStartedActivity() != null ? "opened" : null;
		});
	}

	@Test
	public void privacyCheckGuardsPersonalRecords() throws Exception {
		// An unverified account and an account on another device each get a refusal message. Only
		// the verified account reaches Xfmx.
		assertTrue(approve(UNVERIFIED).contains("实名认证"));
		assertTrue(approve(OTHER_DEVICE).contains("认证过的设备"));
		assertEquals("opened", approve(VERIFIED));
		assertEquals(Xfmx.class, started());
	}

	@Test
	public void menusOpenTheirScreens() throws Exception {
		Object[][] menus = { { GrqyActivity.class, GrqyDetailActivity.class },
				{ ZxywActivity.class, JzdjDetailActivity.class, YbkgsDetailActivity.class },
				{ PayActivity.class, JfjlActivity.class } };
		for (Object[] m : menus) {
			Activity menu = Robolectric.buildActivity((Class<Activity>) m[0]).setup().get();
			ListView list = menu.findViewById(R.id.listView1);
			// The row count must equal the number of expected targets, so an extra or missing menu
			// row fails.
			assertEquals(m.length - 1, list.getAdapter().getCount());
			for (int i = 1; i < m.length; i++) {
				// Row i - 1 must open m[i]. m[0] is the menu screen itself.
				click(list, i - 1);
				assertEquals(m[i], started());
			}
		}
	}

	@Test
	public void familyEntriesSayUnderConstruction() {
		Activity family = Robolectric.buildActivity(FamilyMainActivity.class).setup().get();
		// Position 1 of the family list opens nothing and only shows the under-construction toast.
		click((ListView) family.findViewById(R.id.listView1), 1);
		assertEquals("功能正在建设中，敬请期待.....", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void verificationCodeOpensTheFlaggedScreen() throws Exception {
		Activity sma = Robolectric.buildActivity(SMAActivity.class,
				new Intent().putExtra("flag", "spxx")).setup().get();
		// Types the code the screen holds in approveText. The flag extra "spxx" makes the correct
		// code open SpxxActivity.
		Host.type(sma, R.id.editText1, ReflectionHelpers.getField(sma, "approveText"));
		sma.findViewById(R.id.button1).performClick();
		assertEquals(SpxxActivity.class, started());

		Host.type(sma, R.id.editText1, "x");
		sma.findViewById(R.id.button1).performClick();
		// A wrong code shows a dialog, and its OK button returns to MainActivity2.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("验证码无效!", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(MainActivity2.class, started());
	}

	@Test
	public void screensNothingElseStarts() throws Exception {
		Activity units = Robolectric.buildActivity(ListActivity.class).setup().get();
		// The unit list is built with 17 rows without any request.
		assertEquals(17, ((ListView) units.findViewById(R.id.listView1)).getAdapter().getCount());

		Activity approvals = Robolectric.buildActivity(ApproveActivity.class).setup().get();
		ListView list = approvals.findViewById(R.id.listView1);
		assertEquals(2, list.getAdapter().getCount());
		// The detail button of the first approval starts a screen. Host.open builds it with that
		// intent so its extras arrive.
		list.getAdapter().getView(0, null, list).findViewById(R.id.detailBtn).performClick();
		Activity detail = Host.open(Host.nextStarted());
		assertEquals(1, ((ListView) detail.findViewById(R.id.listView1)).getAdapter().getCount());

		Activity failed = Robolectric.buildActivity(ConnectFailed.class).setup().get();
		// idleFor advances the looper's clock by 6 seconds, which is long enough for ConnectFailed
		// to finish itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertTrue(failed.isFinishing());
	}
}
