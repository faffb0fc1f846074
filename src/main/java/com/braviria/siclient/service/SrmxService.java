/*
 * Fills the start and end month fields by delegating to XfmxService.dateValue, so both pages use
 * the same range.
 */
package com.braviria.siclient.service;

import android.widget.EditText;

/**
 * 收入明细
 */
public class SrmxService {

	// 起止月份同消费明细
	public void dateValue(String dateText1, String dateText2, EditText date1, EditText date2, int months) {
		new XfmxService().dateValue(dateText1, dateText2, date1, date2, months);
	}
}
