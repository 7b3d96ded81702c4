/*
 * Builds and shows simple message dialogs through AlertDialogF.Builder; the member prompt reuses
 * the general one with a fixed title.
 */
package com.cn.pelleria.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.cn.pelleria.R;

public class DialogTools {
	/** 只有“确定”按钮的说明框（如关于我们） */
	public static void vmatrixDiaLog(Context context, String title, String message) {
		// No click listener is passed, so the OK button gets no extra action of its own here.
		Dialog dialog = new AlertDialogF.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.common_ok, null).create();
		dialog.show();
	}

	/** 会员关系的提示框 */
	public static void showMemberDialog(Activity activity, String message) {
		// The title always comes from the app_tip string resource.
		vmatrixDiaLog(activity, activity.getString(R.string.app_tip), message);
	}
}
