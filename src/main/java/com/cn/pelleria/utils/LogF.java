/*
 * Writes a debug log line, turning a null message into the text "null" via String.valueOf.
 */
package com.cn.pelleria.utils;

import android.util.Log;

public class LogF {
	/** msg 为 null 时记为 "null" */
	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}
}
