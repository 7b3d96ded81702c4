/*
 * Keeps one process-wide MyInformationEntity for the logged-in member. init replaces the held
 * object, and getMyInfomation hands out that same object for callers to read or change.
 * vertifyInfo gates an action on a bound phone number and offers to open
 * PerfectInformationActivity. That screen's result arrives in the calling activity's
 * onActivityResult under REQUEST_PERFECT_INFO.
 */
package com.cn.pelleria.data;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.cn.pelleria.R;
import com.cn.pelleria.activity.leftmenu.PerfectInformationActivity;
import com.cn.pelleria.entity.MyInformationEntity;
import com.cn.pelleria.utils.AlertDialogF;

/**
 * 当前登录会员信息的内存缓存，由 memberInfo.do 的结果填充，各界面修改后直接改这里的对象。
 */
public class MyInformationCache {
	/** 完善信息界面的请求码，完善成功后它以 1001 返回 */
	public static final int REQUEST_PERFECT_INFO = 1001;

	private static MyInformationCache mInstance;
	/**
	 * It starts as an empty entity, so before init the getters return null instead of the holder
	 * itself being null.
	 */
	private MyInformationEntity mInfomation = new MyInformationEntity();

	private MyInformationCache() {}

	public static MyInformationCache getInstance() {
		if (mInstance == null) {
			mInstance = new MyInformationCache();
		}
		return mInstance;
	}

	public void init(MyInformationEntity entity) {
		// This replaces the object; references taken earlier from getMyInfomation still point to
		// the old one.
		mInfomation = entity;
	}

	public MyInformationEntity getMyInfomation() {
		return mInfomation;
	}

	/**
	 * 检查会员信息是否完善（已绑定手机号）。未完善时提示用户，并可进入完善信息界面。
	 * @return true 信息完整，可以继续操作
	 */
	public boolean vertifyInfo(final Activity activity) {
		// A null telephone and an empty one both count as missing.
		if (!TextUtils.isEmpty(mInfomation.getTelephone())) {
			return true;
		}
		Dialog dialog = new AlertDialogF.Builder(activity).setTitle(activity.getString(R.string.app_tip))
				.setMessage(activity.getString(R.string.message_perfect_information_nophone))
				.setNegativeButton(R.string.common_no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton(R.string.title_perfect_infomatino, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivityForResult(new Intent(activity, PerfectInformationActivity.class), REQUEST_PERFECT_INFO);
					}
				}).create();
		dialog.show();
		// This returns false at once while the dialog is still showing. The caller stops here, and
		// the result of the positive button comes back later through onActivityResult.
		return false;
	}
}
