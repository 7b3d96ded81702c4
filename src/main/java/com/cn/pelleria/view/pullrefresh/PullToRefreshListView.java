/*
 * Puts a ListView inside the pull-to-refresh base and feeds every touch on the list to the base's
 * pull logic before the list handles it. The constructor adds the base's header and footer layouts
 * to the list as unselectable items. The header therefore takes list position 0, and every adapter
 * item moves down by one position. The two readiness checks tell the base when the list is at its
 * top or bottom edge. The base uses them to decide whether a drag becomes a pull or stays a normal
 * scroll.
 */
package com.cn.pelleria.view.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载的 ListView。
 * 下拉头部是列表的第 0 项（不可点击），所以点击回调里的 position 要减 1。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The null data object and false isSelectable keep the header out of selection and item
		// clicks, but it still takes list position 0.
		mRefreshableView.addHeaderView(getHeaderLayout(), null, false);
		mRefreshableView.addFooterView(getFooterLayout(), null, false);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new InternalListView(context, attrs);
		// 外层已有 id，列表本身不再使用布局里的 id
		listView.setId(View.NO_ID);
		return listView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView list = mRefreshableView;
		// True when the list has no children, or when item 0 is visible with its top not above the
		// top padding. For example, with paddingTop 0 a child top of -3 means the list can still
		// scroll up, so no pull starts.
		return list.getChildCount() == 0
				|| (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView list = mRefreshableView;
		int count = list.getChildCount();
		// Mirror of the start check. The last position, which counts the footer view, must be
		// visible, and its bottom must sit inside the bottom padding.
		return count == 0 || (list.getLastVisiblePosition() >= list.getCount() - 1
				&& list.getChildAt(count - 1).getBottom() <= list.getHeight() - list.getPaddingBottom());
	}

	@Override
	protected void onFooterPulled() {
		// getCount includes the footer, so count - 1 scrolls the footer being pulled into view.
		mRefreshableView.setSelection(mRefreshableView.getCount() - 1);
	}

	public void setAdapter(ListAdapter adapter) {
		mRefreshableView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mRefreshableView.setOnItemClickListener(listener);
	}

	public void setEmptyView(View emptyView) {
		mRefreshableView.setEmptyView(emptyView);
	}

	/** 先把触摸事件交给下拉逻辑，拖动开始时取消列表自身的滚动和按下状态 */
	private class InternalListView extends ListView {

		public InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			// The state is read before the base sees the event, so that the switch into pulling
			// can be detected afterwards.
			boolean wasPulling = isPulling();
			if (onPullTouchEvent(ev)) {
				// Only on the event that starts a pull, the list gets a copy of it turned into
				// ACTION_CANCEL. This drops its pressed item and its own scroll, and the obtained
				// copy is recycled afterwards.
				if (!wasPulling && isPulling()) {
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
				}
				// Events the pull logic consumes never reach ListView's own handling.
				return true;
			}
			return super.dispatchTouchEvent(ev);
		}
	}
}
