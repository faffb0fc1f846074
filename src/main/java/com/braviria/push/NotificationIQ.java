/*
 * Carries one push notification as a Smack IQ packet. The setters fill the fields, and
 * getChildElementXML writes them back as a notification element in the androidpn:iq:notification
 * namespace. NotificationService reads the title and message through the getters.
 */
package com.braviria.push;

import org.jivesoftware.smack.packet.IQ;

// 推送服务器发来的通知 <notification xmlns="androidpn:iq:notification">
public class NotificationIQ extends IQ {

	private String id;
	private String apiKey;
	private String title;
	private String message;
	private String uri;

	@Override
	public String getChildElementXML() {
		// Field values are appended as they are, and a null field is written as the text null.
		StringBuilder buf = new StringBuilder();
		buf.append("<notification xmlns=\"androidpn:iq:notification\">");
		buf.append("<id>").append(id).append("</id>");
		buf.append("<apiKey>").append(apiKey).append("</apiKey>");
		buf.append("<title>").append(title).append("</title>");
		buf.append("<message>").append(message).append("</message>");
		buf.append("<uri>").append(uri).append("</uri>");
		buf.append("</notification>");
		return buf.toString();
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}
}
