/*
 * Robolectric tests of the logged-in personal screens against the local office server. They cover
 * benefit lists, consumption and income queries, change and payment records with paging,
 * approvals, visit registration and card loss reporting. Each test logs in through screen, opens
 * the screen by an explicit intent and waits for its list adapter. It then reads row views with
 * Host.row and Host.text, which also reach footers past the last row. Network failures are
 * produced with Host.offline around a click. Host.settle joins the screen's worker thread first,
 * so a following click is not ignored while a request is still running.
 */
package com.braviria.siclient;

import static com.braviria.siclient.Host.row;
import static com.braviria.siclient.Host.rows;
import static com.braviria.siclient.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Personal services for the logged-in person 1001, and their rules. The stand-in keeps writes for the
 * whole JVM: only 1003's card is reported lost, by one test; 1004 has no approvals.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalServicesTest {
	/**
	 * Three accounts on the server. WANG is the only one whose card is reported lost, since the
	 * server keeps that write for the whole JVM. ZHAO is the account without approvals.
	 */
	static final String ZHANG = "220102198001010011", WANG = "220104197203030033", ZHAO = "220105199012120044";

	/** Logs in, then opens the screen as the app's menus do, and waits for its list. */
	private static Activity screen(String cardId, Class<? extends Activity> cls, int listId) throws Exception {
		// Host.login waits until the post-login screen is started, so the session exists before
		// the screen opens.
		Host.login(cardId);
		// Clearing it keeps dialog() and the dialog checks from seeing the login's progress
		// dialog.
		ShadowAlertDialog.reset();// 登录的进度框
		// The screen is built directly from an intent, as a menu would start it, and its first
		// load begins in setup.
		Activity a = Host.open(new Intent(RuntimeEnvironment.getApplication(), cls));
		Host.waitFor(() -> ((ListView) a.findViewById(listId)).getAdapter());
		return a;
	}

	/** The next dialog shown that is not a progress dialog. */
	private static AlertDialog dialog() {
		// ProgressDialog extends AlertDialog, so it is mapped to null. That keeps waitFor polling
		// until a different dialog is the latest.
		return Host.waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d instanceof ProgressDialog ? null : d;
		});
	}

	private static String message(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	/** Clicks and waits until the list shows a new adapter. */
	private static ListView reload(ListView list, View button) throws InterruptedException {
		Host.settle((Activity) list.getContext());
		// The screens set a new adapter for each query, so a change in adapter identity marks the
		// reply as shown. settle first ensures the click is not ignored.
		ListAdapter old = list.getAdapter();
		button.performClick();
		// The lambda yields a Boolean, and waitFor keeps looping while it is FALSE.
		Host.waitFor(() -> list.getAdapter() != old);
		return list;
	}

	@Test
	public void personalBenefitsInThreeLists() throws Exception {
		Activity a = screen(ZHANG, GrqyDetailActivity.class, R.id.ybkzt);
		ListView person = a.findViewById(R.id.grqy), insurance = a.findViewById(R.id.canbao), card = a.findViewById(R.id.ybkzt);
		// Row indexes follow the order of the fields the server sends. Row 1 of the person list
		// holds the name.
		assertEquals("张伟", text(row(person, 1), R.id.item_value));
		assertEquals("参保信息", text(row(insurance, 0), R.id.item_title));
		assertEquals("城镇职工基本医疗保险", text(row(insurance, 2), R.id.item_value));
		assertEquals("医保卡状态", text(row(card, 0), R.id.item_title));
		assertEquals("正常", text(row(card, 3), R.id.item_value));
	}

	@Test
	public void consumptionInAMonthRangeAndItsDetail() throws Exception {
		Activity a = screen(ZHANG, Xfmx.class, R.id.listView1);
		Host.type(a, R.id.date1, "202607");
		Host.type(a, R.id.date2, "202612");
		// The query button replaces the adapter, so reload returns once the chosen month range is
		// displayed.
		ListView list = reload(a.findViewById(R.id.listView1), a.findViewById(R.id.button1));
		assertEquals(5, rows(list));// 2026-07 .. 2026-12
		assertEquals("2026-12-05", text(row(list, 0), R.id.item_value));
		// The footer is looked up in the whole window, because its text says everything in range
		// is already loaded.
		assertEquals("已全部加载", text(a.getWindow().getDecorView(), R.id.more_id));

		row(list, 0).findViewById(R.id.detailBtn).performClick();
		// nextList opens the detail screen from the started intent and waits for its field list.
		// It expects 13 fields.
		ListView fields = Host.nextList(R.id.xiaofei_detial);
		assertEquals(13, rows(fields));
		assertEquals("356.20", text(row(fields, 2), R.id.item_value));
		assertEquals("0.00", text(row(fields, 4), R.id.item_value));
	}

	@Test
	public void incomeYearTotalAndMonthRows() throws Exception {
		Activity a = screen(ZHANG, SrmxActivity.class, R.id.xiaofei2);
		Host.type(a, R.id.srmx_date1, "202601");
		Host.type(a, R.id.srmx_date2, "202612");
		// Both lists are filled by the same reply. The month list is awaited, then the one-row
		// total list is read.
		ListView months = reload(a.findViewById(R.id.xiaofei2), a.findViewById(R.id.button1));
		ListView total = a.findViewById(R.id.xiaofei);
		assertEquals(1, rows(total));
		assertEquals("本年度账户注入总额：", text(row(total, 0), R.id.item_title));
		// A twelve-month range yields one row per month, and the amounts end in the last row.
		assertEquals(12, rows(months));
		assertEquals("202601注入金额", text(row(months, 0), R.id.item_title));
		assertEquals("205.60", text(row(months, 11), R.id.item_value));
	}

	@Test
	public void changesWithNoticeFooter() throws Throwable {
		Activity a = screen(ZHANG, ChangeActivity.class, R.id.listView1);
		ListView list = a.findViewById(R.id.listView1);
		// The first page has 5 rows. Index 5 is the "more" footer and index 6 is the notice footer
		// below it.
		assertEquals(5, rows(list));
		assertEquals("缴费基数调整", text(row(list, 0), R.id.textView2));
		assertEquals("更多...", text(row(list, 5), R.id.more_id));
		assertEquals("以上是您参保以来历次变更记录。", text(row(list, 6), R.id.text));

		// A failed "more" keeps the 5 rows. The next one adds the 2 remaining rows for 7, and the
		// footer switches to fully loaded.
		Host.offline(() -> Host.more(list));
		assertEquals(5, rows(list));
		Host.more(list);
		assertEquals(7, rows(list));
		assertEquals("暂停缴费", text(row(list, 5), R.id.textView2));
		assertEquals("已全部加载", text(row(list, 7), R.id.more_id));
	}

	@Test
	public void approvalsDetailAndPlaceholder() throws Exception {
		Activity a = screen(ZHANG, SpxxActivity.class, R.id.listView1);
		ListView list = a.findViewById(R.id.listView1);
		assertEquals(5, rows(list));
		ViewGroup fieldsOfFirst = row(list, 0).findViewById(R.id.ll_main);
		// The first approval's row shows its fields as 7 child views, each with a title and a
		// value.
		assertEquals(7, fieldsOfFirst.getChildCount());
		assertEquals("入院时间：", text(fieldsOfFirst.getChildAt(0), R.id.item_title));
		assertEquals("头晕、血压偏高", text(fieldsOfFirst.getChildAt(1), R.id.item_value));
		assertEquals("长春市中心医院", text(fieldsOfFirst.getChildAt(2), R.id.item_value));
		// Loading more adds the one remaining approval, for 6 rows in all.
		Host.more(list);
		assertEquals(6, rows(list));
		row(list, 0).findViewById(R.id.detailBtn).performClick();
		ListView fields = Host.nextList(R.id.sp_detial);
		assertEquals(15, rows(fields));
		assertEquals("张伟", text(row(fields, 1), R.id.item_value));
		assertEquals("高血压病", text(row(fields, 10), R.id.item_value));

		Activity none = screen(ZHAO, SpxxActivity.class, R.id.listView1);
		ListView empty = none.findViewById(R.id.listView1);
		// With no approvals the list shows one placeholder row, and its detail button is hidden.
		assertEquals(1, rows(empty));
		assertEquals("暂无审批信息", text(row(empty, 0), R.id.item_value));
		assertEquals(View.GONE, row(empty, 0).findViewById(R.id.detailBtn).getVisibility());
	}

	@Test
	public void visitRegistrationThenBackToOnlineBusiness() throws Throwable {
		Activity a = screen(ZHANG, JzdjDetailActivity.class, R.id.grqy);
		ListView person = a.findViewById(R.id.grqy);
		assertEquals(5, rows(person));
		assertEquals("张伟", text(row(person, 0), R.id.item_value));
		Host.type(a, R.id.editText1, "长春市中心医院");
		Host.type(a, R.id.editText2, "发热");
		Host.type(a, R.id.editText5, "张伟");
		Host.type(a, R.id.editText6, "13804310011");
		// Clicking the date field opens a DatePickerDialog. updateDate takes a zero-based month,
		// and the field shows the month one-based without zero padding.
		a.findViewById(R.id.editText3).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2025, 2, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2025-3-5", text(a.getWindow().getDecorView(), R.id.editText3));

		// Clearing earlier dialogs makes dialog() wait for this submission's answer.
		ShadowAlertDialog.reset();
		// The offline submission must end in the network-error toast. The retry then reaches the
		// server and shows the receipt dialog.
		Host.offline(() -> {
			a.findViewById(R.id.btnQd).performClick();
			Host.settle(a);
		});
		a.findViewById(R.id.btnQd).performClick();
		AlertDialog d = dialog();
		assertTrue(message(d), message(d).startsWith("张伟于2025-3-5在长春市中心医院的就诊登记已受理"));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the OK button's posted work run before the started screen is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ZxywActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
	}

	@Test
	public void cardDetailsReportLostAndCancel() throws Throwable {
		Activity a = screen(WANG, YbkgsDetailActivity.class, R.id.grqy);
		ListView card = a.findViewById(R.id.grqy);
		assertEquals(6, rows(card));
		assertEquals("王强", text(row(card, 0), R.id.item_value));
		// The offline attempt runs first, so the card is not reported lost before the real
		// attempt.
		Host.offline(() -> {
			a.findViewById(R.id.btnGs).performClick();
			Host.settle(a);
		});
		a.findViewById(R.id.btnGs).performClick();
		assertEquals("挂失成功！您的医保卡已封锁。", message(dialog()));
		// Cancel leaves the card screen for the online business menu.
		a.findViewById(R.id.btnQx).performClick();
		assertEquals(ZxywActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
	}

	@Test
	public void paymentsWithUnpaidInRed() throws Throwable {
		Activity a = screen(ZHANG, JfjlActivity.class, R.id.listView1);
		ListView header = a.findViewById(R.id.xiaofei), list = a.findViewById(R.id.listView1);
		assertEquals(3, rows(header));
		assertEquals("欠费", text(row(header, 2), R.id.item_value));
		assertEquals(11, rows(list));// 标题行 + 10
		assertEquals("缴费金额", text(row(list, 0), R.id.column2));
		// Row 0 is the column header row. Row 1 is an unpaid entry and row 3 is a paid one.
		View unpaid = row(list, 1), paid = row(list, 3);
		CharSequence amount = ((TextView) unpaid.findViewById(R.id.column2)).getText();
		assertEquals("-312.00", amount.toString());
		// An unpaid amount is shown as Spanned text with a red ForegroundColorSpan, and its
		// payment date column stays empty.
		ForegroundColorSpan[] red = ((Spanned) amount).getSpans(0, amount.length(), ForegroundColorSpan.class);
		assertEquals(Color.RED, red[0].getForegroundColor());
		assertEquals("", text(unpaid, R.id.column3));
		assertEquals("312.00", text(paid, R.id.column2));
		assertEquals("2026-10-15", text(paid, R.id.column3));
		assertEquals("更多...", text(row(list, 11), R.id.more_id));// 11条中的10条
		// Loading more fetches the one remaining record, giving the header row plus 11.
		Host.more(list);
		assertEquals(12, rows(list));
		assertEquals("已全部加载", text(row(list, 12), R.id.more_id));

		// Opening the screen while offline must dismiss its progress dialog and show the
		// network-error toast.
		Host.offline(() -> Host.settle(Host.open(new Intent(RuntimeEnvironment.getApplication(), JfjlActivity.class))));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void visitRegistrationWithoutThePersonCloses() throws Throwable {
		Host.login(ZHANG);
		Activity[] a = new Activity[1];
		// A one-element array holds the activity because a lambda cannot assign a local variable.
		// Without the person's data the screen must finish itself.
		Host.offline(() -> Host.settle(a[0] = Host.open(new Intent(RuntimeEnvironment.getApplication(), JzdjDetailActivity.class))));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(a[0].isFinishing());
	}

	@Test
	public void consumptionInAnEmptyRangeSaysNoConsumption() throws Exception {
		Activity a = screen(ZHANG, Xfmx.class, R.id.listView1);
		Host.type(a, R.id.date1, "202501");
		Host.type(a, R.id.date2, "202502");
		ListView list = reload(a.findViewById(R.id.listView1), a.findViewById(R.id.button1));
		// A range without consumption leaves the list empty and shows a toast instead.
		assertEquals(0, rows(list));
		assertEquals("您的医保卡在此期间无消费!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void visitDateLaterThanTodayRefused() throws Exception {
		Activity a = screen(ZHANG, JzdjDetailActivity.class, R.id.grqy);
		Host.type(a, R.id.editText1, "长春市中心医院");
		Host.type(a, R.id.editText2, "发热");
		LocalDate tomorrow = LocalDate.now().plusDays(1);
		// Tomorrow is typed in the same unpadded format the picker writes, so only the
		// not-later-than-today rule can refuse it.
		Host.type(a, R.id.editText3, tomorrow.getYear() + "-" + tomorrow.getMonthValue() + "-" + tomorrow.getDayOfMonth());
		Host.type(a, R.id.editText5, "张伟");
		Host.type(a, R.id.editText6, "13804310011");
		ShadowAlertDialog.reset();
		// settle first lets the initial load's thread end, so the click is handled and not
		// ignored.
		Host.settle(a);
		a.findViewById(R.id.btnQd).performClick();
		assertEquals("入院时间不能晚于当前日期！", ShadowToast.getTextOfLatestToast());
		Host.settle(a);// 若已提交，服务器的回复此时已在主线程队列里
		shadowOf(Looper.getMainLooper()).idle();
		// No dialog after idling means the form was never sent to the server.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

}
