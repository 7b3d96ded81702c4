/*
 * A dialog showing a frame animation and an optional line of text; the constructor sets up the
 * views, and onStart and onStop start and stop the animation with each show and hide.
 */
package com.cn.pelleria.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.pelleria.R;

/**
 * 等待框：一个逐帧动画（res 为 animation-list，如 R.drawable.loading_animation、R.anim.waiting_gif）加一行说明文字。
 */
public class WaitDialog extends Dialog {
	private ImageView mLoadingView;
	private TextView mContentView;

	public WaitDialog(Context context, String content, int res) {
		super(context, R.style.Dialog_Toast);
		setContentView(R.layout.dialog_waiting);
		// Touching outside does not close it, so it stays up until the code dismisses it.
		setCanceledOnTouchOutside(false);
		mLoadingView = (ImageView) findViewById(R.id.loadingIv);
		mContentView = (TextView) findViewById(R.id.loadingTv);
		// If res is not an animation-list the image just shows as still, since onStart only starts
		// an AnimationDrawable.
		mLoadingView.setImageResource(res);
		setContent(content);
	}

	/** 设置说明文字，空串时隐藏 */
	public void setContent(String content) {
		mContentView.setText(content);
		// Empty or null text hides the line, so the dialog shows only the animation.
		mContentView.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// An AnimationDrawable does not run by itself; it is started each time the dialog is
		// shown.
		Drawable drawable = mLoadingView.getDrawable();
		if (drawable instanceof AnimationDrawable) {
			((AnimationDrawable) drawable).start();
		}
	}

	@Override
	protected void onStop() {
		// Stopped before super.onStop, so the animation doesn't keep going while the dialog is
		// hidden.
		Drawable drawable = mLoadingView.getDrawable();
		if (drawable instanceof AnimationDrawable) {
			((AnimationDrawable) drawable).stop();
		}
		super.onStop();
	}
}
