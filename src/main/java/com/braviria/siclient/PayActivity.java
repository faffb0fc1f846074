/*
 * A one-entry menu page built by showMenu; its item opens JfjlActivity.
 */
package com.braviria.siclient;

import android.os.Bundle;

/**
 * 缴费信息
 */
public class PayActivity extends MenuListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showMenu("缴费信息", new String[] { "缴费记录" }, JfjlActivity.class);
	}
}
