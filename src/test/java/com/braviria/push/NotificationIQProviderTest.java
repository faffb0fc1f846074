package com.braviria.push;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import org.junit.Test;
import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

public class NotificationIQProviderTest {

	@Test
	public void parsesAllFiveFields() throws Exception {
		// 与 Smack 一样：解析器停在 <notification> 开始标签上
		XmlPullParser parser = new MXParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(new StringReader("<notification xmlns=\"androidpn:iq:notification\"><id>7</id>"
				+ "<apiKey>key1</apiKey><title>缴费提醒</title><message>请于月底前缴费</message>"
				+ "<uri>http://127.0.0.1/x</uri></notification>"));
		parser.next();

		NotificationIQ iq = (NotificationIQ) new NotificationIQProvider().parseIQ(parser);

		assertEquals("7", iq.getId());
		assertEquals("key1", iq.getApiKey());
		assertEquals("缴费提醒", iq.getTitle());
		assertEquals("请于月底前缴费", iq.getMessage());
		assertEquals("http://127.0.0.1/x", iq.getUri());
	}
}
