// Plain stand-in of the Umeng sign-in and share service: it never signs in or shares.
package com.umeng.socialize.bean;

/** 第三方平台 */
public enum SHARE_MEDIA {
	/**
	 * Umeng's enum lists many more platforms.
	 */
	WEIXIN, WEIXIN_CIRCLE, QQ, SINA, FACEBOOK
}
