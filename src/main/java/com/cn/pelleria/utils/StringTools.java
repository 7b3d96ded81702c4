/*
 * Checks whether a string is an 11-digit mainland mobile number; null gives false rather than
 * throwing.
 */
package com.cn.pelleria.utils;

import java.util.regex.Pattern;

public class StringTools {
	/** 中国大陆 11 位手机号：1 开头，第二位 3-9 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	public static boolean isLocalPhoneNumber(String phone) {
		return phone != null && MOBILE.matcher(phone).matches();
	}
}
