// Plain stand-in of the Umeng sign-in and share service: it never signs in or shares.
// share() answers on the main thread with onCancel (nothing was shared).
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareAction {
	private SHARE_MEDIA mPlatform;
	private String mText;
	private UMShareListener mListener;

	/**
	 * The activity is ignored here; Umeng's ShareAction uses it to open the share screen.
	 */
	public ShareAction(Activity activity) {
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		mPlatform = platform;
		return this;
	}

	public ShareAction withText(String text) {
		mText = text;
		return this;
	}

	public ShareAction setCallback(UMShareListener listener) {
		mListener = listener;
		return this;
	}

	/** 分享；本替身不连接任何平台，总是回答未分享 */
	public void share() {
		final SHARE_MEDIA platform = mPlatform;
		final UMShareListener listener = mListener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onCancel(platform);
			}
		});
	}
}
