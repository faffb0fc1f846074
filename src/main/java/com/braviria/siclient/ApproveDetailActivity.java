/*
 * Shows the full details of one approval. onCreate builds a single row of 28 label and value
 * strings and binds it through a SimpleAdapter to the shenpiitem_detail layout. As in the approval
 * list, odd-numbered keys from textView21 hold labels and the following key holds the value. Back
 * returns to ApproveActivity through setBackClass, which replaces BaseActivity's default of
 * MainActivity2.
 */
package com.braviria.siclient;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.braviria.core.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import util.Utility;

/**
 * @审批明细信息
 */
public class ApproveDetailActivity extends BaseActivity {

	private ArrayList<HashMap<String, String>> listItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shenpi_detail);
		super.setCommon(this, "审批信息");
		// The back listener reads backClass only when clicked, so setting it after setCommon still
		// takes effect.
		super.setBackClass(ApproveActivity.class);

		// 声明map key为String类型，value为Object类型
		ListView list = (ListView) findViewById(R.id.listView1);
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

		// Values are typed as Object to fit SimpleAdapter's Map<String, ?> rows, and each one here
		// is a String.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("textView21", "单位编号：");
		map.put("textView22", "114618");
		map.put("textView23", "单位名称：");
		map.put("textView24", "长春轨道客车装备有限公司");
		map.put("textView25", "入院时间：");
		map.put("textView26", "2012-08-10");
		map.put("textView27", "症状：");
		map.put("textView28", "急性脑梗塞，轻度昏迷");
		map.put("textView29", "审批类型：");
		map.put("textView210", "急诊");
		map.put("textView211", "服务机构名称：");
		map.put("textView212", "外地医院");
		map.put("textView213", "审批医院名称：");
		map.put("textView214", "吉林市北华大学附属医院");
		map.put("textView215", "审批疾病编码名称：");
		map.put("textView216", "");
		map.put("textView217", "审批通过标志：");
		map.put("textView218", "待讨论");
		map.put("textView219", "审批申报日期：");
		map.put("textView220", "");
		map.put("textView221", "审批有效标志：");
		map.put("textView222", "有效");
		map.put("textView223", "审批开始时间：");
		map.put("textView224", "2012-09-05");
		map.put("textView225", "审批终止时间：");
		map.put("textView226", "2012-11-15");
		map.put("textView227", "备注：");
		map.put("textView228", "");
		listItem.add(map);

		// SimpleAdapter pairs from and to by position: the nth key fills the view with the nth id,
		// so both arrays must keep the same 28-entry order. For example, "textView22" goes to
		// R.id.textView22 and shows "114618".
		SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem,
				R.layout.shenpiitem_detail, new String[] { "textView21",
						"textView22", "textView23", "textView24",
						"textView25", "textView26", "textView27",
						"textView28", "textView29", "textView210",
						"textView211", "textView212", "textView213",
						"textView214", "textView215", "textView216",
						"textView217", "textView218", "textView219",
						"textView220", "textView221", "textView222",
						"textView223", "textView224", "textView225",
						"textView226", "textView227","textView228" }, new int[] {
						R.id.textView21, R.id.textView22, R.id.textView23,
						R.id.textView24, R.id.textView25, R.id.textView26,
						R.id.textView27, R.id.textView28, R.id.textView29,
						R.id.textView210, R.id.textView211, R.id.textView212,
						R.id.textView213, R.id.textView214, R.id.textView215,
						R.id.textView216, R.id.textView217, R.id.textView218,
						R.id.textView219, R.id.textView220, R.id.textView221,
						R.id.textView222, R.id.textView223, R.id.textView224,
						R.id.textView225, R.id.textView226, R.id.textView227,R.id.textView228 });

		// 添加并且显示
		list.setAdapter(listItemAdapter);

		// Runs after setAdapter so the list already holds its single row.
		Utility.setListViewHeightBasedOnChildren(list);
	}
}
