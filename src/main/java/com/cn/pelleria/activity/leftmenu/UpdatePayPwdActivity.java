/*
 * Changes the pay password in two steps on one screen. A six-character code is generated, posted
 * for SMS delivery and kept in mCodeStr, and the user's entry must equal it before the second
 * panel with the two password fields appears. The first panel's views are wired in initView and
 * initEvents, the second panel's only in initSecondView after a match. onClick handles send,
 * confirm and complete by view id, and a successful password update closes the screen.
 */
package com.cn.pelleria.activity.leftmenu;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.pelleria.R;
import com.cn.pelleria.activity.BaseActivity;
import com.cn.pelleria.common.VMX;
import com.cn.pelleria.http.VmatrixHandlerLogic;
import com.cn.pelleria.http.VmxParams;
import com.cn.pelleria.utils.AndroidUtil;
import com.cn.pelleria.utils.AppData;
import com.cn.pelleria.utils.BaseToast;
import com.cn.pelleria.utils.MD5Util;

public class UpdatePayPwdActivity extends BaseActivity implements
                                                       View.OnClickListener {

  private TextView    mGetcodeView;
  private TextView    mSureView;
  private EditText    mCodeView;
  private TextView    mCompleteView;
  private EditText    mPwdView;
  private EditText    mRepwdView;
  private LinearLayout mFirstView;
  /**
   * Found only by initSecondView, so it and the three fields of the second panel stay null until a
   * code has matched.
   */
  private View         mSecondView;
  private Animation    mShowAction;
  private Animation    mHiddenAction;
  /**
   * The countdown started by the latest send; onDestroy and a failed send cancel whichever one is
   * stored here.
   */
  private CountDownTimer mCountDownTime;
  /**
   * Holds the code last posted as messageCode: null before the first send, and an empty string
   * after a failed one, which no non-empty entry equals.
   */
  private String mCodeStr;

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    this.setContentView(R.layout.activity_update_paypwd);
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void initView() {
    super.initView();
    this.mFirstView = (LinearLayout) this.findViewById(R.id.update_pay_first);
    this.mGetcodeView = (TextView) this.findViewById(R.id.update_pay_getcode);
    this.mCodeView = (EditText) this.findViewById(R.id.update_pay_code);
    this.mSureView = (TextView) this.findViewById(R.id.update_pay_sure);
  }

  @Override
  protected void initEvents() {
    super.initEvents();
    this.mGetcodeView.setOnClickListener(this);
    this.mCodeView.setOnClickListener(this);
    this.mSureView.setOnClickListener(this);
  }

  @Override
  protected void init() {
    super.init();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Stops a countdown that may still be running when the activity goes away, so no further ticks
    // reach mGetcodeView.
    if (mCountDownTime != null) {
      mCountDownTime.cancel();
    }
  }

  private void initSecondView() {
    this.mSecondView = this.findViewById(R.id.update_pay_second);
    this.mCompleteView = (TextView) this.mSecondView.findViewById(R.id.update_pay_complete);
    this.mPwdView = (EditText) this.mSecondView.findViewById(R.id.update_pay_pwd);
    this.mRepwdView = (EditText) this.mSecondView.findViewById(R.id.update_pay_repwd);
    // The complete button gets its listener here, so the update_pay_complete case in onClick
    // cannot run until this has run.
    this.mCompleteView.setOnClickListener(this);
  }

  private void initAnimations() {
    this.mShowAction = AnimationUtils.loadAnimation(this,
        R.anim.find_detail_tab_slide_in_right);
    this.mHiddenAction = AnimationUtils.loadAnimation(this,
        R.anim.find_detail_tab_slide_out_right);
  }

  @Override
  public void onClick(View _view) {
    String memberID = AppData.getInstance().getString("memberid", "");
    switch (_view.getId()) {
    case R.id.update_pay_getcode:
      String sphone = AppData.getInstance().getString("username", "");
      // A 60-second countdown in one-second steps tied to mGetcodeView; every tap creates a new
      // timer that replaces the stored one.
      this.mCountDownTime = new AndroidUtil.TimeCount(60000, 1000, this.mGetcodeView);
      this.mCountDownTime.start();

      // the code is generated here and sent to the server for delivery by SMS
      mCodeStr = VMX.getRandomSix();

      // The stored username is sent as the telephone number, alongside the member id and the code
      // just generated.
      VmxParams params = new VmxParams();
      params.put("telephone", sphone);
      params.put("memberId",memberID);
      params.put("messageCode",mCodeStr);

      VmatrixHandlerLogic.getInstance(this).post("http://203.0.113.10/vmatrix/appMember/appSendMessage.do?", params,
                  new VmatrixHandlerLogic.OnOrderHandleListener() {

                    public void onSuccess(String message) {
                      BaseToast.show(UpdatePayPwdActivity.this,
                              getString(R.string.message_success_sendcode));
                    }

                    public void onFailure(String errorCode, String msg) {
                      // On a failed send the button is made tappable again, the countdown is
                      // stopped and mCodeStr is cleared, so an earlier code cannot be confirmed.
                      mGetcodeView.setText("重新验证");
                      mGetcodeView.setClickable(true);
                      mCodeStr = "";
                      if (mCountDownTime != null) {
                        mCountDownTime.cancel();
                      }
                      BaseToast.show(UpdatePayPwdActivity.this,
                              getString(R.string.message_error_sendcode));
                    }
                  });
      break;
    case R.id.update_pay_sure:
      // Checks run in order: an empty entry gives message_null_code, then a null mCodeStr or any
      // difference gives message_error_code; e.g. entry 1234 against a sent six-character code
      // fails on equals and stays on the first panel.
      if(!TextUtils.isEmpty(mCodeView.getText().toString())){
        if (mCodeStr != null) {
          if (mCodeStr.equals(mCodeView.getText().toString())) {
            this.initSecondView();
            // The animations are loaded right after initSecondView because the slide-in runs on
            // mSecondView; the first panel then slides out and the second slides in.
            initAnimations();
            this.mFirstView.setVisibility(View.GONE);
            this.mFirstView.startAnimation(this.mHiddenAction);
            this.mSecondView.setVisibility(View.VISIBLE);
            this.mSecondView.startAnimation(this.mShowAction);
          } else {
            BaseToast.show(this, getString(R.string.message_error_code));
          }
        } else {
          BaseToast.show(this, getString(R.string.message_error_code));
        }
      } else {
        BaseToast.show(this, getString(R.string.message_null_code));
      }
      break;
    case R.id.update_pay_complete:
      // Either field empty gives message_null_code; two different entries give
      // message_error_code_unequal; only two equal, non-empty entries reach the request.
      if(!TextUtils.isEmpty(mPwdView.getText().toString())&&
              !TextUtils.isEmpty(mRepwdView.getText().toString())) {
        if (mPwdView.getText().toString().equals(mRepwdView.getText().toString())) {
          VmxParams param = new VmxParams();
          param.put("memberId", memberID);
          // The password goes into the request only as the MD5Util.md5To16 result.
          param.put("payPassword", MD5Util.md5To16(mPwdView.getText()
                  .toString()));

          VmatrixHandlerLogic.getInstance(this).post("http://203.0.113.10/vmatrix/appMember/setPayPwd.do", param,
                  new VmatrixHandlerLogic.OnOrderHandleListener() {
                    public void onSuccess(String message) {
                      BaseToast.show(UpdatePayPwdActivity.this,
                              getString(R.string.message_success_code));

                      // finish runs only on success; on failure the toast appears and the panel
                      // stays for another try.
                      finish();
                    }

                    public void onFailure(String errorCode, String msg) {
                      BaseToast.show(UpdatePayPwdActivity.this,
                              getString(R.string.message_error_code_update));
                    }
                  });
        } else {
          BaseToast.show(this, getString(R.string.message_error_code_unequal));
        }

      } else {
        BaseToast.show(this, getString(R.string.message_null_code));
      }
      break;
    }
  }
}
