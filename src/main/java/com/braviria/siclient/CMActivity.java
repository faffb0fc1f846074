/*
 * Shows a grid of six public-service entries and opens the matching activity when one is tapped.
 * Three parallel arrays are matched by index: the image, title string and target class at the same
 * position form one grid cell.
 */
package com.braviria.siclient;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.braviria.core.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 公共服务菜单（首页第一个tab）
 */
public class CMActivity extends BaseActivity {

	/**
	 * Must keep the same length and order as TitleTexts and targets. The build loop is bounded by
	 * this array's length.
	 */
	private int[] mImageIds = new int[] { R.drawable.yiyuan, R.drawable.yaodian,
			R.drawable.zhenliao, R.drawable.yaopin, R.drawable.ljcwbg,
			R.drawable.zhengce };

	private int[] TitleTexts = new int[] { R.string.yiyuan, R.string.yaodian,
			R.string.zhenliao, R.string.yaopin, R.string.chuangwei,
			R.string.zhengce };

	private Class<?>[] targets = new Class<?>[] { YiyuanActivity.class,
			YaodianActivity.class, ZhenliaoActivity.class, YaoPinActivity.class,
			ChuangWeiActivity.class, ZhengceActivity.class };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu);

		// SimpleAdapter binds each map's keys, image and text, to ImageItemId and TextItemId in
		// the menuitem layout, in the order given in its two arrays.
		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < mImageIds.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("image", mImageIds[i]);
			map.put("text", getString(TitleTexts[i]));
			items.add(map);
		}
		GridView gridView = (GridView) findViewById(R.id.GridViewId);
		gridView.setAdapter(new SimpleAdapter(this, items, R.layout.menuitem,
				new String[] { "image", "text" }, new int[] { R.id.ImageItemId,
						R.id.TextItemId }));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The grid position equals the array index, e.g. tapping position 2 opens
				// ZhenliaoActivity.
				startActivity(new Intent(CMActivity.this, targets[position]));
			}
		});
		gridView.setSelector(R.drawable.menu_selector);
	}
}
