/*
 * Shows the image at the "path" extra with a centred square frame and saves that square when the
 * user confirms. onCreate decodes a downsampled bitmap and stops early if it cannot be read; the
 * inner ClipView draws it scaled to fit with the frame; saveClip crops mBitmap using the same
 * centerSquare rule, so the saved pixels match the framed area, and returns the new path.
 */
package com.cn.pelleria.view.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cn.pelleria.R;
import com.cn.pelleria.utils.BaseToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像裁剪：显示传入的图片（extra "path"）和居中的正方形裁剪框，
 * 确定后把框内的正方形图片存成新文件（扩展名不变），以 RESULT_OK 和 extra "path" 返回；取消返回 RESULT_CANCELED。
 */
public class ClipActivity extends Activity {

	/** 载入图片的最长边，头像不需要更大 */
	private static final int MAX_SIDE = 1280;

	/**
	 * Path of the source image; the crop is saved next to it.
	 */
	private String mPath;
	/**
	 * Downsampled bitmap shared by ClipView and saveClip; recycled in onDestroy.
	 */
	private Bitmap mBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clipimage);

		mPath = getIntent().getStringExtra("path");
		mBitmap = decodeBitmap(mPath);
		// Stops before any views are wired up, so ClipView never draws a null bitmap.
		if (mBitmap == null) {
			BaseToast.show(this, "图片加载失败");
			finish();
			return;
		}

		FrameLayout imageLayout = (FrameLayout) findViewById(R.id.clip_image_layout);
		imageLayout.addView(new ClipView(this), new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		findViewById(R.id.clip_sure_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveClip();
			}
		});
		// 底部栏的第一个按钮是“取消”
		((ViewGroup) findViewById(R.id.clip_bottom_layout)).getChildAt(0).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing without setResult returns RESULT_CANCELED to the caller.
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBitmap != null) {
			// Safe to reach with a null bitmap when onCreate finished early, because of the check.
			mBitmap.recycle();
		}
	}

	/** 按最长边不超过 MAX_SIDE 采样载入，读不出时返回 null */
	private static Bitmap decodeBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This first pass only fills outWidth and outHeight; no pixels are loaded.
		decodeStream(path, options);
		int sample = 1;
		// Doubles the sample until the longest side fits: a 4000x3000 image tries 1 (4000), 2
		// (2000), then 4 (1000 ≤ 1280), so it loads as about 1000x750.
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return decodeStream(path, options);
	}

	private static Bitmap decodeStream(String path, BitmapFactory.Options options) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(path);
			// A missing file throws FileNotFoundException, an IOException, so it also ends as
			// null.
			return BitmapFactory.decodeStream(fis, null, options);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 图片中居中的正方形区域 */
	private static Rect centerSquare(int width, int height) {
		// An 800x600 image gives side 600, left 100, top 0, so Rect(100, 0, 700, 600); a square
		// image gives the whole image.
		int side = Math.min(width, height);
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		return new Rect(left, top, left + side, top + side);
	}

	private void saveClip() {
		Rect square = centerSquare(mBitmap.getWidth(), mBitmap.getHeight());
		// When the square is the whole image, createBitmap can return mBitmap itself; the finally
		// block checks for that before recycling.
		Bitmap clip = Bitmap.createBitmap(mBitmap, square.left, square.top, square.width(), square.height());

		File source = new File(mPath);
		String name = source.getName();
		int dot = name.lastIndexOf('.');
		// "a.png" gives "a_clip.png" in the same folder; a name without a dot keeps the whole name
		// as base and gets "_clip.jpg".
		String ext = dot >= 0 ? name.substring(dot + 1) : "jpg";
		String base = dot >= 0 ? name.substring(0, dot) : name;
		File out = new File(source.getParentFile(), base + "_clip." + ext);
		// Only a png extension is written as PNG; every other extension is written as JPEG under
		// its original extension.
		Bitmap.CompressFormat format = "png".equalsIgnoreCase(ext) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(out);
			// PNG is lossless, so the quality value only affects JPEG output.
			clip.compress(format, 90, fos);
			fos.flush();
		} catch (IOException e) {
			e.printStackTrace();
			BaseToast.show(this, "图片保存失败");
			// The finally block below still closes the stream and recycles the crop before this
			// return takes effect; the activity stays open.
			return;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Recycling mBitmap here would break ClipView's next draw and the onDestroy recycle.
			if (clip != mBitmap) {
				clip.recycle();
			}
		}

		Intent data = new Intent();
		data.putExtra("path", out.getPath());
		setResult(RESULT_OK, data);
		finish();
	}

	/** 按比例完整显示图片，框外变暗，白框标出将要裁下的正方形 */
	private class ClipView extends View {
		private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		private final Paint mMaskPaint = new Paint();
		private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		public ClipView(Context context) {
			super(context);
			mMaskPaint.setColor(Color.parseColor("#99000000"));
			mFramePaint.setColor(Color.WHITE);
			mFramePaint.setStyle(Paint.Style.STROKE);
			// A 2dp stroke converted to pixels by the screen density.
			mFramePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int bw = mBitmap.getWidth();
			int bh = mBitmap.getHeight();
			// Fits the whole image: in a 1080x1920 view an 800x600 bitmap gets scale min(1.35,
			// 3.2) = 1.35, shows at 1080x810 and is centred with top = (1920 - 810) / 2 = 555.
			float scale = Math.min((float) getWidth() / bw, (float) getHeight() / bh);
			float left = (getWidth() - bw * scale) / 2;
			float top = (getHeight() - bh * scale) / 2;
			RectF image = new RectF(left, top, left + bw * scale, top + bh * scale);
			canvas.drawBitmap(mBitmap, null, image, mBitmapPaint);

			Rect square = centerSquare(bw, bh);
			// Maps the crop square from bitmap pixels to view coordinates with the same scale and
			// offset as the image.
			RectF frame = new RectF(left + square.left * scale, top + square.top * scale,
					left + square.right * scale, top + square.bottom * scale);
			// Four strips darken the image outside the frame: full-width above and below it, then
			// the left and right parts beside it.
			canvas.drawRect(image.left, image.top, image.right, frame.top, mMaskPaint);
			canvas.drawRect(image.left, frame.bottom, image.right, image.bottom, mMaskPaint);
			canvas.drawRect(image.left, frame.top, frame.left, frame.bottom, mMaskPaint);
			canvas.drawRect(frame.right, frame.top, image.right, frame.bottom, mMaskPaint);
			canvas.drawRect(frame, mFramePaint);
		}
	}
}
