/*
 * Wraps a refreshable child view in a vertical LinearLayout and turns vertical drags at its edges
 * into pull gestures. The child feeds each touch event to onPullTouchEvent, which moves a small
 * state machine from reset to pulling to refreshing and resizes the header or footer
 * LoadingLayout. A refresh holds until the caller calls onRefreshComplete; subclasses say when the
 * child is at its top or bottom and keep a pulled footer in view.
 */
package com.cn.pelleria.view.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 下拉刷新 / 上拉加载的外层控件，包含一个可刷新的控件 T。
 * 列表在顶部时向下拖动超过头部高度后松手，回调 onPullDownToRefresh；
 * Mode.BOTH 时在底部向上拖动同样回调 onPullUpToRefresh。完成后调用 onRefreshComplete 收起。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public static enum Mode {
		/** 只能下拉刷新 */
		PULL_DOWN_TO_REFRESH,
		/** 下拉刷新、上拉加载都可以 */
		BOTH
	}

	public static interface OnRefreshListener2<V extends View> {
		public void onPullDownToRefresh(final PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(final PullToRefreshBase<V> refreshView);
	}

	/** 手指移动距离与拖出高度之比 */
	private static final float FRICTION = 2.0f;

	/**
	 * While refreshing, every touch is passed to the child; the pull states decide which layout a
	 * move resizes.
	 */
	private static final int STATE_RESET = 0;
	private static final int STATE_PULL_FROM_START = 1;
	private static final int STATE_PULL_FROM_END = 2;
	private static final int STATE_REFRESHING = 3;

	/**
	 * Left package-visible so the child view can reach this wrapper.
	 */
	T mRefreshableView;
	private final LoadingLayout mHeaderLayout;
	private final LoadingLayout mFooterLayout;

	private Mode mMode = Mode.PULL_DOWN_TO_REFRESH;
	private OnRefreshListener2<T> mOnRefreshListener;

	private int mState = STATE_RESET;
	private final int mTouchSlop;
	private float mLastY;
	private float mStartY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Both layouts are built here, but only the refreshable view is added; the layouts are
		// handed out through getHeaderLayout and getFooterLayout.
		mHeaderLayout = new LoadingLayout(context, true);
		mFooterLayout = new LoadingLayout(context, false);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** 创建可刷新的控件 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 已到顶部，可以下拉 */
	protected abstract boolean isReadyForPullStart();

	/** 已到底部，可以上拉 */
	protected abstract boolean isReadyForPullEnd();

	/** 底部拖出时让底部保持在可见位置 */
	protected abstract void onFooterPulled();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener = listener;
	}

	/**
	 * Always the header, so labels set through it, such as the last-updated label, appear only on
	 * the header.
	 */
	public final LoadingLayout getLoadingLayoutProxy() {
		return mHeaderLayout;
	}

	protected final LoadingLayout getHeaderLayout() {
		return mHeaderLayout;
	}

	protected final LoadingLayout getFooterLayout() {
		return mFooterLayout;
	}

	/** 刷新结束，收起头部和底部 */
	public final void onRefreshComplete() {
		// Resets the state first, so touches are handled again even if the layouts are still
		// collapsing.
		mState = STATE_RESET;
		mHeaderLayout.reset();
		mFooterLayout.reset();
	}

	final boolean isPulling() {
		return mState == STATE_PULL_FROM_START || mState == STATE_PULL_FROM_END;
	}

	/**
	 * 由可刷新控件的 dispatchTouchEvent 调用，返回 true 表示该事件用于拖动头部/底部
	 */
	final boolean onPullTouchEvent(MotionEvent event) {
		// No new pull can start until onRefreshComplete runs.
		if (mState == STATE_REFRESHING) {
			return false;
		}
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = y;
			// Returns false so the child still gets the down event and can scroll or take clicks.
			return false;

		case MotionEvent.ACTION_MOVE:
			if (mState == STATE_RESET) {
				boolean readyStart = isReadyForPullStart();
				// Pulling at the bottom is only considered in Mode.BOTH.
				boolean readyEnd = mMode == Mode.BOTH && isReadyForPullEnd();
				float dy = y - mLastY;
				// The move must pass the touch slop: with a slop of 8px, a 10px downward move at
				// the top starts a header pull.
				if (readyStart && dy > mTouchSlop) {
					mState = STATE_PULL_FROM_START;
				} else if (readyEnd && -dy > mTouchSlop) {
					mState = STATE_PULL_FROM_END;
				} else {
					// Away from both edges the baseline follows the finger, so a drag that reaches
					// the top counts only the distance moved after that.
					if (!readyStart && !readyEnd) {
						mLastY = y;
					}
					return false;
				}
				// The pull measures from here, so the slop distance isn't included and the header
				// starts at 0.
				mStartY = y;
			}
			if (mState == STATE_PULL_FROM_START) {
				// Math.max keeps a drag back past the start from giving a negative height; the
				// header simply closes to 0.
				mHeaderLayout.setPullHeight((int) (Math.max(0, y - mStartY) / FRICTION));
			} else {
				mFooterLayout.setPullHeight((int) (Math.max(0, mStartY - y) / FRICTION));
				// Called after each footer resize so the subclass can keep the growing footer
				// visible.
				onFooterPulled();
			}
			// Returning true tells the child the move went to the pull rather than its own scroll.
			return true;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!isPulling()) {
				return false;
			}
			boolean fromStart = mState == STATE_PULL_FROM_START;
			LoadingLayout layout = fromStart ? mHeaderLayout : mFooterLayout;
			// Refreshes only when pulled at least to full height and a listener is set; otherwise
			// both layouts collapse.
			if (layout.getPullHeight() >= layout.getRefreshHeight() && mOnRefreshListener != null) {
				mState = STATE_REFRESHING;
				// The layout is set to refreshing before the listener is called, so it can call
				// onRefreshComplete at once without the layout being reopened.
				layout.setRefreshing();
				if (fromStart) {
					mOnRefreshListener.onPullDownToRefresh(this);
				} else {
					mOnRefreshListener.onPullUpToRefresh(this);
				}
			} else {
				onRefreshComplete();
			}
			return true;
		}
		// Other actions, such as extra pointers, are left to the child.
		return false;
	}
}
