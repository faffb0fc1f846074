package com.braviria.core;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 表单POST请求（UTF-8）
 */
public class HttpUtil {

	// 返回JSON
	public static JSONObject doPost(String url, List<NameValuePair> params) throws Exception {
		return new JSONObject(getString(url, params));
	}

	public static JSONObject doPost2(String url, List<NameValuePair> params) throws Exception {
		return doPost(url, params);
	}

	// 返回文本
	public static String getString(String url, List<NameValuePair> params) throws Exception {
		HttpPost post = new HttpPost(url);
		post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		// 只注册http：Android自带的旧org.apache.http.conn.ssl类与httpclient的SSL工厂冲突
		CloseableHttpClient client = HttpClients.custom()
				.setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder
						.<ConnectionSocketFactory> create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
				.build();
		try {
			return EntityUtils.toString(client.execute(post).getEntity(), "UTF-8");
		} finally {
			client.close();
		}
	}
}
