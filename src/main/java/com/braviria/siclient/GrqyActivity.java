/*
 * A one-entry menu page built by MenuListActivity.showMenu; its item opens GrqyDetailActivity.
 */
package com.braviria.siclient;

import android.os.Bundle;

/**
 * 个人权益
 */
public class GrqyActivity extends MenuListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showMenu("个人权益", new String[] { "个人权益信息" }, GrqyDetailActivity.class);
	}
}
