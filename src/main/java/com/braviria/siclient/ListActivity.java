/*
 * Shows a fixed, hard-coded set of employer registration details as a two-column list in which
 * each row pairs a label with its value. The rows are built in onCreate as maps and handed to a
 * SimpleAdapter, which copies each map's two entries into the two text views of the row layout;
 * nothing is loaded from elsewhere.
 */
package com.braviria.siclient;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.braviria.core.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 单位基本信息列表
 */
public class ListActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.datalist);
		
		ListView list = (ListView)findViewById(R.id.listView1);
		// Each entry becomes one list row, in insertion order; seventeen rows are added below.
		ArrayList<HashMap<String,Object>> listItem = new ArrayList<HashMap<String,Object>>();
		
		// Key textView1 carries the label and textView2 the value; the adapter's from and to
		// arrays below pair these keys with the row's views by position.
		HashMap<String,Object> map = new HashMap<String,Object>();
		map.put("textView1", "单位编号："); map.put("textView2", "10001"); listItem.add(map);
		// A fresh map is needed per row because listItem keeps references: reusing one map would
		// leave every row showing the last label and value.
		map = new HashMap<String,Object>();
		map.put("textView1", "单位名称："); map.put("textView2", "示例单位"); listItem.add(map);
		map = new HashMap<String,Object>();
		map.put("textView1", "单位电话："); map.put("textView2", "12300000000"); listItem.add(map);
		map = new HashMap<String,Object>();
		map.put("textView1", "通讯地址："); map.put("textView2", "示例路1号"); listItem.add(map);
		map = new HashMap<String,Object>();
		map.put("textView1", "邮政编码："); map.put("textView2", "130061"); listItem.add(map);
		map = new HashMap<String,Object>();
		map.put("textView1", "法定代表人名称："); map.put("textView2", "王某"); listItem.add(map);
		map = new HashMap<String,Object>();
		// An empty string value still produces a row, rendered with a blank value cell.
		map.put("textView1", "法定代表人公民身份证："); map.put("textView2", ""); listItem.add(map);
		map = new HashMap<String,Object>();
		map.put("textView1", "缴费单位专管员姓名："); map.put("textView2", "李某"); listItem.add(map);
		map = new HashMap<String,Object>();
		map.put("textView1", "缴费单位专管员所在部门："); map.put("textView2", "示例单位"); listItem.add(map);
		map = new HashMap<String,Object>();
		map.put("textView1", "缴费单位专管员电话："); map.put("textView2", "80000000"); listItem.add(map);
		map = new HashMap<String,Object>();
		map.put("textView1", "单位类型："); map.put("textView2", "机关"); listItem.add(map);
		map = new HashMap<String,Object>();
		map.put("textView1", "经济类型："); map.put("textView2", "其他"); listItem.add(map);
		map = new HashMap<String,Object>();
		map.put("textView1", "隶属关系："); map.put("textView2", "市属"); listItem.add(map);
		map = new HashMap<String,Object>();
		map.put("textView1", "缴费方式："); map.put("textView2", "经办机构自收"); listItem.add(map);
		map = new HashMap<String,Object>();
		map.put("textView1", "单位状态："); map.put("textView2", "登记在册"); listItem.add(map);
		map = new HashMap<String,Object>();
		map.put("textView1", "生育保险："); map.put("textView2", ""); listItem.add(map);
		map = new HashMap<String,Object>();
		map.put("textView1", "工伤保险："); map.put("textView2", ""); listItem.add(map);
		SimpleAdapter listItemAdapter = new SimpleAdapter(this,listItem,//数据源 
		R.layout.listitem,//ListItem的XML实现
	   	//动态数组与ListItem对应的子项        
		new String[] {"textView1","textView2"}, 
		//ListItem的XML文件里面的两个TextView ID
		new int[] {R.id.textView1,R.id.textView2});
		//添加并且显示
		list.setAdapter(listItemAdapter);
	}
}
