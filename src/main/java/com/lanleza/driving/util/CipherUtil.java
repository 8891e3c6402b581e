/*
 * One static helper that turns text into a hex digest string.
 */
package com.lanleza.driving.util;

import java.security.MessageDigest;

/**
 * 加密工具
 */
public class CipherUtil {

	/**
	 * 字符串(UTF-8)的MD5, 32位小写十六进制
	 */
	public static String encodeByMD5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns the signed byte into 0 to 255, and %02x keeps the leading zero:
				// byte -1 becomes "ff", byte 5 becomes "05".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// MD5 和 UTF-8 总是存在
			throw new RuntimeException(e);
		}
	}
}
