/*
 * Holds the shared cache directory path and a generator of six-digit SMS codes.
 */
package com.cn.pelleria.common;

import android.os.Environment;

import java.util.Random;

public class VMX {
	/** 本地缓存目录（图片缓存），设置里“清除缓存”删除的就是它 */
	public static String LOCAL_PATH = Environment.getExternalStorageDirectory().getPath() + "/pelleria/cache/";

	private static final Random RANDOM = new Random();

	/** 生成6位短信验证码 */
	public static String getRandomSix() {
		// nextInt(900000) gives 0 to 899999, so the result is always between 100000 and 999999 and
		// never has a leading zero.
		return String.valueOf(100000 + RANDOM.nextInt(900000));
	}
}
