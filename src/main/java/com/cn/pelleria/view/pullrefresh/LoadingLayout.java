/*
 * A header or footer for pull-to-refresh whose own height is set by its owner rather than by its
 * content. setPullHeight, setRefreshing and reset change mPullHeight together with the arrow,
 * progress and text, then request a new layout; onMeasure uses mPullHeight as the height, so only
 * part of the content shows while dragging.
 */
package com.cn.pelleria.view.pullrefresh;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cn.pelleria.R;

/**
 * 下拉刷新的头部（或上拉加载的底部）：箭头、进度、提示文字和上次更新时间。
 * 高度随手指拖动变化，收起时高度为 0。
 */
public class LoadingLayout extends FrameLayout {

	/**
	 * Chooses header or footer texts, arrow direction and which edge the content sticks to.
	 */
	private final boolean mIsHeader;
	private final View mContent;
	private final ImageView mArrowView;
	private final ProgressBar mProgressView;
	private final TextView mTextView;
	private final TextView mSubTextView;

	/**
	 * The height this layout reports in onMeasure; 0 means collapsed.
	 */
	private int mPullHeight = 0;

	public LoadingLayout(Context context, boolean isHeader) {
		super(context);
		mIsHeader = isHeader;
		mContent = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, this, false);
		// 头部内容贴底显示，底部内容贴顶显示，拖出多少露出多少
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				isHeader ? Gravity.BOTTOM : Gravity.TOP));
		mArrowView = (ImageView) mContent.findViewById(R.id.pull_to_refresh_image);
		mProgressView = (ProgressBar) mContent.findViewById(R.id.pull_to_refresh_progress);
		mTextView = (TextView) mContent.findViewById(R.id.pull_to_refresh_text);
		mSubTextView = (TextView) mContent.findViewById(R.id.pull_to_refresh_sub_text);
		reset();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The content is measured with no height limit, so it always keeps its full natural height
		// whatever is currently exposed.
		measureChild(mContent, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// The reported height is mPullHeight, so the FrameLayout shows only that many pixels of
		// the content.
		setMeasuredDimension(resolveSize(mContent.getMeasuredWidth(), widthMeasureSpec), mPullHeight);
	}

	/** 松手即可刷新所需的高度：内容的完整高度 */
	int getRefreshHeight() {
		// Before the first layout the content has no measured height, so it is measured here on
		// demand to give a usable threshold.
		if (mContent.getMeasuredHeight() == 0) {
			mContent.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		}
		return mContent.getMeasuredHeight();
	}

	int getPullHeight() {
		return mPullHeight;
	}

	/** 拖动中：设置露出的高度并切换“下拉/松开”提示 */
	void setPullHeight(int height) {
		mPullHeight = height;
		// The threshold is the full content height: with content 120px high, 119 still reads
		// "pull" and 120 reads "release".
		boolean release = height >= getRefreshHeight();
		if (mIsHeader) {
			mTextView.setText(release ? "松开立即刷新" : "下拉刷新");
		} else {
			mTextView.setText(release ? "松开加载更多" : "上拉加载更多");
		}
		// 头部箭头朝下，可松手时翻转；底部相反
		mArrowView.setRotation(release == mIsHeader ? 180 : 0);
		// The new height only takes effect after the next measure pass.
		requestLayout();
	}

	/** 正在刷新：完整显示，转圈代替箭头 */
	void setRefreshing() {
		// Shows the content at its full height while the refresh runs.
		mPullHeight = getRefreshHeight();
		mArrowView.setVisibility(View.GONE);
		mProgressView.setVisibility(View.VISIBLE);
		mTextView.setText(mIsHeader ? "正在刷新..." : "正在加载...");
		requestLayout();
	}

	/** 收起 */
	void reset() {
		mPullHeight = 0;
		mArrowView.setVisibility(View.VISIBLE);
		mArrowView.setRotation(mIsHeader ? 0 : 180);
		mProgressView.setVisibility(View.GONE);
		mTextView.setText(mIsHeader ? "下拉刷新" : "上拉加载更多");
		requestLayout();
	}

	public void setLastUpdatedLabel(CharSequence label) {
		mSubTextView.setText(label);
		mSubTextView.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
	}
}
