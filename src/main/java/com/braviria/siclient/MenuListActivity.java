/*
 * Base for simple menu pages. showMenu fills a list with the given labels and, on a tap, opens the
 * class at the same index.
 */
package com.braviria.siclient;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.braviria.core.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import util.ListMenuAdapter;
import util.Utility;

/**
 * 菜单页面（同家庭成员主类）：每一项打开一个页面
 */
public class MenuListActivity extends BaseActivity {

	/**
	 * Subclasses call this from onCreate after super.onCreate. targets must have at least as many
	 * entries as items, matched by position.
	 */
	protected void showMenu(String title, String[] items, final Class<?>... targets) {
		setContentView(R.layout.family_main);
		super.setCommon(this, title);
		ListView list = (ListView) findViewById(R.id.listView1);

		ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();
		for (String item : items) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("item", item);
			listItem.add(map);
		}
		list.setAdapter(new ListMenuAdapter(this, listItem,
				R.layout.list_menu_item, new String[] { "item" },
				new int[] { R.id.item })); // 菜单名称
		Utility.setListViewHeightBasedOnChildren(list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the tapped position, e.g. position 1 in ZxywActivity opens
				// YbkgsDetailActivity.
				startActivity(new Intent(MenuListActivity.this, targets[arg2]));
			}
		});
	}
}
