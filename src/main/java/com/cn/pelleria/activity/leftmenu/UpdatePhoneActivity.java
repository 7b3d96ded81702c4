/*
 * Runs a two-step phone number change: the user first proves control of the current number, then
 * proves control of the new one and submits it. Each "get code" button starts a 60-second button
 * countdown, generates a six-digit code locally, and posts it to the SMS endpoint with the target
 * number. The code and number are kept in fields and later compared with what the user typed.
 * Passing the first check hides the first layout and slides in the second. Passing the second
 * check sends the update request; on success the cached profile is updated and the activity
 * finishes with a result code.
 */
package com.cn.pelleria.activity.leftmenu;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.pelleria.R;
import com.cn.pelleria.activity.BaseActivity;
import com.cn.pelleria.common.VMX;
import com.cn.pelleria.data.MyInformationCache;
import com.cn.pelleria.http.VmatrixHandlerLogic;
import com.cn.pelleria.http.VmxParams;
import com.cn.pelleria.utils.AndroidUtil;
import com.cn.pelleria.utils.AppData;
import com.cn.pelleria.utils.BaseToast;
import com.cn.pelleria.utils.StringTools;

/**
 * 修改手机号码
 * 
 */
public class UpdatePhoneActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Step markers stored in mCurrentStep: init sets STEP_ONE and a successful first check sets
	 * STEP_TWO.
	 */
	private static final int STEP_ONE = 0x01;
	private static final int STEP_TWO = 0x02;
	/**
	 * Shared by both steps, so it holds whichever countdown started last; onDestroy and the
	 * send-failure callbacks cancel that one.
	 */
	private CountDownTimer mCountDownTime;

	private EditText mOldPhoneView;
	private EditText mOldCodeView;
	private Button mOldGetCodeBtn;
	private TextView mNextView;

	private EditText mNewPhoneView;
	private Button mNewGetCodeBtn;
	private EditText mNewCodeView;
	private TextView mCommitView;
	
	private LinearLayout mFirstView;
	private LinearLayout mSecondView;
	
	private int mCurrentStep = 0x00;

	private Animation mShowAction;
	private Animation mHiddenAction;
	/**
	 * Codes start empty and are cleared on a failed send; typed codes that are empty are rejected
	 * earlier, so a cleared code can never match.
	 */
	private String mOldCodeStr="";
	private String mNewCodeStr="";
	/** 验证码发往的号码：验证码只对它有效 */
	private String mOldCodePhone;
	/**
	 * The number the new-number code was sent to, so a code only counts for that exact number.
	 */
	private String mNewCodePhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_updatephone);
		mOldPhoneView = (EditText) findViewById(R.id.update_phone_number);
		mOldCodeView = (EditText) findViewById(R.id.update_phone_code);
		mOldGetCodeBtn = (Button) findViewById(R.id.update_phone_getcode);
		mNextView = (TextView) findViewById(R.id.update_phone_next);

		mNewPhoneView = (EditText) findViewById(R.id.update_phone_newphone);
		mNewGetCodeBtn = (Button) findViewById(R.id.update_phone_getcode2);
		mNewCodeView = (EditText) findViewById(R.id.update_phone_code2);
		mCommitView = (TextView) findViewById(R.id.update_phone_ok);
		
		mFirstView = (LinearLayout) findViewById(R.id.update_phone_first_layout);
		mSecondView = (LinearLayout) findViewById(R.id.update_phone_second_layout);

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		super.initView();
	}

	/**
	 * Loaded once from init and reused each time the first layout slides out and the second slides
	 * in.
	 */
	private void initAnimations() {
		mShowAction = AnimationUtils.loadAnimation(this, R.anim.find_detail_tab_slide_in_right);
		mHiddenAction = AnimationUtils.loadAnimation(this, R.anim.find_detail_tab_slide_out_right);
	}

	@Override
	protected void initEvents() {
		super.initEvents();
		mOldGetCodeBtn.setOnClickListener(this);
		mNewGetCodeBtn.setOnClickListener(this);
		mCommitView.setOnClickListener(this);
		mNextView.setOnClickListener(this);
	}

	@Override
	protected void init() {
		super.init();
		setTitle(getString(R.string.title_update_phone));
		mCurrentStep = STEP_ONE;
		initAnimations();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mCountDownTime != null) {
			mCountDownTime.cancel();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_phone_getcode: {
			// Checks run in order (empty, then format), and each failure shows a toast and returns
			// before any timer or request starts.
			String phone = mOldPhoneView.getText().toString();
			if (TextUtils.isEmpty(phone)) {
				BaseToast.show(this, getString(R.string.message_null_phone));
				return;
			}else if(!StringTools.isLocalPhoneNumber(phone)){
				BaseToast.show(this, getString(R.string.message_error_phone));
				return;
				
			}else{
				// 60000 ms total with 1000 ms ticks gives about 60 one-second ticks, with the
				// old-number button passed to the timer.
				mCountDownTime = new AndroidUtil.TimeCount(60000L, 1000L,mOldGetCodeBtn);
				mCountDownTime.start();
				// The code is made on the device and sent as messageCode, and the copy kept here
				// is what the "next" check compares against.
				mOldCodeStr=VMX.getRandomSix();
				mOldCodePhone=phone;
				VmxParams params=new VmxParams();
				params.put("telephone", phone);
				params.put("messageCode", mOldCodeStr);
				params.put("type", "2");
				VmatrixHandlerLogic.getInstance(this).post("http://203.0.113.10/vmatrix/appMember/appSendMessage.do?", params, new VmatrixHandlerLogic.OnOrderHandleListener() {
					
					@Override
					public void onSuccess(String msg) {
						BaseToast.show(UpdatePhoneActivity.this, getString(R.string.message_success_sendcode));
					}
					
					@Override
					public void onFailure(String errorCode, final String msg) {
						// A failed send re-enables the button, clears the stored code and stops
						// the countdown so the user can request again at once.
						mOldGetCodeBtn.setText("重新验证");
						mOldGetCodeBtn.setClickable(true);
						mOldCodeStr="";
						if (mCountDownTime != null) {
							mCountDownTime.cancel();
						}
						// For error code "202" the server's own message is shown; any other
						// failure gets the generic send-error text.
						if(!TextUtils.isEmpty(errorCode) && errorCode.equals("202")){
							BaseToast.show(UpdatePhoneActivity.this, msg);
						}else{
							BaseToast.show(UpdatePhoneActivity.this, getString(R.string.message_error_sendcode));	
						}
					
					}
				});
				

			}

			break;
		}
		case R.id.update_phone_next: {
			// Unlike the final step, these inputs are not trimmed, so surrounding spaces make the
			// phone or code comparison fail.
			String aphone = mOldPhoneView.getText().toString();
			String acode = mOldCodeView.getText().toString();
			if (TextUtils.isEmpty(aphone)) {
				BaseToast.show(this, getString(R.string.message_null_phone));
				return;
			}else if(!StringTools.isLocalPhoneNumber(aphone)){
				BaseToast.show(this, getString(R.string.message_error_phone));
				return;
			}else if (TextUtils.isEmpty(acode)) {
				BaseToast.show(this, getString(R.string.message_null_code));
				return;
			}
			else if (!TextUtils.equals(acode, mOldCodeStr) || !TextUtils.equals(aphone, mOldCodePhone)) {
				BaseToast.show(this, getString(R.string.message_error_code));
				return;
			}
			// The first layout is hidden before its slide-out starts, and the second is made
			// visible before its slide-in, so each animation runs on the view whose state has just
			// changed.
			mCurrentStep = STEP_TWO;
			mFirstView.setVisibility(View.GONE);
			mFirstView.startAnimation(mHiddenAction);
			mSecondView.setVisibility(View.VISIBLE);
			mSecondView.startAnimation(mShowAction);
			break;
		}
		case R.id.update_phone_getcode2: {
			String newphone = mNewPhoneView.getText().toString();
			if (TextUtils.isEmpty(newphone)) {
				BaseToast.show(this, getString(R.string.message_null_phone));
				return;
			}else if(!StringTools.isLocalPhoneNumber(newphone)){
				BaseToast.show(this, getString(R.string.message_error_phone));
				return;
			}else{
				mCountDownTime = new AndroidUtil.TimeCount(60000L, 1000L,mNewGetCodeBtn);
				mCountDownTime.start();
				// Same flow as the old-number request, but with type "1" and the new-number
				// fields, button and stored code.
				mNewCodeStr=VMX.getRandomSix();
				mNewCodePhone=newphone;

				VmxParams newparams=new VmxParams();
				newparams.put("telephone", newphone);
				newparams.put("messageCode", mNewCodeStr);
				newparams.put("type", "1");
				VmatrixHandlerLogic.getInstance(this).post("http://203.0.113.10/vmatrix/appMember/appSendMessage.do?", newparams, new VmatrixHandlerLogic.OnOrderHandleListener() {
					
					@Override
					public void onSuccess(String msg) {
						BaseToast.show(UpdatePhoneActivity.this, getString(R.string.message_success_sendcode));
					}
					
					@Override
					public void onFailure(String errorCode, final String msg) {
						mNewGetCodeBtn.setText("重新验证");
						mNewCodeStr="";
						mNewGetCodeBtn.setClickable(true);
						if (mCountDownTime != null) {
							mCountDownTime.cancel();
						}
						if(!TextUtils.isEmpty(errorCode) && errorCode.equals("202")){
							BaseToast.show(UpdatePhoneActivity.this, msg);
						}else{
							BaseToast.show(UpdatePhoneActivity.this, getString(R.string.message_error_sendcode));	
						}

						
					}
				});
				
			
			}

			break;
		}
		case R.id.update_phone_ok: {
			// Input is trimmed here, so the number sent to the server is the trimmed text.
			String sphone = mNewPhoneView.getText().toString().trim();
			String code = mNewCodeView.getText().toString().trim();
			
			// Validation mirrors the first step, and the final check ties the code to the number
			// it was sent to.
			if (TextUtils.isEmpty(sphone)) {
				BaseToast.show(this, getString(R.string.message_null_phone));
				return;
			}else if(!StringTools.isLocalPhoneNumber(sphone)){
				BaseToast.show(this, getString(R.string.message_error_phone));
				return;
			}else if (TextUtils.isEmpty(code)) {
				BaseToast.show(this, getString(R.string.message_null_code));
				return;
			}else if (!TextUtils.equals(code, mNewCodeStr) || !TextUtils.equals(sphone, mNewCodePhone)) {
				BaseToast.show(this, getString(R.string.message_error_code));
				return;
			}else{
				
				// The member id is read from AppData under "memberid" and sent with the new
				// number.
				String memberID=AppData.getInstance().getString("memberid", "");
				VmxParams mparams=new VmxParams();
				mparams.put("telephone", sphone);
				mparams.put("memberId", memberID);
				VmatrixHandlerLogic.getInstance(this).post("http://203.0.113.10/vmatrix/appMember/updateInfo.do", mparams, new VmatrixHandlerLogic.OnOrderHandleListener() {
					
					@Override
					public void onSuccess(String msg) {
						BaseToast.show(UpdatePhoneActivity.this, getString(R.string.message_success_updatephone));
						
						// The cached profile is updated only after the server accepts the change,
						// and before finishing, so the cache matches the server.
						MyInformationCache.getInstance().getMyInfomation().setTelephone(sphone);
						setResult(MyInformationActivity.RESULT_UPDATE_PHONE);
						finish();
					}
					
					@Override
					public void onFailure(String errorCode, final String msg) {
						// On failure the activity stays open with its inputs, so the user can
						// retry the submit.
						BaseToast.show(UpdatePhoneActivity.this, getString(R.string.message_faild_updatephone));	
					}
				});
			}
		
			break;
		}

		default:
			break;
		}
	}
}
