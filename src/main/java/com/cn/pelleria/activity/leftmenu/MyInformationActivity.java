/*
 * Shows the signed-in member's profile (avatar, name, account number, phone, sex and region) and
 * lets the user edit it row by row. initView looks up the views, initEvents sends every row tap to
 * onClick, and init fills the rows from the entity cached in MyInformationCache. Sex is posted
 * straight to the server, and the row and cache change only on success. Name and phone edits open
 * sub-activities, and the rows are re-read from the cache when those return. An avatar goes from
 * album or camera through ClipActivity (request 1003) to the RegistThread upload; a successful
 * upload sets infoHasChanged, which onBackPressed reports to the caller.
 */
package com.cn.pelleria.activity.leftmenu;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cn.pelleria.R;
import com.cn.pelleria.activity.BaseActivity;
import com.cn.pelleria.data.MyInformationCache;
import com.cn.pelleria.entity.MyInformationEntity;
import com.cn.pelleria.fragment.FragmentPerson;
import com.cn.pelleria.http.VmatrixHandlerLogic;
import com.cn.pelleria.http.VmatrixHttpClient;
import com.cn.pelleria.http.VmxParams;
import com.cn.pelleria.utils.AppData;
import com.cn.pelleria.utils.AvatarManager;
import com.cn.pelleria.utils.BaseToast;
import com.cn.pelleria.utils.CommonUtils;
import com.cn.pelleria.utils.GsonTools;
import com.cn.pelleria.utils.ImageUtil;
import com.cn.pelleria.utils.RegionPopwindow;
import com.cn.pelleria.view.cropper.ClipActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MyInformationActivity extends BaseActivity implements View.OnClickListener {

    private ImageView      mHeadView;
    private TextView       mMemberNameView;
    private TextView       mMemberAccountView;
    private TextView       mPhoneView;
    private TextView       mSexView;
    private TextView       mRegionView;

    private LinearLayout   mHeadLayout;
    private LinearLayout   mNameLayout;
    private LinearLayout   mAccountLayout;
    private LinearLayout   mPhoneLayout;
    private LinearLayout   mSexLayout;
    private LinearLayout   mRegionLayout;

    /**
     * Cached profile entity taken once in init. onClick later reads it to choose between the phone
     * flows and to pre-fill the region picker.
     */
    private MyInformationEntity mInfomationEntity;

    /**
     * Built on the first call to showSexPopupWindow and reused on every later call.
     */
    private PopupWindow         mSexPopupWindow;

    private Bitmap              mPhoto;
    /**
     * Set to true only after a successful avatar upload in RegistThread.onPostExecute, and read
     * only by onBackPressed.
     */
    private boolean             infoHasChanged = false;
    /**
     * These three values are passed as request codes to startActivityForResult and matched in
     * onActivityResult; they are not returned as result codes.
     */
    public static final int RESULT_UPDATE_PHONE = 2000;
    public static final int RESULT_BINDING_PHONE = 2001;
    public static final int RESULT_UPDATE_USERNAME = 2002;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_information_layout);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        mHeadView = (ImageView) findViewById(R.id.my_head);
        mMemberNameView = (TextView) findViewById(R.id.my_username);
        mMemberAccountView = (TextView) findViewById(R.id.my_account);
        mPhoneView = (TextView) findViewById(R.id.my_phone);
        mSexView = (TextView) findViewById(R.id.my_sex);
        mRegionView = (TextView) findViewById(R.id.my_location);
        mHeadLayout = (LinearLayout) findViewById(R.id.my_head_layout);
        mNameLayout = (LinearLayout) findViewById(R.id.my_username_layout);
        mAccountLayout = (LinearLayout) findViewById(R.id.my_account_layout);
        mPhoneLayout = (LinearLayout) findViewById(R.id.my_phone_layout);
        mSexLayout = (LinearLayout) findViewById(R.id.my_sex_layout);
        mRegionLayout = (LinearLayout) findViewById(R.id.my_location_layout);
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        mHeadLayout.setOnClickListener(this);
        mNameLayout.setOnClickListener(this);
        mAccountLayout.setOnClickListener(this);
        mPhoneLayout.setOnClickListener(this);
        mSexLayout.setOnClickListener(this);
        mRegionLayout.setOnClickListener(this);
    }

    @Override
    protected void init() {
        super.init();
        setTitle(getString(R.string.title_infomation));
        mInfomationEntity = MyInformationCache.getInstance().getMyInfomation();
        mHeadView.setTag(mInfomationEntity.getImgView());
        // Passes the default avatar drawable and a target size of 100 converted by
        // CommonUtils.px2dip for both sides. The callback only puts the bitmap it receives into
        // the view it is given.
        ImageUtil.setThumbnailView(mInfomationEntity.getImgView(), new ImageUtil.ImageCallback() {
            @Override
            public void loadImage(ImageView imgView, Bitmap bitmap) {
                imgView.setImageBitmap(bitmap);
            }
        }, R.drawable.deafult_avatar, mHeadView, MyInformationActivity.this, false, CommonUtils.px2dip(this, 100.0F), CommonUtils.px2dip(this, 100.0F));
        mMemberNameView.setText(mInfomationEntity.getMemberName());
        mMemberAccountView.setText(mInfomationEntity.getMemberNum());
        // A null or empty phone number shows a prompt instead of the number. onClick applies the
        // same emptiness test to decide between binding a phone and changing it.
        if (TextUtils.isEmpty(mInfomationEntity.getTelephone())) {
            mPhoneView.setText("未绑定手机号,点击完善信息");
        } else {
            mPhoneView.setText(mInfomationEntity.getTelephone());
        }
        if (TextUtils.isEmpty(mInfomationEntity.getSex())) {
            mSexView.setText("点击设置性别");
        } else {
            mSexView.setText(mInfomationEntity.getSex());
        }
        // The region is shown only when province, city and area are all non-empty, joined by
        // single spaces (e.g. "P C A"). If any one part is missing, the whole row shows the prompt
        // instead.
        if (TextUtils.isEmpty(mInfomationEntity.getProvince()) || TextUtils.isEmpty(mInfomationEntity.getCity()) || TextUtils.isEmpty(mInfomationEntity.getArea())) {
            mRegionView.setText("点击设置地区");
        } else {
            mRegionView.setText(new StringBuilder().append(mInfomationEntity.getProvince()).append(" ").append(mInfomationEntity.getCity()).append(" ").append(mInfomationEntity.getArea()).toString());
        }
    }

    /**
     * Inflates a fresh two-option view on each call. Each option posts its own label text as the
     * new sex, together with the stored member id.
     */
    private void showSexPopupWindow() {
        View view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pop_sex_layout, null);
        final TextView male = (TextView) view.findViewById(R.id.sex_male);
        final TextView female = (TextView) view.findViewById(R.id.sex_female);
        male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The member id comes from AppData and falls back to "" when none has been stored.
                String memberID = AppData.getInstance().getString("memberid", "");
                VmxParams params = new VmxParams();
                params.put("memberId", memberID);
                params.put("sex",male.getText().toString());
                VmatrixHandlerLogic.getInstance(MyInformationActivity.this).post("http://203.0.113.10/vmatrix/appMember/updateInfo.do", params, new VmatrixHandlerLogic.OnOrderHandleListener() {
                    @Override
                    public void onSuccess(String msg) {
                        // Only a successful reply changes the row and the cached entity, so a
                        // failed post leaves the old value on screen.
                        mSexView.setText(male.getText().toString());
                        MyInformationCache.getInstance().getMyInfomation().setSex(male.getText().toString());
                        BaseToast.show(MyInformationActivity.this, getString(R.string.message_success_update_sex));
                    }
    
                    @Override
                    public void onFailure(String errorCode, String msg) {
                        BaseToast.show(MyInformationActivity.this, getString(R.string.message_faild_update_sex));
                    }
                });
                // The popup closes as soon as the request is sent, without waiting for the reply.
                mSexPopupWindow.dismiss();
            }
        });
        // Same flow as the male option, sending the female label text instead.
        female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String memberID = AppData.getInstance().getString("memberid", "");
                VmxParams params = new VmxParams();
                params.put("memberId", memberID);
                params.put("sex",female.getText().toString());
                VmatrixHandlerLogic.getInstance(MyInformationActivity.this).post("http://203.0.113.10/vmatrix/appMember/updateInfo.do", params, new VmatrixHandlerLogic.OnOrderHandleListener() {
                    @Override
                    public void onSuccess(String msg) {
                        mSexView.setText(female.getText().toString());
                        MyInformationCache.getInstance().getMyInfomation().setSex(female.getText().toString());
                        BaseToast.show(MyInformationActivity.this, getString(R.string.message_success_update_sex));
                    }
    
                    @Override
                    public void onFailure(String errorCode, String msg) {
                        BaseToast.show(MyInformationActivity.this, getString(R.string.message_faild_update_sex));
                    }
                });
                mSexPopupWindow.dismiss();
            }
        });

        // Background, touch settings, content view and animation are applied only when the popup
        // is first built. The non-null background drawable lets outside touches dismiss a
        // PopupWindow.
        if (mSexPopupWindow == null) {
            mSexPopupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mSexPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mSexPopupWindow.setTouchable(true);
            mSexPopupWindow.setOutsideTouchable(true);
            mSexPopupWindow.setContentView(view);
            mSexPopupWindow.setAnimationStyle(R.style.popuStyle);
        }

        // The popup is full-screen and anchored at the bottom of the decor view, so its content
        // view covers the whole window.
        mSexPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        mSexPopupWindow.update();

        // A tap on the content view that misses both options closes the popup. The isShowing check
        // skips dismissing it when it is already gone.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mSexPopupWindow.isShowing()) {
                    mSexPopupWindow.dismiss();
                }
            }
        });
    }

    @Override
    protected void onStop() {
        // RegionPopwindow is fetched by getInstance, so its popup is closed here to keep it from
        // staying open after the screen is no longer visible. onDestroy repeats the close.
        RegionPopwindow.getInstance(this).closePop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        RegionPopwindow.getInstance(this).closePop();
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        // Only the avatar upload sets this flag, so name, phone, sex or region edits alone return
        // no result code and send no "update_head" broadcast.
        if (infoHasChanged) {
            setResult(FragmentPerson.RESULT_INFO_CHANGED);
            sendBroadcast(new Intent("update_head"));
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // The account row is registered in initEvents but has no case here, so tapping it does
        // nothing.
        switch (v.getId()) {
        case R.id.my_head_layout:
            // The album or camera result comes back through onActivityResult under AvatarManager's
            // REQUEST_ALBUM, REQUEST_CAMERA or REQUEST_ALBUM_KITKAT codes.
            AvatarManager.dialogUpload(MyInformationActivity.this);
            break;
        case R.id.my_username_layout:
            startActivityForResult(new Intent(this, UpdateUsernameActivity.class),RESULT_UPDATE_USERNAME);
            break;
        case R.id.my_phone_layout:
        	if(TextUtils.isEmpty(mInfomationEntity.getTelephone())){
        		// 如果未绑定手机号，直接进入完善信息界面
        		startActivityForResult(new Intent(this,PerfectInformationActivity.class), RESULT_BINDING_PHONE);
        	} else{
        		// The binding flow and the change flow both end in onActivityResult, which
        		// refreshes the phone row from the cache in either case.
        		startActivityForResult(new Intent(this, UpdatePhoneActivity.class), RESULT_UPDATE_PHONE);
        	}
            break;
        case R.id.my_sex_layout:
            showSexPopupWindow();
            break;
        case R.id.my_location_layout:
            // The picker is pre-filled with the current values only when all three parts exist;
            // otherwise it gets three empty strings. It receives mRegionView as its target view.
            if (TextUtils.isEmpty(mInfomationEntity.getProvince()) || TextUtils.isEmpty(mInfomationEntity.getCity()) || TextUtils.isEmpty(mInfomationEntity.getArea())) {
                RegionPopwindow.getInstance(this).showRegionPopupWindow(mRegionView, "", "", "");
            } else {
                RegionPopwindow.getInstance(this).showRegionPopupWindow(mRegionView, mInfomationEntity.getProvince(), mInfomationEntity.getCity(), mInfomationEntity.getArea());
            }
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result is ignored completely, and super.onActivityResult is not called for
        // it.
        if (resultCode == RESULT_CANCELED) {

        } else {
            switch (requestCode) {
            // 如果是直接从相册获取
            case AvatarManager.REQUEST_ALBUM:
                // With no returned Intent the method returns at once, which also skips
                // super.onActivityResult.
                if (data != null) {
                    // 得到图片的全路径
                    Uri uri = data.getData();
                    // Resolves the returned content URI to a file path through the MediaStore DATA
                    // column. ClipActivity takes a path in its "path" extra, not a URI.
                    String[] proj = { MediaStore.Images.Media.DATA };
                    Cursor actualImageCursor = this.getContentResolver().query(uri, proj, null, null, null);
                    int actual_image_column_index = actualImageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    actualImageCursor.moveToFirst();
                    AvatarManager.path = actualImageCursor.getString(actual_image_column_index);
                    actualImageCursor.close();
                    Intent intent = new Intent(this, ClipActivity.class);
                    intent.putExtra("path", AvatarManager.path);
                    startActivityForResult(intent, 1003);
                    break;
                }
                return;
            // 如果是调用相机拍照时
            case AvatarManager.REQUEST_CAMERA:
                // The camera result carries no data; the photo is read from the fixed
                // AvatarManager.photoSavePath plus photoSaveName location.
                AvatarManager.path = AvatarManager.photoSavePath + AvatarManager.photoSaveName;
                File file = new File(AvatarManager.path);
                Uri u = Uri.fromFile(file);
                Intent intent = new Intent(this, ClipActivity.class);
                intent.putExtra("path", AvatarManager.path);
                startActivityForResult(intent, 1003);
                break;
            //在4.4系统以上的处理
            case AvatarManager.REQUEST_ALBUM_KITKAT:
                if (data != null) {
                    Uri uris = data.getData();
                    // The part of the document id after the first colon is used as the MediaStore
                    // _ID, e.g. "image:42" gives "42". With no colon, indexOf returns -1 and
                    // substring(0) keeps the whole id.
                    String wholeID = DocumentsContract.getDocumentId(uris);
                    String id = wholeID.substring(wholeID.indexOf(":") + 1);
                    String strs[] = { MediaStore.Images.Media.DATA };
                    String sel = MediaStore.Images.Media._ID + "=?";
                    Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, strs, sel, new String[] { id }, null);
                    int column_index = cursor.getColumnIndex(strs[0]);
                    // When no row matches, AvatarManager.path keeps whatever value it held before,
                    // and that value is what gets sent to ClipActivity.
                    if (cursor.moveToFirst()) {
                        AvatarManager.path = cursor.getString(column_index);
                    }
                    cursor.close();
                    Intent i = new Intent(this, ClipActivity.class);
                    i.putExtra("path", AvatarManager.path);
                    startActivityForResult(i, 1003);
                    break;
                }
                return;
            //裁剪输出图片的处理
            case 1003:
                // ClipActivity returns the path of the cropped image in its "path" extra, and that
                // path is handed to RegistThread for upload.
                String temppath = data.getStringExtra("path");
                new RegistThread().execute(temppath);
                break;
            case RESULT_UPDATE_USERNAME:
                // The name row is refreshed from the cache, not from the returned Intent.
                mMemberNameView.setText(MyInformationCache.getInstance().getMyInfomation().getMemberName());
                break;
            case RESULT_UPDATE_PHONE:
            case RESULT_BINDING_PHONE:
                mPhoneView.setText(MyInformationCache.getInstance().getMyInfomation().getTelephone());
                break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Uploads the image at the given path in the background and parses the JSON reply into map.
     * onPostExecute then runs on the UI thread and applies the result.
     */
    public class RegistThread extends AsyncTask<Object, Object, Object> {
        String                 strResult = "";
        Map<String, Object>    map;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground(Object... params) {
            File file = new File(params[0].toString());
            // The format is the text after the last dot, with a dot put back in front, e.g.
            // "/x/clip.jpg" gives ".jpg". A path with no dot sends the whole path as the format.
            String[] names = params[0].toString().split("\\.");
            String memberID = AppData.getInstance().getString("memberid", "");
            Map<String, Object> registParams = new HashMap<String, Object>();
            registParams.put("MemberId", memberID);
            registParams.put("ImgFormat",  "."+names[names.length - 1]);
            // If the upload throws, strResult stays "" and map stays null, so onPostExecute shows
            // the failure toast.
            try {
                strResult = VmatrixHttpClient.uploadSubmit("http://203.0.113.10/vmatrix/appMember/updatePhoto.do", registParams, file);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (strResult != null && !"".equals(strResult)) {
                map = GsonTools.getMapData(strResult);
                System.out.println(map.toString());
            }
            System.out.println(strResult);
            // The local path is returned so onPostExecute can show the file just uploaded without
            // downloading it again.
            return params[0];
        }

        @Override
        protected void onPostExecute(Object result) {
            // A null map means there was no reply text, either because the upload failed or the
            // server returned nothing.
            if (map != null) {
            	Log.i("VMX", "update head result = "+map.get("Result").toString());
                // On status "200", the view shows the local file, the cache stores the server's
                // Result value as the new image address, and infoHasChanged is set for
                // onBackPressed.
                if ("200".equals(map.get("Stats").toString())) {
                    mHeadView.setImageBitmap(AvatarManager.getLoacalBitmap(result.toString()));
                    MyInformationCache.getInstance().getMyInfomation().setImgView(map.get("Result").toString());
                    BaseToast.show(MyInformationActivity.this, getString(R.string.message_success_update_head));
                    infoHasChanged = true;
                } else {
                    BaseToast.show(MyInformationActivity.this, getString(R.string.message_faild_update_head));
                }
            } else {
                BaseToast.show(MyInformationActivity.this, getString(R.string.message_faild_update_head));
            }

        }
    }
}
