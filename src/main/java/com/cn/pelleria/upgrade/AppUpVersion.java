/*
 * Shows a two-button confirm dialog that names the new revision. The negative button only closes
 * it. The positive button opens DownloadUrl with ACTION_VIEW, so whichever app handles the URL
 * does the download.
 */
package com.cn.pelleria.upgrade;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.cn.pelleria.R;
import com.cn.pelleria.utils.AlertDialogF;

/**
 * 版本升级提示。是否有新版本由调用方判断，这里提示用户并把下载地址交给浏览器/下载器打开，安装由系统完成。
 */
public class AppUpVersion {

	public void upVersion(final Activity activity, final UpdateInfo info) {
		// A null negative listener is allowed; AlertDialogF then just dismisses the dialog when
		// that button is tapped.
		Dialog dialog = new AlertDialogF.Builder(activity).setTitle("发现新版本")
				.setMessage("检测到新版本 " + info.getRevision() + "，是否立即下载更新？")
				.setNegativeButton(R.string.common_no, null)
				.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.getDownloadUrl())));
					}
				}).create();
		dialog.show();
	}
}
