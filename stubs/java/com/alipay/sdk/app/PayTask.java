// Plain stand-in of the payment service (Alipay client SDK): it never takes a payment.
// pay() always answers "not paid" (resultStatus 6001, cancelled). setNextResult is a hook for tests only.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static final String NOT_PAID = "resultStatus={6001};memo={支付未完成};result={}";

	private static String sNextResult;

	public PayTask(Activity activity) {
	}

	/** 发起支付，返回结果串（在后台线程调用） */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		synchronized (PayTask.class) {
			String result = sNextResult != null ? sNextResult : NOT_PAID;
			sNextResult = null;
			return result;
		}
	}

	/** 仅供测试：下一次 pay() 的回答 */
	static synchronized void setNextResult(String result) {
		sNextResult = result;
	}
}
