package com.braviria.siclient;

import static com.braviria.siclient.Host.row;
import static com.braviria.siclient.Host.rows;
import static com.braviria.siclient.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The public services, and the paging and search rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class PublicServicesTest {

	@Before
	public void standIns() throws Exception {
		Host.startStandIns();
	}

	/** Starts the screen and waits for its first rows. */
	private static <T extends Activity> T open(Class<T> cls, int listId) {
		T a = Robolectric.buildActivity(cls).setup().get();
		// Row counts only make sense once the list has an adapter, so this waits for one instead
		// of reading right after setup.
		Host.waitFor(() -> ((ListView) a.findViewById(listId)).getAdapter());
		return a;
	}

	/** Taps the footer or search button, then waits until the footer's "more" is back. */
	private static void reload(Activity a, View button) throws InterruptedException {
		Host.settle(a);
		button.performClick();
		Host.waitFor(() -> a.findViewById(R.id.more_id).getVisibility() == View.VISIBLE);
	}

	@Test
	public void hospitalsListAndDetail() throws Exception {
		Activity a = open(YiyuanActivity.class, R.id.list_view);
		ListView list = a.findViewById(R.id.list_view);
		assertEquals(10, rows(list));
		// Titles carry a 1-based position prefix; the detail list below shows the same name
		// without it.
		assertEquals("1.吉林大学第一医院", text(row(list, 0), R.id.item_title));
		assertEquals("三级甲等", text(row(list, 0), R.id.item_value));

		// The detail button lives inside the row view, so the click goes through the row's own
		// listener, not the list's item click.
		row(list, 0).findViewById(R.id.btnDetail).performClick();
		ListView fields = Host.nextList(R.id.list_view);
		assertEquals(7, rows(fields));
		assertEquals("吉林大学第一医院", text(row(fields, 0), R.id.item_value));
		assertEquals("0431-88782222", text(row(fields, 2), R.id.item_value));
	}

	@Test
	public void pharmaciesGroupsWithAddressAndPhone() throws Throwable {
		// Built directly instead of through open, because open casts the list to ListView and this
		// screen's list is an ExpandableListView.
		Activity a = Robolectric.buildActivity(YaodianActivity.class).setup().get();
		ExpandableListView list = a.findViewById(R.id.list_view);
		ExpandableListAdapter groups = Host.waitFor(list::getExpandableListAdapter);
		assertEquals(10, groups.getGroupCount());
		View group = groups.getGroupView(0, false, null, list);
		assertEquals("1.长春大药房", text(group, R.id.column1));
		assertEquals("朝阳区", text(group, R.id.column3));
		// Each pharmacy group opens into two children: the address first, then the phone.
		assertEquals(2, groups.getChildrenCount(0));
		assertEquals("朝阳区重庆路10号", text(groups.getChildView(0, 0, false, null, list), R.id.item_value));
		assertEquals("0431-88921100", text(groups.getChildView(0, 1, true, null, list), R.id.item_value));
		assertEquals("共12条记录", text(a.findViewById(R.id.pageBottom), R.id.total));

		Host.offline(() -> Host.more(list));
		// Whatever the offline call did, this call must bring the last 2 groups: 10 + 2 = 12.
		Host.more(list);
		assertEquals(12, groups.getGroupCount());
		assertEquals("11.老百姓大药房绿园店", text(groups.getGroupView(10, false, null, list), R.id.column1));
	}

	@Test
	public void treatmentItemsInThreeColumns() throws Exception {
		Activity a = open(ZhenliaoActivity.class, R.id.list_view);
		ListView list = a.findViewById(R.id.list_view);
		assertEquals(10, rows(list));
		View r = row(list, 1);
		assertEquals("2.血常规检查", text(r, R.id.column1));
		assertEquals("化验费", text(r, R.id.column2));
		assertEquals("甲类", text(r, R.id.column3));

		Host.more(list);
		assertEquals("11.激光美容治疗", text(row(list, 10), R.id.column1));
	}

	@Test
	public void drugCatalogueAndDetail() throws Throwable {
		Activity a = open(YaoPinActivity.class, R.id.list_view);
		ListView list = a.findViewById(R.id.list_view);
		assertEquals(10, rows(list));
		assertEquals("6.头孢克肟胶囊", text(row(list, 5), R.id.item_title));

		row(list, 5).findViewById(R.id.btnDetail).performClick();
		ListView fields = Host.nextList(R.id.list_view);
		assertEquals(6, rows(fields));
		assertEquals("头孢克肟胶囊", text(row(fields, 0), R.id.item_value));
		assertEquals("乙类", text(row(fields, 2), R.id.item_value));

		Host.offline(() -> Host.more(list));
		// The offline load leaves exactly 10 rows, so a failed page adds nothing.
		assertEquals(10, rows(list));
		Host.more(list);
		// The later load appends the remaining 3: 10 + 3 = 13.
		assertEquals(13, rows(list));
		assertEquals("11.冬虫夏草", text(row(list, 10), R.id.item_title));
	}

	@Test
	public void bedPriceLimits() {
		Activity a = open(ChuangWeiActivity.class, R.id.list_view);
		ListView list = a.findViewById(R.id.list_view);
		assertEquals(5, rows(list));
		assertEquals("1.单人间", text(row(list, 0), R.id.item_title));
		assertEquals("60元/床日", text(row(list, 0), R.id.item_value));
	}

	@Test
	public void policiesListAndDocument() throws Exception {
		Activity a = open(ZhengceActivity.class, R.id.listView1);
		ListView list = a.findViewById(R.id.listView1);
		assertEquals(10, rows(list));
		View first = row(list, 0);
		assertEquals("关于2026年度职工医保缴费基数调整的通知", text(first, R.id.textView1));

		// Unlike the other screens, a document opens through the list's item click at position 0.
		list.performItemClick(first, 0, 0);
		// Robolectric records the intent the click starts without launching it, so the detail
		// activity is opened from that intent.
		Activity detail = Host.open(Host.nextStarted());
		WebView web = detail.findViewById(R.id.webView1);
		// The HTML arrives through loadDataWithBaseURL, which the WebView shadow records; the wait
		// lasts until such a call exists.
		String html = Host.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL()).data;
		assertTrue(html, html.contains("<h3>关于2026年度职工医保缴费基数调整的通知</h3>"));
		assertTrue(html, html.contains("自2026年7月起"));

		Host.more(list);
		assertEquals(12, rows(list));
		// After 12 document rows, position 12 is the footer, which must not count as an item.
		assertFalse("the footer is no document", list.getAdapter().isEnabled(12));
	}

	@Test
	public void secondPageAppendsToTheFirst() throws Throwable {
		Activity a = open(YiyuanActivity.class, R.id.list_view);
		ListView list = a.findViewById(R.id.list_view);
		View footer = a.findViewById(R.id.pageBottom);
		assertEquals("当前显示10条记录", text(footer, R.id.nowNum));
		assertEquals("共13条记录", text(footer, R.id.total));

		Host.offline(() -> Host.more(list));
		// After the offline load the footer still reports 10, not a count of rows that never
		// arrived.
		assertEquals("当前显示10条记录", text(footer, R.id.nowNum));
		Host.more(list);
		assertEquals(13, rows(list));
		// Row 0 unchanged and row 10 numbered 11 show the second page is appended, not swapped in.
		assertEquals("1.吉林大学第一医院", text(row(list, 0), R.id.item_title));
		assertEquals("11.宽城区医院", text(row(list, 10), R.id.item_title));
		assertEquals("当前显示13条记录", text(footer, R.id.nowNum));
		assertEquals("共13条记录", text(footer, R.id.total));
	}

	@Test
	public void searchNarrowsTheList() throws Exception {
		Activity a = open(YiyuanActivity.class, R.id.list_view);
		((Spinner) a.findViewById(R.id.spinner1)).setSelection(3);// 区级
		// A type chosen alone drops the total from 13 to 5, so the total counts the matches, not
		// the whole table.
		reload(a, a.findViewById(R.id.button1));
		ListView list = a.findViewById(R.id.list_view);
		assertEquals(5, rows(list));
		assertEquals("共5条记录", text(a.findViewById(R.id.pageBottom), R.id.total));

		// The spinner is left at position 3, so this search runs with both the type and the name
		// set.
		Host.type(a, R.id.editText1, "人民");
		reload(a, a.findViewById(R.id.button1));
		assertEquals(2, rows(list));
		assertEquals("1.朝阳区人民医院", text(row(list, 0), R.id.item_title));
		assertEquals("2.绿园区人民医院", text(row(list, 1), R.id.item_title));
	}
}
