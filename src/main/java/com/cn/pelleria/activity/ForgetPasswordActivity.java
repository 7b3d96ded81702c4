/*
 * Two-step password reset. Step one sends a code from VMX.getRandomSix(), together with the phone
 * and the stored memberid, to the send-message endpoint, and keeps both the code and the phone
 * locally. Next accepts only when the typed code and phone equal those kept values, then swaps the
 * first layout for the second with slide animations. Step two checks that the new password was
 * entered twice, checks that the typed code still matches, and posts telephone and newPwd to the
 * reset endpoint, finishing the screen on success. The code-button countdown is cancelled on send
 * failure and in onDestroy.
 */
package com.cn.pelleria.activity;

import android.content.Intent;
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
import com.cn.pelleria.common.VMX;
import com.cn.pelleria.http.VmatrixHandlerLogic;
import com.cn.pelleria.http.VmxParams;
import com.cn.pelleria.utils.AndroidUtil;
import com.cn.pelleria.utils.AppData;
import com.cn.pelleria.utils.BaseToast;
import com.cn.pelleria.utils.StringTools;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText mPhoneView;

    private EditText mCodeView;
    private EditText mNewPwdView;
    private EditText mRepwdView;
    private Button mGetCodeBtn;
    private TextView mToLoginView;
    private TextView mCommitView;
    private TextView mNextView;
    private LinearLayout mFirstView;
    private LinearLayout mSecondView;
    private Animation mHiddenAction;
    private Animation mShowAction;
    /**
     * Countdown tied to the code button: a new one is created on each send and cancelled in the
     * send-failure callback and in onDestroy.
     */
    private CountDownTimer mCountDownTime;
    private int mCurrentStep = 0;
    /**
     * Code generated on the last send, and below it the phone that code went to. Next compares the
     * user's input against both; a failed send clears the code, and since an empty typed code is
     * rejected earlier, nothing can match it.
     */
    private String mCodeStr = "";
    private String mPhoneStr = "";
    /**
     * Values stored in mCurrentStep: init sets STEP_ONE and a passing Next sets STEP_TWO.
     */
    private static final int STEP_ONE = 1;
    private static final int STEP_TWO = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are looked up here, before super.onCreate, so the fields are already set when the
        // BaseActivity hooks run, including initEvents, which attaches listeners to them.
        setContentView(R.layout.activity_forgetpwd);

        mPhoneView = (EditText) findViewById(R.id.forget_number);
        mCodeView = (EditText) findViewById(R.id.forget_code);
        mNewPwdView = (EditText) findViewById(R.id.forget_newpwd);
        mRepwdView = (EditText) findViewById(R.id.forget_renewpwd);
        mGetCodeBtn = (Button) findViewById(R.id.forget_getcode);
        mToLoginView = (TextView) findViewById(R.id.forget_tologin);
        mCommitView = (TextView) findViewById(R.id.forget_ok);
        mNextView = (TextView) findViewById(R.id.forget_next);
        mFirstView = (LinearLayout) findViewById(R.id.forget_first_layout);
        mSecondView = (LinearLayout) findViewById(R.id.forget_second_layout);

        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initView() {
        super.initView();

    }

    /**
     * Slide-in and slide-out animations used when Next moves from the first layout to the second;
     * they are loaded in init().
     */
    private void initAnimations() {
        mShowAction = AnimationUtils.loadAnimation(this,R.anim.find_detail_tab_slide_in_right);
        mHiddenAction = AnimationUtils.loadAnimation(this,R.anim.find_detail_tab_slide_out_right);
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        mGetCodeBtn.setOnClickListener(this);
        mCommitView.setOnClickListener(this);
        mToLoginView.setOnClickListener(this);
        mNextView.setOnClickListener(this);
    }

    @Override
    protected void init() {
        super.init();
        mCurrentStep = STEP_ONE;
        initAnimations();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stays null when no code was ever requested.
        if (mCountDownTime != null) {
            mCountDownTime.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forget_getcode:
                // The empty and format checks come before any timer or request, so an invalid
                // number sends nothing and leaves mCodeStr unchanged.
                String phone = mPhoneView.getText().toString();
                if (TextUtils.isEmpty(phone)){
                    BaseToast.show(this,getString(R.string.message_null_phone));
                    return;
                }
                if (!StringTools.isLocalPhoneNumber(phone)){
                    BaseToast.show(this,getString(R.string.message_error_phone));
                    return;
                }
                // The countdown starts before the request goes out; onFailure below cancels it and
                // restores the button's text and clickability.
                mCountDownTime = new AndroidUtil.TimeCount(60000,1000,mGetCodeBtn);
                mCountDownTime.start();
                // The code is generated on the device and sent as messageCode; the same value is
                // kept for the local comparisons in Next and OK.
                mCodeStr = VMX.getRandomSix();
                mPhoneStr = phone;
                // This is empty when no login has stored a memberid; LoginActivity writes this key
                // after a successful login.
                String memberID = AppData.getInstance().getString("memberid","");
                VmxParams params = new VmxParams();
                params.put("telephone",phone);
                params.put("memberId",memberID);
                params.put("messageCode", mCodeStr);
                params.put("type","2");
                VmatrixHandlerLogic.getInstance(ForgetPasswordActivity.this).post("http://203.0.113.10/vmatrix/appMember/appSendMessage.do?", params,
                        new VmatrixHandlerLogic.OnOrderHandleListener() {
                            @Override
                            public void onSuccess(String json) {

                                BaseToast.show(ForgetPasswordActivity.this,getString(R.string.message_success_sendcode));

                            }

                            @Override
                            public void onFailure(String errorNo, String strMsg) {
                                mGetCodeBtn.setText("重新验证");
                                mGetCodeBtn.setClickable(true);
                                mCodeStr = "";
                                if (mCountDownTime != null ){
                                    mCountDownTime.cancel();
                                }
                                // Server error 202 shows the server's own message. Every other
                                // failure, including a null or empty errorNo, shows the generic
                                // send-error string.
                                if (!TextUtils.isEmpty(errorNo) && errorNo.equals("202")){
                                    BaseToast.show(ForgetPasswordActivity.this,strMsg);
                                }else {
                                    BaseToast.show(ForgetPasswordActivity.this,getString(R.string.message_error_sendcode));
                                }
                            }
                        });
                break;
            case R.id.forget_next:
                String aphone = mPhoneView.getText().toString();
                String acode = mCodeView.getText().toString();
                if (TextUtils.isEmpty(aphone)){
                    BaseToast.show(this,getString(R.string.message_null_phone));
                    return;
                }
                if (!StringTools.isLocalPhoneNumber(aphone)){
                    BaseToast.show(this,getString(R.string.message_error_phone));
                    return;
                }
                if (TextUtils.isEmpty(acode)){
                    BaseToast.show(this,getString(R.string.message_null_code));
                    return;
                }
                // Both values must match what the last send used. For example, if a code was sent
                // to number A and Next is pressed with number B in the phone field, the code-error
                // toast is shown.
                if (!TextUtils.equals(acode,mCodeStr) || !TextUtils.equals(aphone,mPhoneStr)){
                    BaseToast.show(this,getString(R.string.message_error_code));
                    return;
                }
                mPhoneStr = aphone;
                mCurrentStep = STEP_TWO;
                // The first layout is hidden before its slide-out starts and the second is shown
                // before its slide-in; nothing in this class makes the first layout visible again.
                mFirstView.setVisibility(View.GONE);
                mFirstView.startAnimation(mHiddenAction);
                mSecondView.setVisibility(View.VISIBLE);
                mSecondView.startAnimation(mShowAction);
                break;

            case R.id.forget_ok:
                // These inputs are trimmed, unlike Next's. Checks run in the order phone, code,
                // both passwords present, passwords equal, code matches, and each one shows its
                // toast and returns on the first failure.
                String sphone = mPhoneView.getText().toString().trim();
                String code = mCodeView.getText().toString().trim();
                String newPwd = mNewPwdView.getText().toString().trim();
                String rePwd = mRepwdView.getText().toString().trim();
                if (TextUtils.isEmpty(sphone)){
                    BaseToast.show(this,getString(R.string.message_null_phone));
                    return;
                }
                if (!StringTools.isLocalPhoneNumber(sphone)){
                    BaseToast.show(this,getString(R.string.message_error_phone));
                    return;
                }
                if (TextUtils.isEmpty(code)){
                    BaseToast.show(this,getString(R.string.message_null_code));
                    return;
                }
                if (TextUtils.isEmpty(newPwd)) {
                    BaseToast.show(this,getString(R.string.message_null_pwd));
                    return;
                }
                if (TextUtils.isEmpty(rePwd)) {
                    BaseToast.show(this,getString(R.string.message_null_pwd));
                    return;
                }
                if (!TextUtils.equals(newPwd, rePwd)) {
                    BaseToast.show(this, getString(R.string.message_error_pwd_unequal));
                    return;
                }
                // The typed code is compared with the kept value again at submit time.
                if (!TextUtils.equals(code,mCodeStr)){
                    BaseToast.show(this,getString(R.string.message_error_code));
                    return;
                }
                    // The request carries only telephone and newPwd.
                    VmxParams mparams = new VmxParams();
                    mparams.put("telephone",sphone);
                    mparams.put("newPwd",newPwd);
                    VmatrixHandlerLogic.getInstance(this).post("http://203.0.113.10/vmatrix/appMember/forgetPwd.do", mparams,
                            new VmatrixHandlerLogic.OnOrderHandleListener() {
                                @Override
                                public void onSuccess(String json) {

                                    BaseToast.show(ForgetPasswordActivity.this,getString(R.string.message_success_updatepwd));
                                    // Closing the screen after success returns the user to
                                    // whatever started it.
                                    ForgetPasswordActivity.this.finish();
                                }

                                @Override
                                public void onFailure(String errorNo, String strMsg) {

                                    // Every failure shows the same string, whatever errorNo or
                                    // strMsg says.
                                    BaseToast.show(ForgetPasswordActivity.this,getString(R.string.message_faild_updatepwd));
                                }

                            });


                break;
            case R.id.forget_tologin:
                // Opens a new LoginActivity without finishing this one.
                startActivity(new Intent(this,LoginActivity.class));
                break;
            default:
                break;
        }
    }
}
