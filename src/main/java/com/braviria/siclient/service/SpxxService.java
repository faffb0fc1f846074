/*
 * Turns one JSON record into a KeyValue of labelled rows, in the order the rows are put.
 */
package com.braviria.siclient.service;

import org.json.JSONException;
import org.json.JSONObject;

import util.KeyValue;

/**
 * 审批信息
 */
public class SpxxService {

	// 一条审批记录；null时为“无审批信息”的占位记录（无编号）
	public KeyValue keyValue(JSONObject json) throws JSONException {
		KeyValue keyValue = new KeyValue();
		// A null record yields a single-row placeholder with no id, which Column2DownBtnAdapter
		// shows without a detail button.
		if (json == null) {
			keyValue.put("审批信息：", "暂无审批信息");
			return keyValue;
		}
		// getString throws JSONException for any missing key, so a record needs all eight keys.
		keyValue.setId(json.getString("id"));
		keyValue.put("入院时间：", json.getString("akc173"));
		keyValue.put("症状：", json.getString("ckc053"));
		keyValue.put("审批医院名称：", json.getString("akc172"));
		keyValue.put("审批疾病名称：", json.getString("aka120_1"));
		keyValue.put("审批有效标志：", json.getString("aae100"));
		keyValue.put("审批开始时间：", json.getString("aae030"));
		keyValue.put("审批终止时间：", json.getString("aae031"));
		return keyValue;
	}
}
