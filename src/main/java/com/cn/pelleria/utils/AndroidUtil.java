/*
 * Holds two helpers: a connectivity check and a countdown that drives the text and clickability of
 * a verify-code button.
 */
package com.cn.pelleria.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.CountDownTimer;
import android.widget.TextView;

public class AndroidUtil {

	/** 当前是否有可用网络 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null, which reads as offline; a network that exists but is not
		// connected also returns false.
		return info != null && info.isConnected();
	}

	/**
	 * 获取验证码按钮的倒计时：计时中显示剩余秒数且不可点，结束后显示“重新验证”并恢复可点。
	 * 调用方在发送失败时 cancel() 并自己 setClickable(true)，所以这里只改 clickable。
	 */
	public static class TimeCount extends CountDownTimer {
		private TextView mView;

		public TimeCount(long millisInFuture, long countDownInterval, TextView view) {
			super(millisInFuture, countDownInterval);
			mView = view;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			mView.setClickable(false);
			// Integer division rounds down, so 59800 ms left shows "59秒".
			mView.setText(millisUntilFinished / 1000 + "秒");
		}

		@Override
		public void onFinish() {
			mView.setText("重新验证");
			mView.setClickable(true);
		}
	}
}
