/*
 * Loads remote images into ImageViews through shared static state: an LruCache keyed by url plus
 * target size, a three-thread pool that downloads or reads the disk copy and scales it, and a
 * main-thread Handler that delivers the result. setThumbnailView is the entry point; loadBitmap,
 * readAll, saveFile and scale run on a pool thread, and clear wipes both cache levels.
 */
package com.cn.pelleria.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.cn.pelleria.common.VMX;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片加载：先显示默认图，后台下载（原图存到 VMX.LOCAL_PATH 下的磁盘缓存），
 * 按要求的宽高缩放并放入内存缓存，然后在主线程回调 ImageCallback。
 * 调用方先把 url 设为 ImageView 的 tag，回调时 tag 已换成别的 url 的（列表复用）就不再回调。
 */
public class ImageUtil {

	public interface ImageCallback {
		void loadImage(ImageView imgView, Bitmap bitmap);
	}

	/**
	 * The cache budget is one eighth of the maximum heap, counted in KB; sizeOf uses the same
	 * unit, so entries are weighed by their pixel memory.
	 */
	private static final LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount() / 1024;
		}
	};
	private static final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
	/**
	 * Bound to the main looper so callbacks run where views may be touched.
	 */
	private static final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * @param refresh true 时不用缓存，重新下载
	 * @param width   目标宽，0 表示按高等比缩放（都为 0 则保持原图大小）
	 * @param height  目标高，0 表示按宽等比缩放
	 */
	public static void setThumbnailView(final String url, final ImageCallback callback, int defRes,
			final ImageView imageView, Context context, final boolean refresh, final int width, final int height) {
		// The default image goes in first, so a reused view never keeps showing an earlier row's
		// picture while this one loads.
		imageView.setImageResource(defRes);
		if (TextUtils.isEmpty(url)) {
			return;
		}
		// The size is part of the key, so one url requested at 100x0 and at 200x200 gives two
		// separate entries, e.g. "u#100x0" and "u#200x200".
		final String key = url + "#" + width + "x" + height;
		// With refresh the memory lookup is skipped, yet the new bitmap still replaces the entry
		// under the same key below.
		Bitmap cached = refresh ? null : mMemoryCache.get(key);
		if (cached != null) {
			// A memory hit calls back at once on the caller's thread, with no tag check.
			callback.loadImage(imageView, cached);
			return;
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = loadBitmap(url, refresh, width, height);
				// A failed load or decode leaves the default image and never calls back.
				if (bitmap == null) {
					return;
				}
				// Cached even if the view has since moved on, so the next request for this url and
				// size is a hit.
				mMemoryCache.put(key, bitmap);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Object tag = imageView.getTag();
						// A null tag always gets the result; otherwise the bitmap is delivered
						// only if the view's tag still equals this url.
						if (tag == null || url.equals(tag)) {
							callback.loadImage(imageView, bitmap);
						}
					}
				});
			}
		});
	}

	/** 删除缓存目录（含其中文件），并清空内存缓存 */
	public static void clear(File dir) {
		mMemoryCache.evictAll();
		delete(dir);
	}

	/**
	 * Deletes children first, since File.delete only removes an empty directory; a plain file has
	 * null listFiles and is deleted directly.
	 */
	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	private static Bitmap loadBitmap(String url, boolean refresh, int width, int height) {
		try {
			// The disk file name depends only on the url, so every size shares one copy of the
			// original bytes and scaling is redone per request.
			File cacheFile = new File(VMX.LOCAL_PATH, MD5Util.md5To16(url));
			byte[] data;
			// With refresh the disk copy is ignored and overwritten by the new download.
			if (!refresh && cacheFile.exists()) {
				data = readAll(new FileInputStream(cacheFile));
			} else {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(30000);
				try {
					data = readAll(conn.getInputStream());
				} finally {
					conn.disconnect();
				}
				// A write failure is swallowed in saveFile, so the downloaded image is still
				// shown, just not saved.
				saveFile(cacheFile, data);
			}
			// Bytes that are not an image decode to null; a bad download stays on disk and is read
			// back on later calls until refresh or clear.
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (bitmap == null) {
				return null;
			}
			return scale(bitmap, width, height);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static Bitmap scale(Bitmap bitmap, int width, int height) {
		if (width <= 0 && height <= 0) {
			return bitmap;
		}
		if (height <= 0) {
			// Only a width was given: a 400x300 bitmap scaled to width 200 gets height 300*200/400
			// = 150; Math.max keeps a tiny result at least 1px.
			height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
		} else if (width <= 0) {
			// Only a height was given: a 400x300 bitmap at height 150 gets width 400*150/300 =
			// 200.
			width = Math.max(1, bitmap.getWidth() * height / bitmap.getHeight());
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/** 写磁盘缓存；目录不可写时只是不缓存 */
	private static void saveFile(File file, byte[] data) {
		try {
			// The cache directory is created on first write; if that fails, the stream below
			// throws and is caught.
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Reads in 8 KB chunks until end of stream; the finally closes the input even when a
			// read throws.
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
