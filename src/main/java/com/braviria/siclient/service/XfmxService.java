/*
 * Builds display records from JSON and fills month-range fields for the list page.
 */
package com.braviria.siclient.service;

import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import util.KeyValue;

/**
 * 消费明细
 */
public class XfmxService {

	// 一条消费记录
	public KeyValue keyValue(JSONObject json) throws JSONException {
		KeyValue keyValue = new KeyValue();
		// Each of the four keys must be present, or getString throws JSONException.
		keyValue.setId(json.getString("id"));
		keyValue.put("结算日期：", json.getString("aae040"));
		keyValue.put("服务机构名称：", json.getString("akb021"));
		keyValue.put("消费总额：", json.getString("akc264"));
		return keyValue;
	}

	// 起止月份(yyyyMM)：截至本月的近months个月，0为本月
	public void dateValue(String dateText1, String dateText2, EditText date1, EditText date2, int months) {
		SimpleDateFormat df = new SimpleDateFormat("yyyyMM");
		Calendar calendar = Calendar.getInstance();
		// Set before the calendar moves, so the end field always holds the current month.
		date2.setText(df.format(calendar.getTime()));
		if (months > 0) {
			// Moving back months-1 makes the range cover that many months including the current
			// one; for current month M, a value of 3 gives M-2 to M. Zero or a negative value
			// gives the current month for both fields.
			calendar.add(Calendar.MONTH, 1 - months);
		}
		date1.setText(df.format(calendar.getTime()));
	}
}
