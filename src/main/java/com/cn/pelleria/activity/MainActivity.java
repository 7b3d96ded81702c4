/*
 * Hosts four tab fragments in one container and an overlay left menu. The RadioGroup drives tab
 * switching: each change repaints every tab icon and shows the matching fragment. Each fragment is
 * created on first use and is afterwards only hidden or shown, so it keeps its state.
 * mCurrentFragment is the state that showFragment compares against. The left menu is a mask view
 * laid over the content, with a panel that holds FragmentLeftMenu; onCreate builds it once, later
 * calls only toggle its visibility, and the back key closes it before leaving.
 */
package com.cn.pelleria.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cn.pelleria.R;
import com.cn.pelleria.fragment.FragmentFriend;
import com.cn.pelleria.fragment.FragmentLeftMenu;
import com.cn.pelleria.fragment.FragmentPerson;
import com.cn.pelleria.fragment.FragmentSelection;
import com.cn.pelleria.fragment.FragmentShop;

/**
 * 主界面：底部四个标签（优惠、发现、好友、我的），左侧菜单由各页标题栏左键打开。
 */
public class MainActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {

	private RadioGroup mRadioGroup;

	private FragmentSelection mSelectionFragment;
	private FragmentShop mShopFragment;
	private FragmentFriend mFriendFragment;
	private FragmentPerson mPersonFragment;
	/**
	 * This is the fragment now shown. It is null until the first tab is checked, and only
	 * showFragment changes it.
	 */
	private Fragment mCurrentFragment;

	/** 左侧菜单：半透明遮罩 + 左侧面板 */
	private FrameLayout mMenuMask;
	private FrameLayout mMenuPanel;
	private FragmentLeftMenu mLeftMenuFragment;

	/**
	 * The three arrays are parallel: index i in each belongs to the same tab, so a new tab needs
	 * an entry at the same position in all three.
	 */
	private final int[] mTabIds = { R.id.radio_selection, R.id.radio_find, R.id.radio_friend, R.id.radio_person };
	private final int[] mTabIcons = { R.drawable.tab_youmian, R.drawable.tab_found, R.drawable.tab_friend, R.drawable.tab_person };
	private final int[] mTabCheckedIcons = { R.drawable.tab_youmian_c, R.drawable.tab_found_c, R.drawable.tab_friend_c, R.drawable.tab_person_c };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 不恢复旧的 Fragment（左侧菜单的容器是代码生成的），各标签页在选中时重新创建
		super.onCreate(null);
		setContentView(R.layout.activity_main);

		mRadioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		mRadioGroup.setOnCheckedChangeListener(this);
		// The listener is already set, so this check runs onCheckedChanged at once and the first
		// tab is shown before the menu is built.
		mRadioGroup.check(R.id.radio_selection);
		// 左侧菜单随主界面建好（先隐藏）：它载入会员信息，写入余额 "money" 和 MyInformationCache，好友页要用
		OpenLeftMenu();
		// closeLeftMenu assumes mMenuMask is non-null, which the call to OpenLeftMenu just before
		// it ensures.
		closeLeftMenu();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Every tab is repainted, not only the old and new ones. The checked id gets its _c icon
		// as the top drawable and every other tab gets its plain icon.
		for (int i = 0; i < mTabIds.length; i++) {
			RadioButton tab = (RadioButton) findViewById(mTabIds[i]);
			tab.setCompoundDrawablesWithIntrinsicBounds(0, mTabIds[i] == checkedId ? mTabCheckedIcons[i] : mTabIcons[i], 0, 0);
		}
		switch (checkedId) {
		case R.id.radio_selection:
			if (mSelectionFragment == null) {
				mSelectionFragment = new FragmentSelection();
			}
			showFragment(mSelectionFragment);
			mSelectionFragment.setTitle();
			break;
		case R.id.radio_find:
			if (mShopFragment == null) {
				mShopFragment = new FragmentShop();
			}
			showFragment(mShopFragment);
			mShopFragment.setTitle();
			break;
		case R.id.radio_friend:
			if (mFriendFragment == null) {
				mFriendFragment = new FragmentFriend();
			}
			showFragment(mFriendFragment);
			mFriendFragment.setTitle();
			break;
		case R.id.radio_person:
			if (mPersonFragment == null) {
				mPersonFragment = new FragmentPerson();
			}
			showFragment(mPersonFragment);
			mPersonFragment.setTitle();
			break;
		}
	}

	/**
	 * 第一次显示时添加，之后只隐藏/显示，各页保持自己的数据
	 */
	private void showFragment(Fragment fragment) {
		// Selecting the tab that is already shown does nothing, which also keeps a fragment from
		// being added twice.
		if (fragment == mCurrentFragment) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The previous fragment is hidden and the new one is shown in the same transaction, so
		// only one tab is visible once it commits.
		if (mCurrentFragment != null) {
			ft.hide(mCurrentFragment);
		}
		// isAdded separates the first display, which adds the fragment into id_fragment_content,
		// from later ones, which only show it.
		if (fragment.isAdded()) {
			ft.show(fragment);
		} else {
			ft.add(R.id.id_fragment_content, fragment);
		}
		ft.commit();
		mCurrentFragment = fragment;
	}

	/**
	 * 打开左侧菜单：面板占屏幕宽度的八成，点击右侧遮罩或按返回键关闭
	 */
	public void OpenLeftMenu() {
		if (mMenuMask == null) {
			mMenuMask = new FrameLayout(this);
			mMenuMask.setBackgroundColor(Color.parseColor("#80000000"));
			mMenuMask.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeLeftMenu();
				}
			});
			mMenuPanel = new FrameLayout(this);
			// A fragment transaction attaches to a container by id. generateViewId gives the panel
			// an id that does not clash with the ids of the XML layouts.
			mMenuPanel.setId(View.generateViewId());
			// The panel is clickable so it consumes taps inside it; otherwise they would reach the
			// mask, whose click closes the menu.
			mMenuPanel.setClickable(true);
			// For example, a 1080-pixel-wide screen gives 1080 * 4 / 5 = 864 pixels; integer
			// division rounds down.
			int width = getResources().getDisplayMetrics().widthPixels * 4 / 5;
			mMenuMask.addView(mMenuPanel, new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
			// addContentView lays the mask over activity_main, so while visible it covers the
			// whole screen, tabs included.
			addContentView(mMenuMask, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			mLeftMenuFragment = new FragmentLeftMenu();
			getSupportFragmentManager().beginTransaction().add(mMenuPanel.getId(), mLeftMenuFragment).commit();
		}
		mMenuMask.setVisibility(View.VISIBLE);
	}

	private void closeLeftMenu() {
		mMenuMask.setVisibility(View.GONE);
	}

	@Override
	public void onBackPressed() {
		// mMenuMask is null only before OpenLeftMenu first runs. In that case, or when the mask is
		// hidden, back falls through to the default handling.
		if (mMenuMask != null && mMenuMask.getVisibility() == View.VISIBLE) {
			closeLeftMenu();
			return;
		}
		super.onBackPressed();
	}
}
