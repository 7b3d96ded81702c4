// Plain stand-in of the payment service (Alipay client SDK): it never takes a payment.
// pay() always answers "not paid" (resultStatus 6001, cancelled).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static final String NOT_PAID = "resultStatus={6001};memo={支付未完成};result={}";

	/**
	 * The activity is ignored; the real PayTask shows its payment screen from it.
	 */
	public PayTask(Activity activity) {
	}

	/** 发起支付，返回结果串（在后台线程调用） */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		return NOT_PAID;
	}
}
