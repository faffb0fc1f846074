/*
 * Returns the MD5 digest of a string's UTF-8 bytes as 32 lowercase hexadecimal characters.
 */
package util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要
 */
public class Encoder {

	// 文本的MD5，小写十六进制
	public String getMD5ofStr(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// %02x keeps the leading zero, e.g. byte 0x0a gives 0a, so each of the 16 bytes
				// takes two characters.
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform is required to provide MD5, so this exception is not expected in
			// practice.
			throw new RuntimeException(e);
		}
	}
}
