/*
 * Shows a bottom dialog of share targets, then shares the app-name text to the tapped platform and
 * toasts the result. postShare builds the dialog and stores it together with the activity. onClick
 * dismisses the dialog first and then maps the view id to a platform, so postShare must run before
 * any click. The activity passed to the latest postShare replaces the one given to the
 * constructor.
 */
package com.cn.pelleria.umeng;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.cn.pelleria.R;
import com.cn.pelleria.utils.BaseToast;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 分享：底部弹出分享面板，选择平台后分享，并把结果告诉用户
 */
public class ShareUtils implements View.OnClickListener {

	private Activity mActivity;
	private Dialog mBoard;

	public ShareUtils(Activity activity) {
		mActivity = activity;
	}

	/** 显示分享面板 */
	public void postShare(Activity activity) {
		mActivity = activity;
		View view = LayoutInflater.from(activity).inflate(R.layout.custom_board, null);
		view.findViewById(R.id.wechat).setOnClickListener(this);
		view.findViewById(R.id.wechat_circle).setOnClickListener(this);
		view.findViewById(R.id.weibo).setOnClickListener(this);
		view.findViewById(R.id.facebook).setOnClickListener(this);
		view.findViewById(R.id.share_cancle).setOnClickListener(this);

		// The dialog_alert style is reused. The gravity and layout set on the window after
		// setContentView anchor the dialog to the bottom at full width.
		mBoard = new Dialog(activity, R.style.dialog_alert);
		mBoard.setContentView(view);
		Window window = mBoard.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mBoard.show();
	}

	@Override
	public void onClick(View v) {
		// The dialog is dismissed for every button, so cancel just closes the board and falls into
		// default.
		mBoard.dismiss();
		switch (v.getId()) {
		case R.id.wechat:
			share(SHARE_MEDIA.WEIXIN);
			break;
		case R.id.wechat_circle:
			share(SHARE_MEDIA.WEIXIN_CIRCLE);
			break;
		case R.id.weibo:
			share(SHARE_MEDIA.SINA);
			break;
		case R.id.facebook:
			share(SHARE_MEDIA.FACEBOOK);
			break;
		default:
			break;
		}
	}

	private void share(SHARE_MEDIA platform) {
		// Only the app-name string is shared; no link or image is attached.
		new ShareAction(mActivity).setPlatform(platform).withText(mActivity.getString(R.string.app_name))
				.setCallback(new UMShareListener() {
					@Override
					public void onResult(SHARE_MEDIA platform) {
						BaseToast.show(mActivity, "分享成功");
					}

					@Override
					public void onCancel(SHARE_MEDIA platform) {
						BaseToast.show(mActivity, "分享未完成");
					}
				}).share();
	}
}
