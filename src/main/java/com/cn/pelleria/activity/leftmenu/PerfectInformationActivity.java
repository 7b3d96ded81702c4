/*
 * Runs a two-step form for the current member. Step one binds a phone number and a login password,
 * and also an avatar when the cached profile has none. Step two sets a payment code. The code
 * button sends a code from VMX.getRandomSix to the typed phone, and "next" compares the entry with
 * that code and number before sliding in the second panel. The complete button starts
 * UploadThread, which submits everything in one request. A "200" status updates AppData and
 * MyInformationCache, broadcasts "update_head" and finishes with result 1001. onActivityResult
 * routes album or camera images through ClipActivity (request 1003) to set mTemppath and
 * mPhotoBtp.
 */
package com.cn.pelleria.activity.leftmenu;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.pelleria.R;
import com.cn.pelleria.activity.BaseActivity;
import com.cn.pelleria.common.VMX;
import com.cn.pelleria.data.MyInformationCache;
import com.cn.pelleria.entity.MyInformationEntity;
import com.cn.pelleria.http.VmatrixHandlerLogic;
import com.cn.pelleria.http.VmatrixHttpClient;
import com.cn.pelleria.http.VmxParams;
import com.cn.pelleria.utils.AndroidUtil;
import com.cn.pelleria.utils.AppData;
import com.cn.pelleria.utils.AvatarManager;
import com.cn.pelleria.utils.BaseToast;
import com.cn.pelleria.utils.GsonTools;
import com.cn.pelleria.utils.StringTools;
import com.cn.pelleria.view.cropper.ClipActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * onCreate sets the layout before calling super.onCreate, so the views exist before whatever the
 * base class runs next.
 */
public class PerfectInformationActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText mPhoneView;
	private EditText mCodeView;
	private EditText mPwdView;
	private EditText mRepwdView;
	private String mPhoneNumber;
	private String mCode;
	private String mPwd;
	private String mRepwd;
	private TextView mGetCodeView;
	private TextView mNextView;
	private EditText mPaycodeView;
	private EditText mRePaycodeView;

	private TextView mCompleteView;
	private CountDownTimer mCountDownTime;
	/**
	 * Holds the code last sent, or empty before any send or after a failed send. "next" rejects an
	 * empty typed code first, so an empty mCodeStr can never be matched.
	 */
	private String mCodeStr = "";
	/** 验证码发往的号码：验证码只对它有效 */
	private String mCodePhone;
	private ImageView mHeadView;
	/**
	 * Path of the cropped image returned by ClipActivity. While it is null, UploadThread submits
	 * without a file or ImgFormat.
	 */
	private String mTemppath;
	/**
	 * Bitmap decoded from mTemppath. Step one requires it only when isSetHead is true.
	 */
	private Bitmap mPhotoBtp;
	private static final int STEP_ONE = 0x1;
	private static final int STEP_TWO = 0x2;
	private Animation mShowAction;
	private Animation mHiddenAction;
	/**
	 * Becomes true in init when the cached profile has no image, which makes choosing an avatar
	 * mandatory before step two.
	 */
	private boolean isSetHead = false;

	private LinearLayout mFirstView;
	private LinearLayout mSecondView;
	/**
	 * Starts at 0 until init sets STEP_ONE. onBackPressed reads it to decide between going back a
	 * step and leaving the screen.
	 */
	private int mCurrentStep = 0x0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_perfect_information);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		mPhoneView = (EditText) findViewById(R.id.perfect_number);
		mCodeView = (EditText) findViewById(R.id.perfect_code);
		mGetCodeView = (TextView) findViewById(R.id.perfect_getcode);
		mPwdView = (EditText) findViewById(R.id.perfect_pwd);
		mRepwdView = (EditText) findViewById(R.id.perfect_repwd);
		mHeadView = (ImageView) findViewById(R.id.perfect_head);
		mNextView = (TextView) findViewById(R.id.perfect_next);

		mFirstView = (LinearLayout) findViewById(R.id.perfect_first_layout);
		mSecondView = (LinearLayout) findViewById(R.id.perfect_second_layout);
		// The payment panel stays hidden until every step-one check in onClick passes.
		mSecondView.setVisibility(View.GONE);

		super.initView();
	}

	@Override
	protected void initEvents() {
		mGetCodeView.setOnClickListener(this);
		mHeadView.setOnClickListener(this);
		mNextView.setOnClickListener(this);
		super.initEvents();
	}

	@Override
	protected void init() {
		mCurrentStep = STEP_ONE;
		initAnimations();

		setTitle(getString(R.string.title_perfect_infomatino));
		MyInformationEntity myinfomation = MyInformationCache.getInstance()
				.getMyInfomation();

		// The cached entity is dereferenced directly, so the cache must already hold one. An empty
		// image shows the avatar picker; otherwise the picker is hidden and no avatar is required.
		if (TextUtils.isEmpty(myinfomation.getImgView())) {
			mHeadView.setVisibility(View.VISIBLE);
			isSetHead = true;
		} else {
			mHeadView.setVisibility(View.GONE);
		}
		super.init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so it no longer ticks on the button after the activity is gone.
		if (mCountDownTime != null) {
			mCountDownTime.cancel();
		}
	}

	/**
	 * 初始化两步页面切换的动画
	 */
	private void initAnimations() {
		// The same two animations are reused in both directions: "next" slides panel one out and
		// panel two in, and onBackPressed reverses them.
		mShowAction = AnimationUtils.loadAnimation(PerfectInformationActivity.this,
				R.anim.find_detail_tab_slide_in_right);
		mHiddenAction = AnimationUtils.loadAnimation(PerfectInformationActivity.this,
				R.anim.find_detail_tab_slide_out_right);
	}

	/**
	 * Runs on every successful "next", so views are looked up again and the click listener is set
	 * again each time. The complete button is searched inside mSecondView, while the payment
	 * fields are searched across the whole layout.
	 */
	private void initSecondView() {
		setTitle(getString(R.string.title_setup_paycode));
		mSecondView.setVisibility(View.VISIBLE);
		mPaycodeView = (EditText) findViewById(R.id.setup_paycode_paycode);
		mRePaycodeView = (EditText) findViewById(R.id.setup_paycode_repaycode);
		mCompleteView = (TextView) mSecondView
				.findViewById(R.id.setup_paycode_complete);
		mCompleteView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.perfect_head:
			AvatarManager.dialogUpload(PerfectInformationActivity.this);
			break;
		case R.id.perfect_getcode:
			String sphone = mPhoneView.getText().toString();
			if (TextUtils.isEmpty(sphone)) {
				BaseToast.show(PerfectInformationActivity.this,
						getString(R.string.message_null_phone));
				return;
			}
			if (!StringTools.isLocalPhoneNumber(sphone)) {
				BaseToast.show(PerfectInformationActivity.this,
						getString(R.string.message_error_phone));
				return;
			}
			// Counts down for 60 seconds in 1-second ticks on the code button, starting before the
			// request is sent. Each tap replaces the stored timer, and that stored reference is
			// what onDestroy and onFailure cancel.
			mCountDownTime = new AndroidUtil.TimeCount(60000, 1000, mGetCodeView);
			mCountDownTime.start();

			// The code is generated on the device and sent in the request. It is also remembered
			// together with the phone it went to, so "next" can compare against both.
			mCodeStr = VMX.getRandomSix();
			mCodePhone = sphone;
			String memberID = AppData.getInstance().getString(
					"memberid", "");

			VmxParams params = new VmxParams();
			params.put("telephone", sphone);
			params.put("memberId", memberID);
			params.put("messageCode", mCodeStr);
			params.put("type", 1);

			VmatrixHandlerLogic.getInstance(this).post(
					"http://203.0.113.10/vmatrix/appMember/appSendMessage.do?", params,
					new VmatrixHandlerLogic.OnOrderHandleListener() {

						@Override
						public void onSuccess(String object) {
							BaseToast.show(PerfectInformationActivity.this,
									getString(R.string.message_success_sendcode));
						}

						@Override
						public void onFailure(String errorCode, String msg) {
							// Re-enables the button and clears the expected code, so a code from a
							// failed send can no longer pass "next".
							mGetCodeView.setText("重新验证");
							mGetCodeView.setClickable(true);
							mCodeStr = "";
							if (mCountDownTime != null) {
								mCountDownTime.cancel();
							}
							// Only error code "202" shows the server's own message; every other
							// failure shows the generic send-error text.
							if (!TextUtils.isEmpty(errorCode)
									&& errorCode.equals("202")) {
								BaseToast.show(PerfectInformationActivity.this, msg);
							} else {
								BaseToast.show(PerfectInformationActivity.this,
										getString(R.string.message_error_sendcode));
							}
						}
					});

			break;
		case R.id.perfect_next:
			mPhoneNumber = mPhoneView.getText().toString();
			mCode = mCodeView.getText().toString();
			mPwd = mPwdView.getText().toString();
			mRepwd = mRepwdView.getText().toString();

			if (TextUtils.isEmpty(mPhoneNumber)) {
				BaseToast.show(PerfectInformationActivity.this,
						getString(R.string.message_null_phone));
				return;
			}
			if (!StringTools.isLocalPhoneNumber(mPhoneNumber)) {
				BaseToast.show(PerfectInformationActivity.this,
						getString(R.string.message_error_phone));
				return;
			}
			if (TextUtils.isEmpty(mCode)) {
				BaseToast.show(PerfectInformationActivity.this,
						getString(R.string.message_null_code));
				return;
			}

			// Only checks that the two passwords are equal, so two empty fields pass. An empty
			// mPwd later keeps onPostExecute from saving a username and password.
			if (!TextUtils.equals(mPwd, mRepwd)) {
				BaseToast.show(PerfectInformationActivity.this,
						getString(R.string.message_error_pwd_unequal));
				return;
			}
			// Both values must match the last send. For example, if the code went to number A and
			// the field now holds B, the check fails even when the typed code is correct.
			if (!TextUtils.equals(mCode, mCodeStr) || !TextUtils.equals(mPhoneNumber, mCodePhone)) {
				BaseToast.show(PerfectInformationActivity.this,
						getString(R.string.message_error_code));
				return;
			}

			// Enforces the avatar only when init found no cached image. In that case a cropped
			// image must have come back through request 1003.
			if (isSetHead && mPhotoBtp == null) {
				BaseToast.show(PerfectInformationActivity.this,
						getString(R.string.message_null_head));
				return;
			}

			// The step flag is set before the panels swap, so a back press during the animation
			// already returns to step one.
			mCurrentStep = STEP_TWO;
			initSecondView();
			mFirstView.setVisibility(View.GONE);
			mFirstView.startAnimation(mHiddenAction);
			mSecondView.setVisibility(View.VISIBLE);
			mSecondView.startAnimation(mShowAction);

			break;
		case R.id.setup_paycode_complete:
			String paycode = mPaycodeView.getText().toString();
			String repaycode = mRePaycodeView.getText().toString();

			if (TextUtils.isEmpty(paycode)) {
				BaseToast.show(PerfectInformationActivity.this,
						getString(R.string.message_null_paycode));
				return;
			} else if (paycode.length() < 4) {
				BaseToast.show(PerfectInformationActivity.this,
						getString(R.string.message_error_paycode));
				return;
			}

			if (TextUtils.isEmpty(repaycode)) {
				BaseToast.show(PerfectInformationActivity.this,
						getString(R.string.message_null_paycode));
				return;
			} else if (repaycode.length() < 4) {
				BaseToast.show(PerfectInformationActivity.this,
						getString(R.string.message_error_paycode));
				return;
			}

			if (!TextUtils.equals(paycode, repaycode)) {
				BaseToast.show(PerfectInformationActivity.this,
						getString(R.string.message_error_paycode_unequal));
				return;
			}

			// The argument order phone, login password, payment code must match the indexes
			// params[0..2] read in doInBackground.
			new UploadThread().execute(mPhoneNumber, mPwd, paycode);
			break;
		default:
			break;
		}
	}

	/**
	 * 上传头像及手机号、登录密码、支付密码
	 */
	public class UploadThread extends AsyncTask<Object, Object, Object> {
		private String telephone;
		private String pwd;
		private String paypwd;
		/**
		 * Stays "" when uploadSubmit throws. map is then never set, and onPostExecute shows the
		 * failure toast.
		 */
		String strResult = "";
		Map<String, Object> map;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Object doInBackground(Object... params) {
			// 已有头像时不选图片：不带图片上传
			File file = mTemppath == null ? null : new File(mTemppath);
			// The extension is taken from the last dot-separated piece of the path. For example,
			// "/a/head.crop.jpg" gives pieces ending in "jpg", which is sent as ".jpg".
			String[] tempStr = mTemppath == null ? null : mTemppath.split("\\.");
			telephone = (String) params[0];
			pwd = (String) params[1];
			paypwd = (String) params[2];

			String memberID = AppData.getInstance().getString(
					"memberid", "");

			Map<String, Object> registParams = new HashMap<String, Object>();
			registParams.put("MemberId", memberID);
			registParams.put("Telephone", telephone);
			registParams.put("PayPassword", paypwd);
			registParams.put("Lpassword", pwd);
			// ImgFormat is added only when a cropped file exists. Without a file, the request
			// carries only the member id, phone and both passwords.
			if (file != null) {
				registParams.put("ImgFormat", "." + tempStr[tempStr.length - 1]);
			}

			try {
				// Exceptions are caught and printed here, so a failed request reaches
				// onPostExecute as an empty result rather than a crash.
				strResult = VmatrixHttpClient.uploadSubmit(
						"http://203.0.113.10/vmatrix/appMember/updatePhoto.do", registParams, file);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (strResult != null && !"".equals(strResult)) {
				map = GsonTools.getMapData(strResult);
				System.out.println(map.toString());
			}

			System.out.println(strResult);
			// The return value is not used; onPostExecute reads the map, telephone, pwd and paypwd
			// fields set in this method instead.
			return params;
		}

		@Override
		protected void onPostExecute(Object result) {
			if (map != null) {
				Log.i("VMX", "update head result = "
						+ map.get("Result").toString());
				// Success is decided by the "Stats" value compared as the string "200". Any other
				// value keeps the activity open and shows the failure text.
				if ("200".equals(map.get("Stats").toString())) {
					// Reads the activity's mPwd, not this task's field. Login credentials are
					// stored only when a password was entered.
					if (!TextUtils.isEmpty(PerfectInformationActivity.this.mPwd)) {
						AppData.getInstance().setString("username",
								telephone);
						AppData.getInstance().setString("password",
								pwd);
					}

					// The "Result" value is stored as the cached image. The cache then holds the
					// new phone and payment code that other screens read.
					MyInformationCache.getInstance().getMyInfomation()
							.setImgView(map.get("Result").toString());
					MyInformationCache.getInstance().getMyInfomation()
							.setTelephone(telephone);
					MyInformationCache.getInstance().getMyInfomation()
							.setPayPassword(paypwd);
					// Broadcasting "update_head" and setting result 1001 happen before finish, so
					// both take effect as the screen closes.
					PerfectInformationActivity.this.sendBroadcast(new Intent(
							"update_head"));
					Intent in = new Intent();
					PerfectInformationActivity.this.setResult(1001,
							in);
					PerfectInformationActivity.this.finish();

					BaseToast.show(
							PerfectInformationActivity.this,
							getString(R.string.message_success_update_head));
				} else {
					BaseToast.show(
							PerfectInformationActivity.this,
							getString(R.string.message_faild_update_head));
				}
			} else {
				BaseToast.show(PerfectInformationActivity.this,
						getString(R.string.message_faild_update_head));
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or crop returns early, also skipping super.onActivityResult.
		if (resultCode == Activity.RESULT_CANCELED) {
			return;
		}
		switch (requestCode) {
		// Both album request codes share one path. The returned Uri is turned into a file path
		// through the MediaStore DATA column and stored in AvatarManager.path before cropping.
		case AvatarManager.REQUEST_ALBUM:
		case AvatarManager.REQUEST_ALBUM_KITKAT:
			// 从相册选取图片后进入裁剪
			if (data == null) {
				return;
			} else {
				Uri uri = data.getData();

				String[] proj = { MediaStore.Images.Media.DATA };
				@SuppressWarnings("deprecation")
				Cursor cursor = managedQuery(uri, proj, null, null, null);
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				AvatarManager.path = cursor.getString(column_index);
				Intent clipIntent = new Intent(this, ClipActivity.class);
				clipIntent.putExtra("path", AvatarManager.path);
				startActivityForResult(clipIntent, 1003);
			}
			break;
		case AvatarManager.REQUEST_CAMERA:
			// 拍照后进入裁剪
			AvatarManager.path = AvatarManager.photoSavePath
					+ AvatarManager.photoSaveName;

			Uri u = Uri.fromFile(new File(AvatarManager.path));
			// The camera image is read from AvatarManager's save location and, like album picks,
			// sent to ClipActivity with request 1003.
			Intent clipIntent = new Intent(this, ClipActivity.class);
			clipIntent.putExtra("path", AvatarManager.path);
			startActivityForResult(clipIntent, 1003);
			break;
		case 1003:
			// 裁剪完成
			mTemppath = data.getStringExtra("path");
			// Decoding here sets mPhotoBtp, which satisfies the avatar check in "next", and shows
			// the image on the picker.
			mPhotoBtp = AvatarManager.getLoacalBitmap(mTemppath);
			mHeadView.setImageBitmap(mPhotoBtp);
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// On step two, back returns to step one with the animations reversed and the step-one
		// title restored. Typed values are kept.
		if (mCurrentStep == STEP_TWO) {
			mCurrentStep = STEP_ONE;
			mSecondView.setVisibility(View.GONE);
			mSecondView.startAnimation(mHiddenAction);
			mFirstView.setVisibility(View.VISIBLE);
			mFirstView.startAnimation(mShowAction);
			setTitle(getString(R.string.title_perfect_infomatino));
		} else

			super.onBackPressed();
	}

}
