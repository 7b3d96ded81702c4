/*
 * Returns a per-install key: a random UUID with its dashes removed, 32 hex characters, made on
 * first call and kept in the "device" preferences.
 */
package com.cn.pelleria.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class Utils {
	/**
	 * 本机标识，登录视频服务器时作为客户端 id。第一次调用时随机生成，之后保存在本地不再改变。
	 */
	public static String getDeviceKey(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("device", Context.MODE_PRIVATE);
		String key = prefs.getString("devicekey", null);
		if (key == null) {
			key = UUID.randomUUID().toString().replace("-", "");
			// apply writes in the background; the key is returned at once, and later calls read it
			// from the preferences.
			prefs.edit().putString("devicekey", key).apply();
		}
		return key;
	}
}
