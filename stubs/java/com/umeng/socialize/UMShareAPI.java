// Plain stand-in of the Umeng sign-in and share service: it never signs in or shares.
// Every sign-in request is answered on the main thread with onCancel (not granted).
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
	public static final int ACTION_AUTHORIZE = 0;

	private static UMShareAPI sInstance;

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private UMShareAPI() {
	}

	public static synchronized UMShareAPI get(Context context) {
		if (sInstance == null) {
			sInstance = new UMShareAPI();
		}
		return sInstance;
	}

	/** 请求第三方授权；本替身没有可用的平台，总是回答未授权 */
	public void doOauthVerify(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onCancel(platform, ACTION_AUTHORIZE);
			}
		});
	}
}
