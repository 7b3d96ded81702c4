/*
 * Shows a recharge screen for the brand given in the "brandID" and "brandName" intent extras. If
 * the cached member has no payment password, a set-code panel appears first. Its next button posts
 * the password and, on success, caches it and swaps to the pay panel. The OK button checks the
 * amount is a positive decimal, then shows a bottom popup with the recharge_weixin,
 * recharge_zhifubao and cancel options handled by popWindowClick. The recharge_zhifubao option
 * constructs PayActivity with this activity, the brand values and the amount.
 */
package com.cn.pelleria.activity.leftmenu;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cn.pelleria.R;
import com.cn.pelleria.activity.BaseActivity;
import com.cn.pelleria.data.MyInformationCache;
import com.cn.pelleria.http.VmatrixHandlerLogic;
import com.cn.pelleria.http.VmxParams;
import com.cn.pelleria.pay.zfb.PayActivity;
import com.cn.pelleria.utils.AppData;
import com.cn.pelleria.utils.BaseToast;

public class RechargeActivity extends BaseActivity implements View.OnClickListener {

	private EditText mPayCodeView;
	private EditText mRePayCodeView;
	private EditText mMoneyRemindView;
	private TextView mRechargeNexts;
	private TextView mRechargeOk;
	/**
	 * The inflated root is kept so the popup can be anchored to it in showPopupWindow.
	 */
	private View mContentView;
	private PopupWindow mPopupWindow;
	private LinearLayout mCodeLayout;
	private LinearLayout mPayLayout;
	private TextView mRechargeShopName;
	/**
	 * Set from intent extras in init and passed on to PayActivity; they are null when the extras
	 * are absent.
	 */
	private String mBrandID;
	private String mBrandName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is inflated by hand, rather than by resource id, so its root view can be kept
		// for the popup anchor.
		mContentView = LayoutInflater.from(this).inflate(
				R.layout.activity_recharge, null);
		setContentView(mContentView);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		super.initView();
		mMoneyRemindView = (EditText) findViewById(R.id.recharge_money_remind);
		mRechargeOk = (TextView) findViewById(R.id.recharge_ok);
		mRechargeShopName = (TextView) findViewById(R.id.recharge_shop_name);
		mCodeLayout = (LinearLayout) findViewById(R.id.recharge_setcode_layout);
		mPayLayout = (LinearLayout) findViewById(R.id.recharge_pay_layout);

		// 没有paypwd情况
		if (TextUtils.isEmpty(MyInformationCache.getInstance()
				.getMyInfomation().getPayPassword())) {
			// The payment-code fields and the next button are looked up and wired only in this
			// branch. The recharge_next case in onClick assumes this branch ran.
			mCodeLayout.setVisibility(View.VISIBLE);
			mPayCodeView = (EditText) findViewById(R.id.recharge_security_code);
			mRePayCodeView = (EditText) findViewById(R.id.recharge_recode_code);
			mRechargeNexts = (TextView) findViewById(R.id.recharge_next);
			mRechargeNexts.setOnClickListener(this);
			mPayLayout.setVisibility(View.GONE);

		} else {
			// When a payment password exists, the pay panel keeps the visibility the layout gives
			// it.
			mCodeLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initEvents() {
		super.initEvents();
		mMoneyRemindView.setOnClickListener(this);
		mRechargeOk.setOnClickListener(this);
		mRechargeShopName.setOnClickListener(this);
	}

	@Override
	protected void init() {
		Intent in = getIntent();
		if (in != null) {
			mBrandID = in.getStringExtra("brandID");
			mBrandName = in.getStringExtra("brandName");
		}
		super.init();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recharge_next:
			String payCode = mPayCodeView.getText().toString();
			String rePayCode = mRePayCodeView.getText().toString();

			if (TextUtils.isEmpty(payCode)) {
				BaseToast.show(this, getString(R.string.message_null_paycode));
				return;
			}
			if (TextUtils.isEmpty(rePayCode)) {
				BaseToast.show(this, getString(R.string.message_null_repaycode));
				return;
			}
			// The two entries must be identical. Unlike PerfectInformationActivity, no minimum
			// length is checked here.
			if (!TextUtils.equals(payCode, rePayCode)) {
				BaseToast.show(this, getString(R.string.message_error_code_unequal));
				return;
			}

			String memberID = AppData.getInstance().getString(
					"memberid", "");

			VmxParams param = new VmxParams();
			param.put("memberId", memberID);
			param.put("payPassword", payCode);

			VmatrixHandlerLogic.getInstance(this).post("http://203.0.113.10/vmatrix/appMember/setPayPwd.do", param, new VmatrixHandlerLogic.OnOrderHandleListener() {
				@Override
				public void onSuccess(String object) {
					// The cache is updated only after the server accepts the password, so a
					// failure leaves this screen's set-code panel in place.
					MyInformationCache.getInstance().getMyInfomation()
							.setPayPassword(payCode);
					mCodeLayout.setVisibility(View.GONE);
					mPayLayout.setVisibility(View.VISIBLE);
					BaseToast.show(RechargeActivity.this, getString(R.string.message_success_code));
				}

				@Override
				public void onFailure(String errorCode, String msg) {
					BaseToast.show(RechargeActivity.this, getString(R.string.message_error_code_update));
				}

			});

			break;
		case R.id.recharge_ok:
			String money = mMoneyRemindView.getText().toString();

			// The pattern accepts "12", "12.", "12.5" and ".5", and rejects "-1" or "1e3".
			// Double.valueOf runs only after the pattern matches, and "0.00" fails the
			// greater-than-zero test.
			if (TextUtils.isEmpty(money) || !money.matches("\\d+\\.?\\d*|\\.\\d+") || Double.valueOf(money) <= 0) {
				BaseToast.show(this, getString(R.string.message_null_money));
				return;
			}
			showPopupWindow();
			break;

		default:
			break;
		}
	}

	private void showPopupWindow() {
		// OK stays hidden while the popup is up. It is shown again by the cancel option or by
		// tapping the popup background.
		mRechargeOk.setVisibility(View.GONE);
		View view = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.popmenu_layout, null);

		TextView weixinTv = (TextView) view.findViewById(R.id.recharge_weixin);
		TextView zhifubaoTv = (TextView) view
				.findViewById(R.id.recharge_zhifubao);
		TextView cancelTv = (TextView) view.findViewById(R.id.recharge_cancel);

		weixinTv.setOnClickListener(new popWindowClick());
		zhifubaoTv.setOnClickListener(new popWindowClick());
		cancelTv.setOnClickListener(new popWindowClick());

		// The popup is created once and reused on later taps. Its full-screen size lets taps on
		// the background reach the root-view listener below.
		if (mPopupWindow == null) {
			mPopupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow.setTouchable(true);
			mPopupWindow.setOutsideTouchable(false);
			mPopupWindow.setContentView(view);
			mPopupWindow.setAnimationStyle(R.style.popuStyle);
		}
		mPopupWindow.showAtLocation(mContentView, Gravity.BOTTOM, 0, 0);
		mPopupWindow.update();

		// Tapping outside the options dismisses a showing popup and brings OK back.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
					mRechargeOk.setVisibility(View.VISIBLE);
				} else {
					mRechargeOk.setVisibility(View.GONE);
				}
			}
		});
	}

	public class popWindowClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The amount is read again at the moment of the choice, so it reflects the field's
			// current text.
			String money = mMoneyRemindView.getText().toString();
			switch (v.getId()) {
			case R.id.recharge_weixin:
				BaseToast.show(RechargeActivity.this, "微信");

				break;
			case R.id.recharge_zhifubao:
				PayActivity pay = new PayActivity(RechargeActivity.this,
						mBrandID, mBrandName, money);
				BaseToast.show(RechargeActivity.this, "支付宝");
				break;
			case R.id.recharge_cancel:
				mPopupWindow.dismiss();
				mRechargeOk.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}

		}
	}
}
