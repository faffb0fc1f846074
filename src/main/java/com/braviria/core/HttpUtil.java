/*
 * Sends a UTF-8 url-encoded form by POST and returns the response body either as text or parsed as
 * a JSON object. doPost only wraps getString. Whether http or https is used follows from the URL's
 * scheme.
 */
package com.braviria.core;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.json.JSONObject;

/**
 * 表单POST请求（UTF-8），http或https由地址决定
 */
public class HttpUtil {

	// 返回JSON
	public static JSONObject doPost(String url, List<NameValuePair> params) throws Exception {
		// Throws JSONException when the body is not a JSON object.
		return new JSONObject(getString(url, params));
	}

	// 返回文本
	public static String getString(String url, List<NameValuePair> params) throws Exception {
		UrlEncodedFormEntity form = new UrlEncodedFormEntity(params, "UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setDoOutput(true);
			// The content type is taken from the form entity, so it matches the UTF-8 encoding the
			// body is written in.
			conn.setRequestProperty("Content-Type", form.getContentType().getValue());
			form.writeTo(conn.getOutputStream());
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// The whole body is buffered before decoding, so a multi-byte character split across
			// two 4096-byte reads still decodes correctly.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			// Runs on success and on any exception, so the connection is released either way.
			conn.disconnect();
		}
	}
}
