/*
 * Computes a hex MD5 string in one static method that throws only unchecked exceptions.
 */
package com.tormelin.qianyizaixian.utils;

import java.security.MessageDigest;

public class Md5Util {

	/**
	 * MD5 of the UTF-8 text as 32 hex digits, lower case unless upperCase is true.
	 */
	public static String md5(String text, boolean upperCase) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// b & 0xff gives the byte as a value from 0 to 255, and %02x pads it to two
				// digits, so byte 10 becomes "0a" and 16 bytes always give 32 digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			String result = sb.toString();
			return upperCase ? result.toUpperCase() : result;
		} catch (Exception e) {
			// Every Java platform must support MD5 and UTF-8, so this wrap mostly turns checked
			// exceptions into an unchecked one; a null text also fails at getBytes and comes out
			// wrapped here.
			throw new RuntimeException(e);
		}
	}
}
