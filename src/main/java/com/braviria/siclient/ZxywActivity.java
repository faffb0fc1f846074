/*
 * A two-entry menu page built by showMenu. The first item opens JzdjDetailActivity and the second
 * opens YbkgsDetailActivity.
 */
package com.braviria.siclient;

import android.os.Bundle;

/**
 * 在线业务
 */
public class ZxywActivity extends MenuListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showMenu("在线业务", new String[] { "就诊登记", "医保卡挂失" },
				JzdjDetailActivity.class, YbkgsDetailActivity.class);
	}
}
