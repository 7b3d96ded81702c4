// Plain stand-in of the Umeng sign-in and share service: it never signs in or shares.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/** 第三方授权结果，在主线程回调 */
public interface UMAuthListener {
	/**
	 * Umeng's listener also declares onStart and onError.
	 */
	void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data);

	/** 未获得授权（用户取消或无法授权） */
	void onCancel(SHARE_MEDIA platform, int action);
}
