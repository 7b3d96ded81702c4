/*
 * Static helpers that convert between px and dp using the display density of the given context's
 * resources, and read the activity window's width in pixels.
 */
package com.cn.pelleria.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class CommonUtils {
	/** px 转 dp */
	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest whole value for positive input: 3px
		// at density 2.0 gives 1.5 + 0.5 = 2dp.
		return (int) (pxValue / scale + 0.5f);
	}

	/** dp 转 px */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/** 屏幕宽度（px） */
	public static int getScreenWidth(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		// Fills the metrics from the window's default display, so the width is that display's
		// current pixel width.
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}
}
