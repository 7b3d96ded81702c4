/*
 * Landing screen offering login, registration, disclaimer and clause pages, plus WeChat, QQ and
 * Weibo sign-in through LoginUtils. Behind the buttons, two stacked ImageViews alternate between
 * two backgrounds. init() sends message 1 to mHandler, and each handled message schedules the
 * other one, so the loop keeps running until onDestroy clears the queue. A WaitDialog is created
 * on every click, shown only for the WeChat and QQ logins, and dismissed in onStop once the
 * activity leaves the foreground.
 */
package com.cn.pelleria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.pelleria.R;
import com.cn.pelleria.umeng.LoginUtils;
import com.cn.pelleria.utils.WaitDialog;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class FirstActivity extends BaseActivity implements View.OnClickListener {

    private TextView mLoginView;
    private TextView mRegistView;
    private TextView mDisclaimerView;
    private TextView mClauseView;
    private ImageView mWeixinView;
    private ImageView mQQView;
    private ImageView mSinaView;
    private ImageView mAnimbgView;
    private ImageView mAnimbg2View;
    private WaitDialog mDialog;
    private Animation mAlphaAnimationOut;
    private Animation mAlphaAnimationIn;
    /**
     * Background pair whose two entries trade places between the two image views on every handler
     * message.
     */
    private int[] anims = {R.drawable.background1, R.drawable.background2};
    /**
     * Delay in milliseconds between consecutive handler messages, so a full cycle through both
     * arrangements takes 10000 ms.
     */
    private static final int ANIM_DELAY_TIME = 5000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout is set before super.onCreate so initView can find every view whenever the
        // base class calls it.
        setContentView(R.layout.activity_loginorregist);
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initView() {
        super.initView();
        mAnimbgView = (ImageView) findViewById(R.id.first_bg_anim);
        mAnimbg2View = (ImageView) findViewById(R.id.first_bg_anim2);
        mAlphaAnimationOut = AnimationUtils.loadAnimation(this,
                R.anim.first_activity_bg_out);
        mAlphaAnimationIn = AnimationUtils.loadAnimation(this,
                R.anim.first_activity_bg_in);
        mLoginView = (TextView) findViewById(R.id.first_login);
        mRegistView = (TextView) findViewById(R.id.first_regist);
        mDisclaimerView = (TextView) findViewById(R.id.first_disclaimer);
        mClauseView = (TextView) findViewById(R.id.first_clause);
        mWeixinView = (ImageView) findViewById(R.id.first_weixin);
        mQQView = (ImageView) findViewById(R.id.first_qq);
        mSinaView = (ImageView) findViewById(R.id.first_weibo);
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        mLoginView.setOnClickListener(this);
        mRegistView.setOnClickListener(this);
        mDisclaimerView.setOnClickListener(this);
        mClauseView.setOnClickListener(this);
        mWeixinView.setOnClickListener(this);
        mQQView.setOnClickListener(this);
        mSinaView.setOnClickListener(this);
    }

    @Override
    protected void init() {
        super.init();
        // Starts the background loop; message 1 is handled on the main thread once the looper
        // reaches it.
        mHandler.sendEmptyMessage(1);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Drops whichever message 1 or 2 is pending, so the self-rescheduling loop ends and never
        // touches the views of a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 停止时关闭加载对话框
     */
    @Override
    protected void onStop() {
        // The dialog exists only after a click and is showing only after a WeChat or QQ click, so
        // both checks are needed.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // A new dialog replaces the field on every click, including clicks on buttons that never
        // show it.
        mDialog = new WaitDialog(this, "", R.drawable.loading_animation);
        switch (v.getId()) {
            case R.id.first_login:
                intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                break;
            case R.id.first_regist:
                intent = new Intent(this,RegistActivity.class);
                startActivity(intent);
                break;
            case R.id.first_disclaimer:
                startActivity(new Intent(this, DisclaimerActivity.class));
                break;
            case R.id.first_clause:
                startActivity(new Intent(this, ClauseActivity.class));
                break;
            case R.id.first_weixin:
                mDialog.show();
                LoginUtils util1 = new LoginUtils(this);
                util1.login(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.first_qq:
                mDialog.show();
                LoginUtils util2 = new LoginUtils(this);
                util2.login(SHARE_MEDIA.QQ);
                break;
            case R.id.first_weibo:
                LoginUtils util3 = new LoginUtils(this);
                util3.login(SHARE_MEDIA.SINA);
                break;
            default:
                break;
        }
    }

    /**
     * 功能：每隔 ANIM_DELAY_TIME 毫秒交替切换两张背景图
     */
    Handler mHandler = new Handler() {
        // Worked cycle: message 1 at t=0 puts background1 on mAnimbg2View and background2 on
        // mAnimbgView and queues message 2 for t=5000. Message 2 then swaps them and queues
        // message 1 for t=10000, and so on. The fade-out animation plays on mAnimbg2View at each
        // step.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    mHandler.sendEmptyMessageDelayed(2, ANIM_DELAY_TIME);
                    mAnimbg2View.startAnimation(mAlphaAnimationOut);
                    mAnimbg2View.setBackgroundResource(anims[0]);
                    mAnimbgView.setBackgroundResource(anims[1]);
                    break;
                case 2:
                    mHandler.sendEmptyMessageDelayed(1, ANIM_DELAY_TIME);
                    mAnimbg2View.startAnimation(mAlphaAnimationOut);
                    mAnimbg2View.setBackgroundResource(anims[1]);
                    mAnimbgView.setBackgroundResource(anims[0]);
                    break;
                default:
                    break;
            }

        }
    };
}
