/*
 * Shows the settings screen and routes each tapped row to its action from a single onClick. The
 * actions are toggling the stored location flag, opening the pay-password, feedback, protocol and
 * about screens, clearing cached files, or dialling the listed number. The location row's selected
 * state mirrors the location flag in AppData, which init reads and each tap flips.
 */
package com.cn.pelleria.activity.leftmenu;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.cn.pelleria.R;
import com.cn.pelleria.activity.BaseActivity;
import com.cn.pelleria.common.VMX;
import com.cn.pelleria.data.MyInformationCache;
import com.cn.pelleria.utils.AppData;
import com.cn.pelleria.utils.DialogTools;
import com.cn.pelleria.utils.ImageUtil;

import java.io.File;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

	private TextView mLocationView;
	private TextView mAcceptView;
	private TextView mAlterPaypwdView;
	private TextView mClearCacheView;
	private TextView mAboutView;
	private TextView mProtocolView;
	private TextView mSettingOpinion;
	private TableRow mSettingCallme;
	private TextView mSettingPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_settings);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		super.initView();
		setTitle(getString(R.string.main_setting));
		mLocationView = (TextView) findViewById(R.id.setting_location);
		mAcceptView = (TextView) findViewById(R.id.setting_accetpt);
		mAlterPaypwdView = (TextView) findViewById(R.id.setting_alter_paypwd);
		mClearCacheView = (TextView) findViewById(R.id.setting_clear_cache);
		mSettingOpinion = (TextView) findViewById(R.id.setting_opinion);
		mAboutView = (TextView) findViewById(R.id.setting_about);
		mProtocolView = (TextView) findViewById(R.id.setting_protocol);
		mSettingPhone = (TextView) findViewById(R.id.setting_phone);
		mSettingCallme = (TableRow) findViewById(R.id.setting_callme);
	}

	@Override
	protected void initEvents() {
		super.initEvents();
		mLocationView.setOnClickListener(this);
		mAcceptView.setOnClickListener(this);
		mAlterPaypwdView.setOnClickListener(this);
		mClearCacheView.setOnClickListener(this);
		mAboutView.setOnClickListener(this);
		mProtocolView.setOnClickListener(this);
		mSettingOpinion.setOnClickListener(this);
		mSettingCallme.setOnClickListener(this);
	}

	@Override
	protected void init() {
		super.init();
		// A missing flag counts as on, so a fresh install shows the row selected.
		boolean isOpen = AppData.getInstance().getBoolean("location", true);
		mLocationView.setSelected(isOpen);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_location:
			// Flips both the view and the stored flag from the same read, keeping them in step;
			// e.g. with nothing stored, the first tap reads true, deselects the row and stores
			// false.
			boolean isOpen = AppData.getInstance().getBoolean("location", true);
			mLocationView.setSelected(!isOpen);
			AppData.getInstance().setBoolean("location", isOpen ? false : true);
			break;
		case R.id.setting_alter_paypwd:
			// The screen opens only when vertifyInfo returns true, and it opens without a type
			// extra, so SetAndUpdatePayPwdActivity shows its update title.
			if (MyInformationCache.getInstance().vertifyInfo(this)) {
			 	startActivity(new Intent(this, SetAndUpdatePayPwdActivity.class));
			}
			break;
		case R.id.setting_clear_cache:
			File f = new File(VMX.LOCAL_PATH);
			ImageUtil.clear(f);
			break;
		case R.id.setting_opinion:
			startActivity(new Intent(this, SettingsOpinionActivity.class));
			break;
		case R.id.setting_about:
			DialogTools.vmatrixDiaLog(this, getString(R.string.setting_about), getString(R.string.setting_about_body));
			break;
		case R.id.setting_callme:
			// Hyphens are stripped from the displayed number before building the tel: URI, e.g.
			// 12-345 becomes 12345; ACTION_CALL dials at once rather than opening the dialer,
			// which Android allows only with the CALL_PHONE permission.
			String phone = mSettingPhone.getText().toString().replace("-","");
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phone));
			startActivity(intent);
			break;
		case R.id.setting_protocol:
			startActivity(new Intent(this, WebViewActivity.class));
			break;
		}
	}
}
