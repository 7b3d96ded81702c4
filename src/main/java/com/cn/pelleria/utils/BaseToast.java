/*
 * Shows a short toast for the given text and returns it, so the caller can cancel or show it
 * again.
 */
package com.cn.pelleria.utils;

import android.content.Context;
import android.widget.Toast;

public class BaseToast {
	/** 显示一条短提示，返回显示的 Toast */
	public static Toast show(Context context, String text) {
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		toast.show();
		return toast;
	}
}
