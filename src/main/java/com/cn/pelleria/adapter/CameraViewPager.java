/*
 * Adds a position-to-page map to ViewPager so a caller can get back the View now shown for a
 * position. The adapter records each object it creates, and a lookup then asks the adapter which
 * attached child belongs to that object.
 */
package com.cn.pelleria.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * 摄像头画面的 ViewPager：记录每个位置对应的页面，便于按位置取回正在显示的播放页面
 */
public class CameraViewPager extends ViewPager {

	/**
	 * Entries are overwritten per position and never removed here. After a page is destroyed its
	 * object may remain, and the lookup then returns null because no child matches it.
	 */
	private Map<Integer, Object> mObjects = new HashMap<Integer, Object>();

	public CameraViewPager(Context context) {
		super(context);
	}

	/** 适配器创建页面后调用 */
	public void setObjectForPosition(Object view, int position) {
		mObjects.put(position, view);
	}

	/** 返回该位置当前挂在 ViewPager 上的页面，已销毁或未创建时返回 null */
	public View findViewFromObject(int position) {
		Object object = mObjects.get(position);
		if (object == null) {
			return null;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// An adapter must already be set, because getAdapter() is called for every child.
			if (getAdapter().isViewFromObject(child, object)) {
				return child;
			}
		}
		return null;
	}
}
