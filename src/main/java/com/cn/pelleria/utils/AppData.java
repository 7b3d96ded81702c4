/*
 * A singleton over one private SharedPreferences file; getInstance returns null until init has
 * run.
 */
package com.cn.pelleria.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用级的本地数据（登录名、密码、memberid、各种开关），保存在 SharedPreferences 中。
 * 在 Application.onCreate 中 init 一次，之后用 getInstance() 读写。
 */
public class AppData {
	private static final String PREFS_NAME = "pelleria_data";
	private static AppData mInstance;
	private SharedPreferences mPrefs;

	private AppData(Context context) {
		// The application context is kept, so the singleton never holds on to an Activity.
		mPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static void init(Context context) {
		mInstance = new AppData(context);
	}

	public static AppData getInstance() {
		return mInstance;
	}

	public String getString(String key, String defValue) {
		return mPrefs.getString(key, defValue);
	}

	public void setString(String key, String value) {
		// apply writes to disk in the background, but a read right after still sees the new value
		// from memory.
		mPrefs.edit().putString(key, value).apply();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return mPrefs.getBoolean(key, defValue);
	}

	public void setBoolean(String key, boolean value) {
		mPrefs.edit().putBoolean(key, value).apply();
	}
}
