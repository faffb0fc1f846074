/*
 * Robolectric tests that drive LoginActivity and RegisterActivity against the local servers set up
 * by Host.startStandIns. They cover a successful login with and without a remembered password,
 * registration after field validation, and refusal for a wrong password, an empty field and an
 * unreachable server. Each test types into the real fields through Host.type and clicks the real
 * button. It then reads started intents, toasts, dialogs and SharedPreferences. Server replies
 * arrive on worker threads, so results that depend on the server are read through Host.waitFor or
 * Host.nextStarted, which idle the main looper until a value appears.
 */
package com.braviria.siclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.braviria.app.LoginApp;
import com.braviria.push.NotificationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Login and registration against the stand-in, and the refusals. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void standIns() throws Exception {
		// It only starts the servers when the siclient.server property is unset, so each test can
		// call it.
		Host.startStandIns();
	}

	/**
	 * Builds a fresh LoginActivity on each call and returns right after the click. Callers wait
	 * for the outcome themselves.
	 */
	private static Activity login(String cardId, String password) {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Host.type(login, R.id.userNo, cardId);
		Host.type(login, R.id.password, password);
		login.findViewById(R.id.loginBtn).performClick();
		return login;
	}

	private static Activity register(String name, String mobile, String cardId, String password) {
		Activity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		Host.type(reg, R.id.realName, name);
		Host.type(reg, R.id.mobileNo, mobile);
		Host.type(reg, R.id.cardId, cardId);
		Host.type(reg, R.id.password, password);
		Host.type(reg, R.id.password2, password);
		reg.findViewById(R.id.button1).performClick();
		return reg;
	}

	@Test
	public void loginSavesUserStartsPushAndOpensHome() {
		// The application object holds the logged-in user ID that is checked after the click.
		LoginApp app = (LoginApp) RuntimeEnvironment.getApplication();
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Host.type(login, R.id.userNo, "220105199012120044");
		Host.type(login, R.id.password, "123456");
		((CheckBox) login.findViewById(R.id.remPw)).setChecked(true);
		login.findViewById(R.id.loginBtn).performClick();

		// The login reply comes back on a worker thread, so nextStarted polls until the home
		// screen's intent appears.
		assertEquals(MainActivity2.class.getName(), Host.nextStarted().getComponent().getClassName());
		assertEquals("1004", app.getUserID());
		// A successful login also starts NotificationService with the user ID as the userId extra.
		Intent push = shadowOf(app).getNextStartedService();
		assertEquals(NotificationService.class.getName(), push.getComponent().getClassName());
		assertEquals("1004", push.getStringExtra("userId"));
		// With remPw checked, the password is saved under PASSWORD in the userInfo preferences.
		assertEquals("123456", login.getSharedPreferences("userInfo", 0).getString("PASSWORD", ""));

		Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();// 记住的号码和密码已填好
		((CheckBox) again.findViewById(R.id.remPw)).setChecked(false);
		// Logging in with the box unchecked still succeeds, but it must remove the saved PASSWORD
		// key rather than keep the earlier one.
		again.findViewById(R.id.loginBtn).performClick();
		assertEquals(MainActivity2.class.getName(), Host.nextStarted().getComponent().getClassName());
		assertFalse(again.getSharedPreferences("userInfo", 0).contains("PASSWORD"));
	}

	@Test
	public void newPersonRegistersAfterFieldChecks() {
		// An empty name is refused before any request. The error is set on the name field and no
		// toast appears.
		Activity reg = register("", "13900000000", "220106199909090099", "654321");
		assertEquals("请填写姓名!", ((EditText) reg.findViewById(R.id.realName)).getError().toString());
		assertNull(ShadowToast.getTextOfLatestToast());

		register("孙丽", "13900000000", "220106199909090099", "654321");
		// The success toast is posted from a worker thread, hence waitFor. The login that follows
		// proves the new account works with the password just chosen.
		assertEquals("注册成功！请本人携带身份证到医保中心进行实名认证。", Host.waitFor(ShadowToast::getTextOfLatestToast));
		login("220106199909090099", "654321");
		assertEquals(MainActivity2.class.getName(), Host.nextStarted().getComponent().getClassName());
	}

	@Test
	public void loginRefusedWithWrongPasswordOrEmptyField() throws Throwable {
		login("220102198001010011", "111111");
		// A wrong password is judged by the server, so its toast is awaited. The empty-password
		// toast is shown at once on the UI thread and is read directly.
		assertEquals("密码错误！", Host.waitFor(ShadowToast::getTextOfLatestToast));
		login("220102198001010011", "");
		assertEquals("请填写身份证号码和密码!", ShadowToast.getTextOfLatestToast());
		// None of the refused attempts may have started a screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// settle joins the login thread while the server property points at an unreachable port.
		// offline then requires the network-error toast.
		Host.offline(() -> Host.settle(login("220102198001010011", "123456")));
		// After the failed request the progress dialog must have been dismissed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
