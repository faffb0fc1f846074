/*
 * One record for Column2DownBtnAdapter: an optional id plus labelled title/value rows.
 */
package util;

import java.util.LinkedHashMap;

/**
 * 一条记录：编号及其标题/值各行（Column2DownBtnAdapter）
 */
public class KeyValue {

	private String id;
	/**
	 * Keeps insertion order, so rows display in the order put is called. Putting an existing title
	 * again replaces its value in place.
	 */
	private LinkedHashMap<String, String> rows = new LinkedHashMap<String, String>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public LinkedHashMap<String, String> getRows() {
		return rows;
	}

	public void put(String title, String value) {
		rows.put(title, value);
	}
}
