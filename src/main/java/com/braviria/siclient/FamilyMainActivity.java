/*
 * Shows the family-members menu as a fixed two-entry list built with ListMenuAdapter and sized by
 * Utility.setListViewHeightBasedOnChildren. Tapping either entry only shows an "under
 * construction" toast and opens no screen.
 */
package com.braviria.siclient;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.braviria.core.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import util.ListMenuAdapter;
import util.Utility;

/**
 * 家庭成员主类
 */
public class FamilyMainActivity extends BaseActivity {
	private ListView list;
	private ArrayList<HashMap<String, String>> listItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.family_main);
		super.setCommon(this, "家庭成员");
		list = (ListView) findViewById(R.id.listView1);

		listItem = new ArrayList<HashMap<String, String>>();

		// Each entry is a map with the single key "item", which the adapter binds to R.id.item.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("item", "家庭成员信息");
		listItem.add(map);

		HashMap<String, String> map1 = new HashMap<String, String>();
		map1.put("item", "家庭缴费信息");
		listItem.add(map1);

		ListMenuAdapter listItemAdapter = new ListMenuAdapter(this, listItem,
				R.layout.list_menu_item, new String[] { "item" },
				new int[] { R.id.item }); // 菜单名称

		list.setAdapter(listItemAdapter);
		// Called after setAdapter, so the list already holds both entries when the height helper
		// runs.
		Utility.setListViewHeightBasedOnChildren(list);
		// The handler ignores the position and the row ID, so both entries behave the same.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent();
				// The intent above is created but never started.
				Toast.makeText(FamilyMainActivity.this.getApplicationContext(),
						"功能正在建设中，敬请期待.....", Toast.LENGTH_SHORT).show();
			}
		});
	}

}
