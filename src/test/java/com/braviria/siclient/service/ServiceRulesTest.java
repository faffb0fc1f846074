/*
 * Checks that dateValue fills two EditTexts with a yyyyMM start month and end month counted back
 * from today, with the last argument setting how far back.
 */
package com.braviria.siclient.service;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import java.time.YearMonth;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceRulesTest {

	@Test
	public void dateValueGivesTheLastMonthsEndingWithThisMonth() {
		EditText date1 = new EditText(RuntimeEnvironment.getApplication());
		EditText date2 = new EditText(RuntimeEnvironment.getApplication());
		DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyyMM");
		YearMonth now = YearMonth.now();

		// 近12月：除12月外都跨年，如本月202403 -> 202304..202403
		new SrmxService().dateValue(null, null, date1, date2, 12);
		assertEquals(now.minusMonths(11).format(f), date1.getText().toString());
		assertEquals(now.format(f), date2.getText().toString());

		// With 0, both fields hold this month; reusing the same EditTexts also shows that earlier
		// values are overwritten.
		new XfmxService().dateValue(null, null, date1, date2, 0);
		assertEquals(now.format(f), date1.getText().toString());
		assertEquals(now.format(f), date2.getText().toString());
	}
}
