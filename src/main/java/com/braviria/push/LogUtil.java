/*
 * Builds log tags, e.g. LogUtil.class gives "Androidpn_LogUtil".
 */
package com.braviria.push;

public class LogUtil {

	public static String makeLogTag(Class cls) {
		return "Androidpn_" + cls.getSimpleName();
	}

}
