// Plain stand-in of the Baidu map SDK: no map tiles, no network, no key check.
package com.baidu.mapapi;

import android.content.Context;
import android.content.Intent;

public class SDKInitializer {
	/** 初始化；没有需要校验的 key，直接广播校验通过 */
	public static void initialize(Context context) {
		context.sendBroadcast(new Intent("permission check ok"));
	}
}
