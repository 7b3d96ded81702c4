/*
 * Builds an order string from the brand id, brand name and amount, then starts payment straight
 * from the constructor. A new thread runs the blocking PayTask.pay, and the raw result is posted
 * to the main looper. There getValue extracts resultStatus and showResult turns it into one of
 * three toasts. The object holds only the activity, and each instance pays once.
 */
package com.cn.pelleria.pay.zfb;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.cn.pelleria.utils.BaseToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 支付宝充值：创建即发起支付。在后台线程调用支付接口，回到主线程把结果告诉用户。
 */
public class PayActivity {

	/** 支付成功 */
	private static final String STATUS_SUCCESS = "9000";
	/** 支付结果确认中 */
	private static final String STATUS_CONFIRMING = "8000";

	private Activity mActivity;

	public PayActivity(Activity activity, String brandId, String brandName, String money) {
		mActivity = activity;
		pay(getOrderInfo(brandId, brandName, money));
	}

	/** 订单信息：商户订单号、商品名（品牌名）、描述（品牌id）、金额 */
	private String getOrderInfo(String brandId, String brandName, String money) {
		// Each value is wrapped in double quotes and inserted as given, with no escaping or
		// formatting.
		String orderInfo = "out_trade_no=" + "\"" + getOutTradeNo() + "\"";
		orderInfo += "&subject=" + "\"" + brandName + "充值" + "\"";
		orderInfo += "&body=" + "\"" + brandId + "\"";
		orderInfo += "&total_fee=" + "\"" + money + "\"";
		orderInfo += "&payment_type=\"1\"";
		orderInfo += "&_input_charset=\"utf-8\"";
		return orderInfo;
	}

	/** 商户订单号：时间 + 随机数 */
	private String getOutTradeNo() {
		// The result is a ten-digit MMddHHmmss key followed by an unpadded number from 0 to 99999,
		// so order numbers are 11 to 15 characters long.
		String key = new SimpleDateFormat("MMddHHmmss", Locale.getDefault()).format(new Date());
		return key + new Random().nextInt(100000);
	}

	private void pay(final String orderInfo) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				PayTask task = new PayTask(mActivity);
				// pay blocks until the payment flow returns, which is why it runs on its own
				// thread.
				final String result = task.pay(orderInfo, true);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Toasts must run on the main thread, so the result is posted through the
						// main-looper handler.
						showResult(getValue(result, "resultStatus"));
					}
				});
			}
		}).start();
	}

	private void showResult(String resultStatus) {
		// Any status other than 9000 or 8000 shows the incomplete message, including "" when no
		// status is found.
		if (TextUtils.equals(resultStatus, STATUS_SUCCESS)) {
			BaseToast.show(mActivity, "支付成功");
		} else if (TextUtils.equals(resultStatus, STATUS_CONFIRMING)) {
			BaseToast.show(mActivity, "支付结果确认中");
		} else {
			BaseToast.show(mActivity, "支付未完成");
		}
	}

	/** 从 "resultStatus={9000};memo={...};result={...}" 中取出某一项的值 */
	private static String getValue(String result, String key) {
		// For example, "resultStatus={9000};memo={};result={x}" split on ";" gives
		// "resultStatus={9000}". The substring from the key length plus 2 up to the last "}" then
		// yields "9000".
		for (String item : result.split(";")) {
			if (item.startsWith(key + "={")) {
				return item.substring(key.length() + 2, item.lastIndexOf("}"));
			}
		}
		return "";
	}
}
