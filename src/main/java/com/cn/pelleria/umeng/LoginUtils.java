/*
 * Starts third-party OAuth through UMShareAPI for the chosen platform and reports the outcome as a
 * toast. mActivity is both the context given to UMShareAPI and the target of the toasts.
 */
package com.cn.pelleria.umeng;

import android.app.Activity;

import com.cn.pelleria.utils.BaseToast;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * 第三方账号登录（微信、QQ、微博）：向第三方请求授权，并把结果告诉用户
 */
public class LoginUtils {

	private Activity mActivity;

	public LoginUtils(Activity activity) {
		mActivity = activity;
	}

	public void login(SHARE_MEDIA platform) {
		UMShareAPI.get(mActivity).doOauthVerify(mActivity, platform, new UMAuthListener() {
			@Override
			public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
				// Only a toast is shown; the data map holding the authorization result is not used
				// here.
				BaseToast.show(mActivity, "授权成功");
			}

			@Override
			public void onCancel(SHARE_MEDIA platform, int action) {
				BaseToast.show(mActivity, "未获得授权，登录失败");
			}
		});
	}
}
