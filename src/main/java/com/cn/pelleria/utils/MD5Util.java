/*
 * Hashes UTF-8 text with MD5 and keeps sixteen hex characters, used as a short stable name such as
 * a cache file name.
 */
package com.cn.pelleria.utils;

import java.security.MessageDigest;

public class MD5Util {
	/** 32 位小写 MD5 十六进制串的中间 16 位（第 9 到 24 位） */
	public static String md5To16(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff makes each byte non-negative, so every byte gives exactly two
				// hex digits and the string is always 32 long.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.substring(8, 24);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
