/*
 * Account login screen that extends Activity directly and wires itself up in onCreate, prefilled
 * with the username and password saved in AppData after the last successful login. login() checks
 * connectivity and the fields, then posts loginName and password. On success it saves the
 * credentials, the MemberId from the JSON reply as memberid, and LoginStatus true, then starts
 * MainActivity as the root of a fresh task. The WeChat, QQ and Weibo buttons hand off to
 * LoginUtils, and the two text links open RegistActivity and ForgetPasswordActivity.
 */
package com.cn.pelleria.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.pelleria.R;
import com.cn.pelleria.http.VmatrixHandlerLogic;
import com.cn.pelleria.http.VmxParams;
import com.cn.pelleria.umeng.LoginUtils;
import com.cn.pelleria.utils.AndroidUtil;
import com.cn.pelleria.utils.AppData;
import com.cn.pelleria.utils.BaseToast;
import com.cn.pelleria.utils.GsonTools;
import com.cn.pelleria.utils.StringTools;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class LoginActivity extends Activity implements View.OnClickListener {
    private EditText mNumberView;
    private EditText mPwdView;

    private TextView mLoginView;
    private TextView mToRegistView;
    private TextView mForgetPwdView;

    private ImageView mWeixinView;
    private ImageView mQQView;
    private ImageView mSinaView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView, which looks up every view by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        setListener();
    }

    /**
     * Besides the lookups, this attaches the three social-login listeners; setListener handles the
     * remaining text views.
     */
    private void initView(){
        mNumberView = (EditText) findViewById(R.id.login_number);
        mPwdView = (EditText) findViewById(R.id.login_pwd);
        mLoginView = (TextView) findViewById(R.id.login_login);
        mToRegistView = (TextView) findViewById(R.id.login_toregist);
        mForgetPwdView = (TextView) findViewById(R.id.login_forgetpwd);
        // Both default to empty strings when nothing is saved, leaving the fields blank.
        String username = AppData.getInstance().getString("username","");
        String password = AppData.getInstance().getString("password","");
        mNumberView.setText(username);
        mPwdView.setText(password);
        mWeixinView = (ImageView) findViewById(R.id.login_weixin);
        mQQView = (ImageView) findViewById(R.id.login_qq);
        mSinaView = (ImageView) findViewById(R.id.login_weibo);
        mWeixinView.setOnClickListener(this);
        mQQView.setOnClickListener(this);
        mSinaView.setOnClickListener(this);
    }

    private void setListener(){
        mLoginView.setOnClickListener(this);
        mToRegistView.setOnClickListener(this);
        mForgetPwdView.setOnClickListener(this);
    }
    private void login(){
        // These are final so the success callback can save them; they are not trimmed, so they are
        // sent exactly as typed.
        final String phone = mNumberView.getText().toString();
        final String pwd = mPwdView.getText().toString();
        // Connectivity is checked first, so with no network even a blank form shows only the
        // network toast.
        if (!AndroidUtil.isNetworkConnected(this)){
            BaseToast.show(this,getString(R.string.network_unconnection));
            return;
        }
        if (TextUtils.isEmpty(phone)){
            BaseToast.show(this,getString(R.string.message_null_phone));
            return;
        }
        if (!StringTools.isLocalPhoneNumber(phone)){
            BaseToast.show(this,getString(R.string.message_error_phone));
            return;
        }
        // An empty password shows the message_null_code string.
        if (TextUtils.isEmpty(pwd)){
            BaseToast.show(this,getString(R.string.message_null_code));
            return;
        }
        VmxParams params = new VmxParams();
        params.put("loginName",phone);
        params.put("password",pwd);
        VmatrixHandlerLogic.getInstance(this).post("http://203.0.113.10/vmatrix/appMember/appLogin.do", params,new VmatrixHandlerLogic.OnOrderHandleListener() {
            @Override
            public void onSuccess(String json) {
                // The credentials are saved only after the server accepts them, so a failed
                // attempt keeps the previously saved pair.
                AppData.getInstance().setString("username", phone);
                AppData.getInstance().setString("password", pwd);
                // The reply is parsed into a map, and MemberId is read from it and stored as
                // memberid, which ForgetPasswordActivity sends with its code requests.
                Map<String, Object> map = GsonTools.getMapData(json);
                Intent loginIntent = new Intent(LoginActivity.this, MainActivity.class);
                String memberID = map.get("MemberId").toString();

                AppData.getInstance().setString("memberid", memberID);
                AppData.getInstance().setBoolean("LoginStatus",true);
                // NEW_TASK together with CLEAR_TASK empties the current task, so MainActivity
                // becomes its only activity and Back does not return to login or the landing
                // screen.
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(loginIntent);
                LoginActivity.this.finish();
            }
            @Override
            public void onFailure(String errorNo,String strMsg) {
                // The server's message is shown exactly as received.
                BaseToast.show(LoginActivity.this,strMsg);
            }

        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.login_forgetpwd:
                Intent toUpdatePwdIntent = new Intent(this,ForgetPasswordActivity.class);
                startActivity(toUpdatePwdIntent);
                break;
            case R.id.login_login:
                login();
                break;
            case R.id.login_weixin:
                LoginUtils util1 = new LoginUtils(this);
                util1.login(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.login_qq:
                LoginUtils util2 = new LoginUtils(this);
                util2.login(SHARE_MEDIA.QQ);
                break;
            case R.id.login_weibo:
                LoginUtils util3 = new LoginUtils(this);
                util3.login(SHARE_MEDIA.SINA);
                break;
            case R.id.login_toregist:
                Intent toRegistIntent = new Intent(this,RegistActivity.class);
                startActivity(toRegistIntent);
                break;
            default:
                break;
        }
    }
}
