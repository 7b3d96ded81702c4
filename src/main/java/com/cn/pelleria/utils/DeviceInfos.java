/*
 * Looks up this app's own package info and returns its versionName, or an empty string when the
 * package manager reports the name as not found.
 */
package com.cn.pelleria.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class DeviceInfos {
	/** 本应用的版本名（versionName） */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
