/*
 * A Builder collects a title, a message and two optional buttons given as string resource ids.
 * create inflates vmx_dialog_alert, hides the title area when no title is set, and hides any
 * button whose text id is 0. The dialog has only a private constructor, so it can be made only
 * through Builder.create, and showing it is left to the caller.
 */
package com.cn.pelleria.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cn.pelleria.R;

/**
 * 应用样式的提示框（vmx_dialog_alert）：标题、内容，左边取消类按钮、右边确定类按钮。
 * 点任一按钮先回调监听，再关闭对话框。
 */
public class AlertDialogF extends Dialog {

	private AlertDialogF(Context context) {
		super(context, R.style.dialog_alert);
	}

	public static class Builder {
		private Context mContext;
		private String mTitle, mMessage;
		/**
		 * 0 means a button was never set, so it is hidden. Android resource ids are never 0, so
		 * this marker cannot clash with a real string.
		 */
		private int mNegativeText, mPositiveText;
		private DialogInterface.OnClickListener mNegativeListener, mPositiveListener;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setTitle(String title) {
			mTitle = title;
			return this;
		}

		public Builder setMessage(String message) {
			mMessage = message;
			return this;
		}

		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			mNegativeText = textId;
			mNegativeListener = listener;
			return this;
		}

		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			mPositiveText = textId;
			mPositiveListener = listener;
			return this;
		}

		public Dialog create() {
			final AlertDialogF dialog = new AlertDialogF(mContext);
			dialog.setContentView(R.layout.vmx_dialog_alert);

			TextView title = (TextView) dialog.findViewById(R.id.textview_title);
			// A null or empty title hides both the top bar and the divider below it.
			if (TextUtils.isEmpty(mTitle)) {
				dialog.findViewById(R.id.linearlayout_top).setVisibility(View.GONE);
				dialog.findViewById(R.id.view_divider).setVisibility(View.GONE);
			} else {
				title.setText(mTitle);
			}
			((TextView) dialog.findViewById(R.id.textview_middle)).setText(mMessage);

			setButton(dialog, (TextView) dialog.findViewById(R.id.button_left), mNegativeText, mNegativeListener,
					DialogInterface.BUTTON_NEGATIVE);
			setButton(dialog, (TextView) dialog.findViewById(R.id.button_right), mPositiveText, mPositiveListener,
					DialogInterface.BUTTON_POSITIVE);
			// The divider between the buttons stays visible only when both buttons are present.
			if (mNegativeText == 0 || mPositiveText == 0) {
				dialog.findViewById(R.id.view_divider_btn_left).setVisibility(View.GONE);
			}
			return dialog;
		}

		private void setButton(final Dialog dialog, TextView button, int textId,
				final DialogInterface.OnClickListener listener, final int which) {
			if (textId == 0) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(textId);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						// The listener runs before dismiss, so it can still use the dialog. which
						// is BUTTON_NEGATIVE or BUTTON_POSITIVE, as in a standard AlertDialog.
						listener.onClick(dialog, which);
					}
					dialog.dismiss();
				}
			});
		}
	}
}
