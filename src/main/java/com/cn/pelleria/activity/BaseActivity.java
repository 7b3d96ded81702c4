/*
 * Gives title-bar screens one shared start-up sequence. onCreate looks up the title views, which
 * the subclass's layout must already contain, and routes the bar's close button to onBackPressed.
 * It then calls the three hooks in a fixed order, so views exist before listeners are set and
 * listeners exist before data loads. setTitle writes into the title view that onCreate looked up.
 */
package com.cn.pelleria.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cn.pelleria.R;

/**
 * 带标题栏(title_other_layout)的界面基类。
 * 子类先 setContentView 再调用 super.onCreate，之后依次执行 initView、initEvents、init。
 */
public class BaseActivity extends Activity {
	/** 标题栏根布局 */
	protected View mTitleView;
	/** 标题文字 */
	protected TextView mTitleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTitleView = findViewById(R.id.title_layout);
		mTitleText = (TextView) findViewById(R.id.other_title);
		// 标题栏左侧返回键，与系统返回键相同（子类可在 onBackPressed 中处理分步返回）
		View close = findViewById(R.id.other_title_close);
		// The close button is optional, so a layout without other_title_close still works.
		if (close != null) {
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
		initView();
		initEvents();
		init();
	}

	/** 初始化控件，子类重写 */
	protected void initView() {
	}

	/** 设置监听事件，子类重写 */
	protected void initEvents() {
	}

	/** 加载数据，子类重写 */
	protected void init() {
	}

	/**
	 * mTitleText is only assigned in onCreate, so calling this before super.onCreate, or with a
	 * layout that has no other_title, hits a null view.
	 */
	public void setTitle(String title) {
		mTitleText.setText(title);
	}
}
