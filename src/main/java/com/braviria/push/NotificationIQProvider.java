/*
 * Reads a push notification IQ from an XML pull parser, copying the id, apiKey, title, message and
 * uri child elements into a NotificationIQ.
 */
package com.braviria.push;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class NotificationIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		NotificationIQ notification = new NotificationIQ();

		// Loops until the closing notification tag. Other elements are skipped, and nextText moves
		// past each matched child's end tag so its text is not read again.
		for (boolean done = false; !done;) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				if ("id".equals(parser.getName())) {
					notification.setId(parser.nextText());
				}
				if ("apiKey".equals(parser.getName())) {
					notification.setApiKey(parser.nextText());
				}
				if ("title".equals(parser.getName())) {
					notification.setTitle(parser.nextText());
				}
				if ("message".equals(parser.getName())) {
					notification.setMessage(parser.nextText());
				}
				if ("uri".equals(parser.getName())) {
					notification.setUri(parser.nextText());
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if ("notification".equals(parser.getName())) {
					done = true;
				}
			}

		}

		return notification;
	}
}
