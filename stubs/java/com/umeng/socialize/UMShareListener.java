// Plain stand-in of the Umeng sign-in and share service: it never signs in or shares.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

/** 分享结果，在主线程回调 */
public interface UMShareListener {
	/**
	 * Umeng's listener also declares onStart and onError.
	 */
	void onResult(SHARE_MEDIA platform);

	/** 没有分享出去 */
	void onCancel(SHARE_MEDIA platform);
}
