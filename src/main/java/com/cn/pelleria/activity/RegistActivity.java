/*
 * Runs a two-step registration screen inside one layout: the first panel takes a phone number and
 * an SMS code, the second takes name, passwords, pay code, sex, region and an avatar. Every button
 * is routed by view id through onClick. Requesting a code starts a countdown, stores a six-digit
 * code together with the phone it was sent for, and posts both to the server. Next succeeds only
 * when the typed phone and code match those stored values. The avatar comes back through
 * onActivityResult from the camera or album, goes through ClipActivity for cropping, and is
 * uploaded by RegistThread with the second panel's fields.
 */
package com.cn.pelleria.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cn.pelleria.R;
import com.cn.pelleria.activity.leftmenu.WebViewActivity;
import com.cn.pelleria.common.VMX;
import com.cn.pelleria.http.VmatrixHandlerLogic;
import com.cn.pelleria.http.VmatrixHttpClient;
import com.cn.pelleria.http.VmxParams;
import com.cn.pelleria.utils.AndroidUtil;
import com.cn.pelleria.utils.AvatarManager;
import com.cn.pelleria.utils.BaseToast;
import com.cn.pelleria.utils.GsonTools;
import com.cn.pelleria.utils.RegionPopwindow;
import com.cn.pelleria.utils.StringTools;
import com.cn.pelleria.utils.WaitDialog;
import com.cn.pelleria.view.cropper.ClipActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements View.OnClickListener itself, so every clickable view on both panels goes through the
 * single onClick switch.
 */
public class RegistActivity extends BaseActivity implements View.OnClickListener
{
    /** 1--第一步，2--第二步 */
    private static final int STEP_ONE = 1;
    /**
     * mCurrentStep holds one of these values. It starts at 0 until init sets STEP_ONE, and
     * onBackPressed reads it to decide whether back returns to the first panel.
     */
    private static final int STEP_TWO = 2;
    
    private View mFirstView;
    private TextView mNextView;
    private EditText mPhoneView;
    private EditText mCodeView;
    private TextView mGetCodeView;
    private TextView mToLoginView;

    /**
     * These views are looked up only in initSecondView, so they stay null until the first
     * successful next click. The regist_complete branch can only be reached after that lookup has
     * run.
     */
    private View mSecondView;
    private ImageView mHeadView;
    private EditText mUsernameView;
    private EditText mPwdView;
    private EditText mRepwdView;
    private EditText mPaycodeView;
    private EditText mRePaycodeView;
    private TextView mSexView,mRegionView;
    private TextView mCompleteView,mProtocolView;
    
    private Animation mShowAction,mHiddenAction;
    
    private int mCurrentStep = 0;

    /**
     * Holds the code most recently sent and is cleared when sending fails. An empty typed code is
     * rejected before the comparison, so the empty value can never match.
     */
    private String mCodeStr = "";
    /** 验证码发往的手机号 */
    private String mCodePhone = "";
    
    /**
     * Created on the first showSexPopupWindow call and reused after that.
     */
    private PopupWindow mSexPopupWindow;
    
    /**
     * Null until a crop result arrives, and regist_complete refuses to submit while it is null.
     */
    private Bitmap     mPhotoBtp;       //图片Bitmap
    /**
     * Path returned by ClipActivity. RegistThread uploads the file at this path and takes
     * ImgFormat from the part after its last dot.
     */
    private String     mTemppath;       //Temp照片存储路径
    
    /**
     * Kept in a field so the send-failure callback can cancel the countdown.
     */
    private CountDownTimer mCountDownTime;
    private WaitDialog mDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_regist_first);
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected void initView()
    {
        super.initView();
        setTitle("注册");
        mNextView = (TextView) findViewById(R.id.regist_next);
        mPhoneView = (EditText) findViewById(R.id.regist_number);
        mCodeView = (EditText) findViewById(R.id.regist_code);
        mGetCodeView = (TextView) findViewById(R.id.regist_getcode);
        mToLoginView  = (TextView) findViewById(R.id.regist_tologin);
        
        mFirstView = findViewById(R.id.regist_first_layout);
        mSecondView = findViewById(R.id.regist_second_layout);
        
        // Only the first panel is visible at start. The second is revealed after next passes
        // validation.
        mSecondView.setVisibility(View.GONE);
    }
    
    @Override
    protected void initEvents()
    {
        super.initEvents();
        mNextView.setOnClickListener(this);
        mPhoneView.setOnClickListener(this);
        mCodeView.setOnClickListener(this);
        mGetCodeView.setOnClickListener(this);
        mToLoginView.setOnClickListener(this);
    }
    
    @Override
    protected void init()
    {
        // Starts on the phone-and-code panel. The slide animations are loaded here because both
        // onClick and onBackPressed play them.
        mCurrentStep = STEP_ONE;
        initAnimations();
        super.init();
    }
    
    private void initAnimations()
    {
        // The same slide-in and slide-out pair is used in both directions: forward hides the first
        // panel and shows the second, and back does the reverse.
        mShowAction = AnimationUtils.loadAnimation(this, R.anim.find_detail_tab_slide_in_right);
        mHiddenAction = AnimationUtils.loadAnimation(this, R.anim.find_detail_tab_slide_out_right);
    }
    
    private void initSecondView()
    {
        // Looks the views up inside mSecondView rather than the whole activity and wires them to
        // this activity's onClick. It runs again on every successful next click.
        mSecondView.setVisibility(View.VISIBLE);
        mHeadView = (ImageView) mSecondView.findViewById(R.id.regist_head);
        mUsernameView = (EditText) mSecondView.findViewById(R.id.regist_username);
        mPwdView = (EditText) mSecondView.findViewById(R.id.regist_pwd);
        mRepwdView = (EditText) mSecondView.findViewById(R.id.regist_repwd);
        mHeadView = (ImageView) mSecondView.findViewById(R.id.regist_head);
        mPaycodeView = (EditText) mSecondView.findViewById(R.id.regist_paycode);
        mRePaycodeView = (EditText) mSecondView.findViewById(R.id.regist_repaycode);
        mSexView = (TextView) mSecondView.findViewById(R.id.regist_sex);
        mRegionView= (TextView) mSecondView.findViewById(R.id.regist_region);
        mCompleteView = (TextView) mSecondView.findViewById(R.id.regist_complete);
        mProtocolView = (TextView) mSecondView.findViewById(R.id.regist_protocol);
        
        // The password fields get this listener, but onClick has no case for their ids, so their
        // clicks fall through to default.
        mPwdView.setOnClickListener(this);
        mRepwdView.setOnClickListener(this);
        mHeadView.setOnClickListener(this);
        mSexView .setOnClickListener(this);
        mRegionView.setOnClickListener(this);
        mCompleteView.setOnClickListener(this);
        mProtocolView.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.regist_head:
                
                // Lets the user pick the camera or the album. The choice comes back through
                // onActivityResult with AvatarManager's request codes.
                AvatarManager.dialogUpload(RegistActivity.this);
                break;
            case R.id.regist_getcode:
                String sphone = mPhoneView.getText().toString();
                // The phone must be non-empty and pass isLocalPhoneNumber before any countdown or
                // request starts.
                if (TextUtils.isEmpty(sphone))
                {
                    BaseToast.show(RegistActivity.this, getString(R.string.message_null_phone));
                    return;
                }
                if (!StringTools.isLocalPhoneNumber(sphone))
                {
                    BaseToast.show(RegistActivity.this, getString(R.string.message_error_phone));
                    return;
                }
                
                //-----------------  发送验证码    ------------------
                mCountDownTime = new AndroidUtil.TimeCount(60000, 1000, mGetCodeView);
                // The countdown runs 60000 ms with 1000 ms ticks, so the text view sees sixty
                // one-second ticks. It is started before the request so that the failure callback
                // can cancel it.
                mCountDownTime.start();
                // The code is generated on the device and kept with the phone it was sent for. The
                // request asks the server to deliver this exact value, and next later compares the
                // typed code against it.
                mCodeStr = VMX.getRandomSix();
                mCodePhone = sphone;
                VmxParams params = new VmxParams();
                params.put("telephone", sphone);
                params.put("messageCode", mCodeStr);
                params.put("type", "1");
                VmatrixHandlerLogic.getInstance(RegistActivity.this).post("http://203.0.113.10/vmatrix/appMember/appSendMessage.do?",
                        params, new VmatrixHandlerLogic.OnOrderHandleListener()
                        {
                            
                            @Override
                            public void onSuccess(String msg)
                            {
                                BaseToast.show(RegistActivity.this, getString(R.string.message_success_sendcode));
                                
                            }
                            
                            @Override
                            public void onFailure(String errorCode, String msg)
                            {
                                // On failure, the button is made clickable again, the stored code
                                // is cleared so no earlier code can pass, and the countdown is
                                // cancelled.
                                mGetCodeView.setText("重新验证");
                                mGetCodeView.setClickable(true);
                                mCodeStr = "";
                                if(mCountDownTime != null)
                                {
                                    mCountDownTime.cancel();
                                }
                                // For error code 202 the server's own message is shown. Any other
                                // code, including an empty one, gets the generic send-failure
                                // text.
                                if(!TextUtils.isEmpty(errorCode) && errorCode.equals("202"))
                                {
                                    BaseToast.show(RegistActivity.this, msg);
                                    
                                }else
                                {
                                    BaseToast.show(RegistActivity.this, getString(R.string.message_error_sendcode));
                                }
                            }
                        });

                break;
            case R.id.regist_next:
                String phone = mPhoneView.getText().toString();
                String code = mCodeView.getText().toString();
                
                if (TextUtils.isEmpty(phone))
                {
                    BaseToast.show(RegistActivity.this, getString(R.string.message_null_phone));
                    return;
                }
                if (!StringTools.isLocalPhoneNumber(phone))
                {
                    BaseToast.show(RegistActivity.this, getString(R.string.message_error_phone));
                    return;
                }

                if (TextUtils.isEmpty(code))
                {
                    BaseToast.show(RegistActivity.this, getString(R.string.message_null_code));
                    return;
                }
                // Both values must equal what was stored at send time. For example, requesting a
                // code for one number and then typing another gives the code-error toast even if
                // the code itself is right.
                if (!TextUtils.equals(code, mCodeStr) || !TextUtils.equals(phone, mCodePhone))
                {
                    BaseToast.show(RegistActivity.this, getString(R.string.message_error_code));
                    return;
                }
                // Switching to STEP_TWO lets onBackPressed reverse this transition.
                mCurrentStep = STEP_TWO;
                initSecondView();
                mFirstView.setVisibility(View.GONE);
                mFirstView.startAnimation(mHiddenAction);
                mSecondView.setVisibility(View.VISIBLE);
                mSecondView.startAnimation(mShowAction);
                break;
            case R.id.regist_tologin:
                startActivity(new Intent(this, LoginActivity.class));
                break;
            case R.id.regist_sex:
                showSexPopupWindow();
                break;
            case R.id.regist_region:
                RegionPopwindow.getInstance(this).showRegionPopupWindow(mRegionView, "", "", "");
                break;
            case R.id.regist_complete:
                // The checks run in order and stop at the first failure: name, password, repeat,
                // equality, pay code non-empty and at least 4 characters, its repeat likewise,
                // equality, then the avatar. For example, pay code 123 fails the length check
                // before its repeat is examined. Sex and region are neither checked here nor sent
                // by RegistThread.
                String username = mUsernameView.getText().toString();
                String pwd = mPwdView.getText().toString();
                String repwd = mRepwdView.getText().toString();
                String paycode = mPaycodeView.getText().toString();
                String repaycode = mRePaycodeView.getText().toString();

                if (TextUtils.isEmpty(username))
                {
                    BaseToast.show(RegistActivity.this, getString(R.string.message_null_name));
                    return;
                }
                if (TextUtils.isEmpty(pwd))
                {
                    BaseToast.show(RegistActivity.this, getString(R.string.message_null_pwd));
                    return;
                }
                if (TextUtils.isEmpty(repwd))
                {
                    BaseToast.show(RegistActivity.this, getString(R.string.message_null_pwd));
                    return;
                }
                if (!TextUtils.equals(pwd, repwd))
                {
                    BaseToast.show(RegistActivity.this, getString(R.string.message_error_pwd_unequal));
                    return;
                }
                if (TextUtils.isEmpty(paycode))
                {
                    BaseToast.show(RegistActivity.this, getString(R.string.message_null_paycode));
                    return;
                }
                if(paycode.length()<4)
                {
                    BaseToast.show(RegistActivity.this, getString(R.string.message_error_paycode));
                    return;
                }
                if (TextUtils.isEmpty(repaycode))
                {
                    BaseToast.show(RegistActivity.this, getString(R.string.message_null_paycode));
                    return;
                }
                if(repaycode.length()<4)
                {
                    BaseToast.show(RegistActivity.this, getString(R.string.message_error_paycode));
                    return;
                }
                if (!TextUtils.equals(paycode,repaycode))
                {
                    BaseToast.show(RegistActivity.this, getString(R.string.message_error_paycode_unequal));
                    return;
                }
                if (mPhotoBtp == null)
                {
                    BaseToast.show(RegistActivity.this, getString(R.string.message_null_head));
                    return;
                }
                // A new task is created on each tap because an AsyncTask instance can be executed
                // only once.
                new RegistThread().execute();
                break;
            case R.id.regist_protocol:
                startActivity(new Intent(this, WebViewActivity.class));
                break;
            default:
                break;
        }
        
    }
    
    @Override
    public void onBackPressed()
    {
        // In step two the back key slides back to the first panel and keeps the typed phone and
        // code, instead of closing the activity.
        if(mCurrentStep==STEP_TWO)
        {
            mCurrentStep =STEP_ONE ;
            mSecondView.setVisibility(View.GONE);
            mSecondView.startAnimation(mHiddenAction);
            mFirstView.setVisibility(View.VISIBLE);
            mFirstView.startAnimation(mShowAction);
            return;
        }
        super.onBackPressed();
    }
    
    private void showSexPopupWindow()
    {
        
        View view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pop_sex_layout, null);
        final TextView male = (TextView) view.findViewById(R.id.sex_male);
        final TextView female = (TextView) view.findViewById(R.id.sex_female);
        // Choosing an item copies its label into mSexView and dismisses the popup.
        male.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View arg0)
            {
                mSexView.setText(male.getText().toString());
                mSexPopupWindow.dismiss();
            }
        });
        female.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View arg0)
            {
                mSexView.setText(female.getText().toString());
                mSexPopupWindow.dismiss();
            }
        });
        if (mSexPopupWindow == null)
        {
            // A full-screen window with a background drawable and outside touch enabled, so
            // touches outside its content can dismiss it.
            mSexPopupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mSexPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mSexPopupWindow.setTouchable(true);
            mSexPopupWindow.setOutsideTouchable(true);
            mSexPopupWindow.setContentView(view);// 设置弹出窗体的视图
            mSexPopupWindow.setAnimationStyle(R.style.popuStyle);// 设置弹出窗体动画效果
        }
        // Shown anchored to the bottom of the window's decor view.
        mSexPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        mSexPopupWindow.update();
        
        // Tapping the root of the inflated layout, outside the two choices, also closes the popup.
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mSexPopupWindow.isShowing())
                {
                    mSexPopupWindow.dismiss();// 关闭
                }
            }
        });
    }
    //照片上传处理
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A cancelled camera, album or crop result returns with no changes, so any earlier avatar
        // stays.
        if (resultCode == RESULT_CANCELED)
        {
            return;
        }
        switch (requestCode)
        {
            case AvatarManager.REQUEST_CAMERA:
                // The camera wrote its picture to AvatarManager's save path and name, so the path
                // is rebuilt from those rather than read from data. Request code 1003 marks the
                // crop result.
                AvatarManager.path = AvatarManager.photoSavePath + AvatarManager.photoSaveName;
                Uri.fromFile(new File(AvatarManager.path));
                
                Intent cropIntent = new Intent(RegistActivity.this, ClipActivity.class);
                cropIntent.putExtra("path", AvatarManager.path);
                startActivityForResult(cropIntent, 1003);
                break;
                
            case AvatarManager.REQUEST_ALBUM:
            case AvatarManager.REQUEST_ALBUM_KITKAT:
                if (data != null)
                {
                    // The album Uri is resolved to a file path through the MediaStore DATA column.
                    // A missing cursor, a missing column or an empty result leaves the path null
                    // and shows a load-failure toast.
                    Uri photoUri = data.getData();
                    String[] proj = { MediaStore.Images.Media.DATA };
                    Cursor cursor = managedQuery(photoUri, proj, null, null, null);
                    int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    AvatarManager.path = column_index >= 0 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
                    if (AvatarManager.path == null)
                    {
                        BaseToast.show(RegistActivity.this, "图片加载失败");
                        return;
                    }
                    Intent cropIntent2 = new Intent(RegistActivity.this, ClipActivity.class);
                    cropIntent2.putExtra("path", AvatarManager.path);
                    startActivityForResult(cropIntent2, 1003);
                    break;
                }
                // With no data this returns before super.onActivityResult.
                return;
                
            case 1003:
                // ClipActivity's path extra becomes the bitmap that both previews the avatar and
                // unlocks submission.
                mTemppath = data.getStringExtra("path");
                mPhotoBtp = AvatarManager.getLoacalBitmap(mTemppath);
                mHeadView.setImageBitmap(mPhotoBtp);
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Runs the multipart registration upload off the UI thread. The parsed reply is kept in map,
     * which onPostExecute reads.
     */
    public class RegistThread extends AsyncTask<Object, Object, Object>
    {
        Map<String, Object> map;
        String strResult ="";
        @Override
        protected void onPreExecute()
        {
            // The wait dialog shown here is dismissed at the end of onPostExecute whatever the
            // outcome.
            mDialog  =new WaitDialog(RegistActivity.this, "", R.drawable.loading_animation);
            mDialog.show();
        }
        @Override
        protected Object doInBackground(Object... params)
        {
            File file = new File(mTemppath);
            // The image format is the text after the last dot. For example, /x/head.jpg splits
            // into /x/head and jpg, giving .jpg. A path with no dot yields the whole path.
            String[] split = mTemppath.split("\\.");
            Map<String,Object> registParams = new HashMap<String, Object>();
            registParams.put("Telephone", mPhoneView.getText().toString());
            registParams.put("Lpassword", mPwdView.getText().toString());
            registParams.put("MemberName", mUsernameView.getText().toString());
            registParams.put("PayPassword", mPaycodeView.getText().toString());
            registParams.put("ImgFormat",  "." + split[split.length - 1]);
            try
            {
                strResult = VmatrixHttpClient.uploadSubmit("http://203.0.113.10/vmatrix/appMember/appEnroll.do", registParams, file);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            if (strResult != null && !"".equals(strResult))
            {
                map = GsonTools.getMapData(strResult);
                System.out.println(map.toString());
            }
            Log.i("VMX", "url = http://203.0.113.10/vmatrix/appMember/appEnroll.do   strResult = " + strResult);
            return params;
        }
        @Override
        protected void onPostExecute(Object result)
        {
            if(map !=null)
            {
                
                // A Stats value of 200 counts as success and opens the login screen. 209 shows a
                // fixed message that the phone number is taken. Any other value shows the server's
                // Result text.
                if("200".equals(map.get("Stats").toString()))//成功
                {
                    BaseToast.show(RegistActivity.this, "注册成功");
                    startActivity(new Intent(RegistActivity.this, LoginActivity.class));
                }else if("209".equals(map.get("Stats").toString()))
                {
                    BaseToast.show(RegistActivity.this, "该手机号已被占用");
                }else
                {
                    BaseToast.show(RegistActivity.this, map.get("Result").toString());
                }
            }else
            {
                BaseToast.show(RegistActivity.this, getString(R.string.message_faild_regist));
            }
            
            mDialog.dismiss();
        }
    }
}
