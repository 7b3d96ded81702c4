/*
 * dialogUpload asks for camera or album and starts the matching activity for a result. The static
 * path, photoSavePath and photoSaveName are shared with the screens that handle that result. The
 * camera result is therefore found under the name set just before launch. getLoacalBitmap decodes
 * a file path into a Bitmap.
 */
package com.cn.pelleria.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 头像选择：拍照（请求码 1000，照片写到 photoSavePath + photoSaveName）或从相册选
 * （4.4 以下 1001，4.4 及以上 1002，返回的是文档 Uri）。结果由各界面的 onActivityResult 处理，
 * 它们把选中图片的路径放到 path 里再去裁剪。
 */
public class AvatarManager {
	public static final int REQUEST_CAMERA = 1000;
	public static final int REQUEST_ALBUM = 1001;
	public static final int REQUEST_ALBUM_KITKAT = 1002;

	/** 当前选中图片的路径 */
	public static String path;
	/** 拍照保存的目录（以 / 结尾）和文件名 */
	public static String photoSavePath = Environment.getExternalStorageDirectory().getPath() + "/pelleria/photo/";
	/**
	 * Set by takePhoto just before the camera starts; null until then.
	 */
	public static String photoSaveName;

	public static void dialogUpload(final Activity activity) {
		new AlertDialog.Builder(activity).setTitle("设置头像")
				.setItems(new String[] { "拍照", "从相册选择" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the item index: 0 is the camera and 1 is the album.
						if (which == 0) {
							takePhoto(activity);
						} else {
							pickPhoto(activity);
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	private static void takePhoto(Activity activity) {
		// mkdirs returns false when the folder already exists, and the result is ignored either
		// way.
		new File(photoSavePath).mkdirs();
		// A new name for each shot, so an earlier photo is not overwritten.
		photoSaveName = System.currentTimeMillis() + ".jpg";
		// 相机应用通过 file:// Uri 写入照片，需放开 7.0 起对 file Uri 外传的限制
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoSavePath, photoSaveName)));
		activity.startActivityForResult(intent, REQUEST_CAMERA);
	}

	private static void pickPhoto(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			activity.startActivityForResult(intent, REQUEST_ALBUM_KITKAT);
		} else {
			activity.startActivityForResult(intent, REQUEST_ALBUM);
		}
	}

	/** 读取本地图片，文件不存在时返回 null */
	public static Bitmap getLoacalBitmap(String url) {
		try {
			// FileNotFoundException is an IOException, so a missing file goes to the catch and
			// returns null. A file that is not an image makes decodeStream return null as well.
			FileInputStream in = new FileInputStream(url);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
