/*
 * Collects a new sub-member's name, opening balance and avatar, then uploads them with the
 * passed-in phone number and the stored member id as one request that carries the image file. The
 * avatar arrives through onActivityResult: camera or album picks go to ClipActivity under request
 * code 1003. The cropped path it returns is kept in mTemppath and decoded into mPhotoBtp. The
 * confirm button checks every field, including that the balance does not exceed the cached money
 * value. RegistThread then sends the form off the main thread and finishes the screen when the
 * reply's Stats is "200".
 */
package com.cn.pelleria.activity.friend;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.pelleria.R;
import com.cn.pelleria.activity.BaseActivity;
import com.cn.pelleria.http.VmatrixHttpClient;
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
 * 创建会员
 */
public class AutomaticCreateSonActivity extends BaseActivity implements
		OnClickListener {
	private EditText mAutomaticUsername, mAutomaticMoney;
	private TextView mAutomaticTel, mAutomaticOk, mCreateSonLumpSum;
	private ImageView mHeadView;

	/**
	 * Stays null until a crop result arrives; the confirm check uses it to require an avatar.
	 */
	private Bitmap mPhotoBtp;
	/**
	 * Path of the cropped image; RegistThread uploads this file and takes the image format from
	 * its extension.
	 */
	private String mTemppath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before calling super.onCreate, so any view lookup made during the
		// superclass's onCreate finds this layout.
		setContentView(R.layout.activity_automatic_create_son);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		super.initView();
		mHeadView = (ImageView) findViewById(R.id.automatic_head);

		mAutomaticUsername = (EditText) findViewById(R.id.automatic_username);
		mAutomaticMoney = (EditText) findViewById(R.id.automatic_money);
		mAutomaticTel = (TextView) findViewById(R.id.automatic_tel);
		// Phone number passed in by AddMemberActivity after the lookup; the user cannot edit it
		// here.
		mAutomaticTel.setText(getIntent().getStringExtra("Phone"));

		mCreateSonLumpSum = (TextView) findViewById(R.id.create_son_lump_sum);
		// The cached money value is shown as the limit label and is also the upper bound that the
		// confirm check applies to the balance.
		String money = AppData.getInstance().getString("money", "");
		mCreateSonLumpSum.setText(getString(R.string.message_faild_money) + " "
				+ money + "元");

		mAutomaticOk = (TextView) findViewById(R.id.automatic_ok);

	}

	@Override
	protected void initEvents() {
		super.initEvents();
		mHeadView.setOnClickListener(this);
		mAutomaticOk.setOnClickListener(this);
	}

	@Override
	protected void init() {
		super.init();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.automatic_head:
			AvatarManager.dialogUpload(this);
			break;
		case R.id.automatic_ok:
			String username = mAutomaticUsername.getText().toString();
			String money = mAutomaticMoney.getText().toString();
			String tel = mAutomaticTel.getText().toString();
			String moneyCache = AppData.getInstance().getString("money", "");
			if (TextUtils.isEmpty(username)) {
				BaseToast.show(this, getString(R.string.message_null_name));
			} else if (TextUtils.isEmpty(money) || ".".equals(money)) {
				BaseToast.show(this, getString(R.string.message_set_money));
			} else if (TextUtils.isEmpty(tel)) {
				BaseToast.show(this, getString(R.string.message_null_phone));

			} else if (!StringTools.isLocalPhoneNumber(tel)) {
				BaseToast.show(this, getString(R.string.message_error_phone));
			} else if (mPhotoBtp == null) {
				BaseToast.show(this, getString(R.string.message_null_head));
			}
			else if(!TextUtils.isEmpty(moneyCache) && Double.valueOf(money) > Double.valueOf(moneyCache)){
				BaseToast.show(this, getString(R.string.message_faild_money));
			}else {
				new RegistThread().execute();
			}
			break;

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored entirely, and super.onActivityResult is not reached.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case AvatarManager.REQUEST_CAMERA:// 拍照
				// The camera result carries no path, so the path is rebuilt from AvatarManager's
				// save folder and file name before cropping.
				AvatarManager.path = AvatarManager.photoSavePath
						+ AvatarManager.photoSaveName;
				Uri.fromFile(new File(AvatarManager.path));
				Intent intent1 = new Intent(this, ClipActivity.class);
				intent1.putExtra("path", AvatarManager.path);
				startActivityForResult(intent1, 1003);
				break;
			case AvatarManager.REQUEST_ALBUM:
			case AvatarManager.REQUEST_ALBUM_KITKAT:// 相册
				if (data != null) {
					Uri thisUri = data.getData();
					String[] proj = { MediaStore.Images.Media.DATA };
					// Resolves the album Uri to a file path through the DATA column. A missing
					// cursor, column or row leaves the path null, shows a toast and returns.
					Cursor cursor = managedQuery(thisUri, proj, null, null,
							null);
					int column_index = cursor == null ? -1 : cursor
							.getColumnIndex(MediaStore.Images.Media.DATA);
					AvatarManager.path = column_index >= 0 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
					if (AvatarManager.path == null) {
						BaseToast.show(this, "图片加载失败");
						return;
					}
					Intent intent2 = new Intent(this, ClipActivity.class);
					intent2.putExtra("path", AvatarManager.path);

					startActivityForResult(intent2, 1003);
					break;
				}
				// An album result without data returns without calling super.
				return;
			case 1003:// 裁剪结果
				// The crop result's path replaces any earlier avatar, both in mTemppath and on
				// screen.
				mTemppath = data.getStringExtra("path");
				mPhotoBtp = AvatarManager.getLoacalBitmap(mTemppath);
				mHeadView.setImageBitmap(mPhotoBtp);
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 
	 * 创建子会员操作
	 */
	public class RegistThread extends AsyncTask<Object, Object, Object> {
		/**
		 * Stays null if the upload throws or returns nothing; onPostExecute treats that as a
		 * failed registration.
		 */
		Map<String, Object> map;

		String strResult = "";

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected Object doInBackground(Object... params) {
			File file = new File(mTemppath);
			// The extension is the last dot-separated piece, so "/a/head.jpg" gives ImgFormat
			// ".jpg".
			String[] typePath = mTemppath.split("\\.");
			String memberID=AppData.getInstance().getString("memberid", "");
			Map<String, Object> automaticParams = new HashMap<String, Object>();
			automaticParams.put("MemberId", memberID);
			automaticParams.put("Telephone", mAutomaticTel.getText()
					.toString());
			automaticParams.put("MemberName", mAutomaticUsername.getText()
					.toString());
			automaticParams.put("Balance", mAutomaticMoney.getText().toString());
			automaticParams.put("ImgFormat", "." + typePath[typePath.length - 1]);

			try {
				strResult = VmatrixHttpClient.uploadSubmit("http://203.0.113.10/vmatrix/appMember/appAddChiled.do",
						automaticParams, file);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (strResult != null && !"".equals(strResult)) {

				map = GsonTools.getMapData(strResult);
				System.out.println(map.toString());

			}
			System.out.println(strResult);
			// The returned value is not used; onPostExecute reads the map field instead.
			return params;
		}

		@Override
		protected void onPostExecute(Object result) {

			if (map != null) {
				// Only a Stats of "200" closes the screen. Any other status shows the same failure
				// toast as a missing reply.
				if ("200".equals(map.get("Stats").toString())) {
					finish();
					BaseToast.show(AutomaticCreateSonActivity.this,
							getString(R.string.message_success_automatic));
				} else {
					BaseToast.show(AutomaticCreateSonActivity.this,
							getString(R.string.message_faild_regist));
				}
			} else {
				BaseToast.show(AutomaticCreateSonActivity.this,
						getString(R.string.message_faild_regist));
			}

		}
	}

}
