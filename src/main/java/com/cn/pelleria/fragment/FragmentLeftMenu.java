/*
 * Builds the side drawer: a profile header with avatar and name, a list of six icon rows, and a
 * set of text shortcuts that open the same account screens. On view creation it registers a
 * receiver for unread-message and avatar-update broadcasts and requests the member's profile. A
 * successful response fills MyInformationCache, the header and the score kept for the score
 * screen, stores the balance in AppData, and schedules a check that asks the user to add a missing
 * phone number or avatar. The receiver is registered through init in onCreateView and removed in
 * onDestroyView, so the two must stay paired.
 */
package com.cn.pelleria.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.pelleria.R;
import com.cn.pelleria.activity.LoginActivity;
import com.cn.pelleria.activity.leftmenu.AccountBlanceActivity;
import com.cn.pelleria.activity.leftmenu.MenuMessagesActivity;
import com.cn.pelleria.activity.leftmenu.MenuScoreActivity;
import com.cn.pelleria.activity.leftmenu.MyConlectionsActivity;
import com.cn.pelleria.activity.leftmenu.MyInformationActivity;
import com.cn.pelleria.activity.leftmenu.MyRecordsActivity;
import com.cn.pelleria.activity.leftmenu.PerfectInformationActivity;
import com.cn.pelleria.activity.leftmenu.SettingsActivity;
import com.cn.pelleria.data.MyInformationCache;
import com.cn.pelleria.entity.MyInformationEntity;
import com.cn.pelleria.http.VmatrixHandlerLogic;
import com.cn.pelleria.http.VmxParams;
import com.cn.pelleria.utils.AlertDialogF;
import com.cn.pelleria.utils.AppData;
import com.cn.pelleria.utils.BaseToast;
import com.cn.pelleria.utils.CommonUtils;
import com.cn.pelleria.utils.GsonTools;
import com.cn.pelleria.utils.ImageUtil;

public class FragmentLeftMenu extends Fragment implements View.OnClickListener {

	private LeftMenuAdapter mMenuAdapter;
	private ListView mMenuList;
	/**
	 * Row titles from R.array.menu_left; getView pairs each title with the icon at the same index
	 * in imgs.
	 */
	private String[] menus;
	/**
	 * Points at this fragment; used as the shared click listener and to reach the host activity
	 * from inside callbacks.
	 */
	private FragmentLeftMenu mFragment;

	private ImageView mMyHead;
	private TextView mMyName;
	private LinearLayout mMyInfoView;

	private TextView mIntegralView;
	private TextView mBalanceView;
	private TextView mColeectionView;
	private TextView mRecordsView;
	private TextView mMessagesView;
	private TextView mSettingsView;
	private TextView mLogoutView;

	/**
	 * Score from the last profile response; stays empty until that response arrives and is passed
	 * as the "Score" extra to the score screen.
	 */
	private String mMyScore = "";

	/**
	 * Icons in row order; getView indexes this by position, so the string array must have no more
	 * than six entries, and positions 0 to 5 in onMenuItemClick follow the same order.
	 */
	final int[] imgs = { R.drawable.left_score, R.drawable.left_money, R.drawable.left_fav, R.drawable.left_xpense, R.drawable.left_chat, R.drawable.left_option };

	private UnreadMessageReceiver mUnreadReceiver;
	/**
	 * Broadcast actions the receiver listens for; senders must use these exact strings.
	 */
	private static final String UNREAD_MESSAGES = "unread_message";
	private static final String UPDATE_HEAD = "update_head";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Set first because initEvents registers it as the click listener for every header view.
		mFragment = FragmentLeftMenu.this;
		View root = inflater.inflate(R.layout.layout_menu, null);

		mMyHead = (ImageView) root.findViewById(R.id.my_head);
		mMyName = (TextView) root.findViewById(R.id.my_name);
		mMyInfoView = (LinearLayout) root.findViewById(R.id.my_info);

		mIntegralView = (TextView) root.findViewById(R.id.my_integral);
		mBalanceView = (TextView) root.findViewById(R.id.my_balance);
		mColeectionView = (TextView) root.findViewById(R.id.my_colection);
		mRecordsView = (TextView) root.findViewById(R.id.my_records);
		mMessagesView = (TextView) root.findViewById(R.id.my_messages);
		mSettingsView = (TextView) root.findViewById(R.id.my_settings);
		mLogoutView = (TextView) root.findViewById(R.id.logout);

		initViews(root);
		initEvents();

		// Must run after the views are found, since the profile callback writes into mMyHead and
		// mMyName.
		init();

		return root;

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void updateMenu() {
		// Only re-binds the rows; getView hides the unread marker on every row it binds.
		mMenuAdapter.notifyDataSetChanged();
	}

	/**
	 * 初始化左侧菜单
	 */
	private void initViews(View v) {
		menus = getResources().getStringArray(R.array.menu_left);
		mMenuList = (ListView) v.findViewById(R.id.left_menu_list);
		mMenuAdapter = new LeftMenuAdapter();
		mMenuList.setAdapter(mMenuAdapter);
		// 添加菜单点击事件
		mMenuList.setOnItemClickListener(onMenuItemClick);
	}

	private void initEvents() {
		/**
		 * 个人信息
		 */
		mMyInfoView.setOnClickListener(mFragment);
		/**
		 * 积分
		 */
		mIntegralView.setOnClickListener(mFragment);
		/**
		 * 账户余额
		 */
		mBalanceView.setOnClickListener(mFragment);
		/**
		 * 我的收藏
		 */
		mColeectionView.setOnClickListener(mFragment);
		/**
		 * 消费记录
		 */
		mRecordsView.setOnClickListener(mFragment);
		/**
		 * 消息中心
		 */
		mMessagesView.setOnClickListener(mFragment);
		/**
		 * 账户设置
		 */
		mSettingsView.setOnClickListener(mFragment);
		/**
		 * 退出登录
		 */
		mLogoutView.setOnClickListener(mFragment);
	}

	/**
	 * 左侧菜单点击事件
	 */
	AdapterView.OnItemClickListener onMenuItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

			// Row position picks the screen: 0 MenuScoreActivity with the stored score, 1
			// AccountBlanceActivity, 2 MyConlectionsActivity, 3 MyRecordsActivity, 4
			// MenuMessagesActivity, 5 SettingsActivity; any other position does nothing.
			switch (arg2) {

			case 0:
				Intent scoreintent = new Intent(getActivity(), MenuScoreActivity.class);
				scoreintent.putExtra("Score", mMyScore);
				startActivity(scoreintent);

				break;

			case 1:
				Intent moneyintent = new Intent(getActivity(), AccountBlanceActivity.class);
				startActivity(moneyintent);
				break;

			case 2:
				Intent fav_intent = new Intent(getActivity(), MyConlectionsActivity.class);
				startActivity(fav_intent);
				break;

			case 3:
				Intent xpense_intent = new Intent(getActivity(), MyRecordsActivity.class);
				startActivity(xpense_intent);
				break;

			case 4:
				Intent chat_intent = new Intent(getActivity(), MenuMessagesActivity.class);
				startActivity(chat_intent);
				break;

			case 5:
				Intent option_intent = new Intent(getActivity(), SettingsActivity.class);
				startActivity(option_intent);
				break;

			}
		}
	};

	@SuppressWarnings("deprecation")
	private void init() {
		// Registered on the host activity and unregistered only in onDestroyView, so each call of
		// init must be matched by one view destruction.
		mUnreadReceiver = new UnreadMessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(UNREAD_MESSAGES);
		filter.addAction(UPDATE_HEAD);
		getActivity().registerReceiver(mUnreadReceiver, filter);

		// An empty id is sent when none is stored.
		String memberID = AppData.getInstance().getString("memberid", "");

		VmxParams params = new VmxParams();
		params.put("memberId", memberID);
		VmatrixHandlerLogic.getInstance(getActivity()).post("http://203.0.113.10/vmatrix/appMember/memberInfo.do", params, new VmatrixHandlerLogic.OnOrderHandleListener() {
			@Override
			public void onSuccess(String json) {
				MyInformationEntity mData = GsonTools.getResult(json, MyInformationEntity.class);

				// Fills the shared cache first; the delayed check and the UPDATE_HEAD branch of
				// the receiver both read the profile from this cache rather than from the
				// response.
				MyInformationCache.getInstance().init(mData);

				// The avatar address is stored as the view's tag just before the load starts.
				mMyHead.setTag(mData.getImgView());

				// Falls back to the default avatar drawable; the two zeros are the size arguments
				// here, whereas the receiver passes 100 converted by px2dip.
				ImageUtil.setThumbnailView(mData.getImgView(), new ImageUtil.ImageCallback() {
					@Override
					public void loadImage(ImageView imageView, Bitmap bitmap) {
						imageView.setImageBitmap(bitmap);
					}
				}, R.drawable.deafult_avatar, mMyHead, mFragment.getActivity(), false, 0, 0);

				mMyName.setText(mData.getMemberName());

				mMyScore = mData.getMemberScore();

				// The balance is stored under "money" in AppData.
				AppData.getInstance().setString("money", mData.getBalance());

				// Scheduled only after a successful load, so the check sees the freshly cached
				// profile.
				vertifyInfo();
			}

			@Override
			public void onFailure(String errorNo, String msg) {
				// On failure only a toast is shown; the header keeps its layout defaults and
				// mMyScore stays empty.
				BaseToast.show(mFragment.getActivity(), msg);
			}
		});
	}

	@Override
	public void onDestroyView() {
		// Matches the registration in init; without it the receiver would stay registered on the
		// host activity after the view is gone.
		getActivity().unregisterReceiver(mUnreadReceiver);
		super.onDestroyView();
	}

	/**
	 * 菜单项适配器
	 */
	public class LeftMenuAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Null-safe count: zero rows until initViews has loaded menus.
			return menus == null ? 0 : menus.length;
		}

		@Override
		public Object getItem(int arg0) {
			return menus[arg0];
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder = null;
			// Inflates and looks up child views only for new rows; recycled rows reuse the holder
			// stored in their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_menu_item, null);
				holder = new ViewHolder();
				holder.mMenuIcon = (ImageView) convertView.findViewById(R.id.left_menu_item_icon);
				holder.mMenuView = (TextView) convertView.findViewById(R.id.left_menu_item_title);
				holder.mUnreadView = (ImageView) convertView.findViewById(R.id.left_menu_item_unread);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.mMenuIcon.setImageResource(imgs[position]);
			holder.mMenuView.setText(menus[position]);
			holder.mUnreadView.setVisibility(View.GONE);
			return convertView;
		}

		class ViewHolder {
			ImageView mMenuIcon;
			TextView mMenuView;
			ImageView mUnreadView;
		}
	}

	/**
	 * 接收未读消息 & 头像更新
	 */
	private class UnreadMessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// UNREAD_MESSAGES just redraws the rows; UPDATE_HEAD reloads the avatar from
			// MyInformationCache, which relies on a successful profile load having filled the
			// cache.
			String action = intent.getAction();
			if (action.equals(UNREAD_MESSAGES)) {
				updateMenu();
			} else if (action.equals(UPDATE_HEAD)) {
				mMyHead.setTag(MyInformationCache.getInstance().getMyInfomation().getImgView());

				ImageUtil.setThumbnailView(MyInformationCache.getInstance().getMyInfomation().getImgView(), new ImageUtil.ImageCallback() {
					@Override
					public void loadImage(ImageView imageView, Bitmap bitmap) {
						imageView.setImageBitmap(bitmap);
					}
				}, R.drawable.deafult_avatar, mMyHead, mFragment.getActivity(), false, CommonUtils.px2dip(getActivity(), 100), CommonUtils.px2dip(getActivity(), 100));
			}
		}
	}

	private void vertifyInfo() {
		// The Handler binds to the calling thread's looper, and the check runs 1500 ms later on
		// it.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Skips the prompt if the fragment was detached during the delay, since getString
				// and getActivity need an attached fragment.
				if (!isAdded()) {
					return;
				}
				MyInformationEntity mCheckInfo = MyInformationCache.getInstance().getMyInfomation();
				String msessage = "";
				// Prompts only when the phone number or avatar is empty; both empty picks the
				// combined message, otherwise the message names the single missing item. Example:
				// phone set and avatar empty gives message_perfect_information_nohead.
				if (TextUtils.isEmpty(mCheckInfo.getTelephone()) || TextUtils.isEmpty(mCheckInfo.getImgView())) {
					if (TextUtils.isEmpty(mCheckInfo.getTelephone()) && TextUtils.isEmpty(mCheckInfo.getImgView())) {
						msessage = getString(R.string.message_perfect_information_nohead_nophone);
					} else {
						if (TextUtils.isEmpty(mCheckInfo.getImgView())) {
							msessage = getString(R.string.message_perfect_information_nohead);
						} else if (TextUtils.isEmpty(mCheckInfo.getTelephone())) {
							msessage = getString(R.string.message_perfect_information_nophone);
						}
					}

					Dialog mAlertDialog = new AlertDialogF.Builder(getActivity()).setTitle(getString(R.string.app_tip)).setMessage(msessage).setNegativeButton(R.string.common_no, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(R.string.title_perfect_infomatino, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(getActivity(), PerfectInformationActivity.class);
							startActivity(intent);
						}
					}).create();

					// Touches outside the dialog are ignored, so the user must pick one of the two
					// buttons.
					mAlertDialog.setCanceledOnTouchOutside(false);
					mAlertDialog.show();
				}
			}
		}, 1500);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/**
		 * 用户信息
		 */
		case R.id.my_info:
			Intent infoIntent = new Intent(getActivity(), MyInformationActivity.class);
			startActivity(infoIntent);
			break;
		/**
		 * 退出登录
		 */
		case R.id.logout:
			Intent intent = new Intent();
			intent.setClass(getActivity(), LoginActivity.class);
			// Clears the whole existing task so Back cannot return to the signed-in screens; the
			// login flag in AppData is then set to false.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);

			AppData.getInstance().setBoolean("LoginStatus", false);

			break;

		/**
		 * 积分
		 */
		case R.id.my_integral:
			// Opens the same score screen as menu row 0, also passing the stored score.
			Intent scoreintent = new Intent(getActivity(), MenuScoreActivity.class);
			scoreintent.putExtra("Score", mMyScore);
			startActivity(scoreintent);
			break;

		/**
		 * 账户余额
		 */
		case R.id.my_balance:
			Intent moneyintent = new Intent(getActivity(), AccountBlanceActivity.class);
			startActivity(moneyintent);
			break;

		/**
		 * 收藏
		 */
		case R.id.my_colection:
			Intent colectionIntent = new Intent(getActivity(), MyConlectionsActivity.class);
			startActivity(colectionIntent);
			break;

		/**
		 * 消费记录
		 */
		case R.id.my_records:
			Intent recordIntent = new Intent(getActivity(), MyRecordsActivity.class);
			startActivity(recordIntent);
			break;

		/**
		 * 消息中心
		 */
		case R.id.my_messages:
			Intent messagesIntent = new Intent(getActivity(), MenuMessagesActivity.class);
			startActivity(messagesIntent);
			break;

		/**
		 * 账户设置
		 */
		case R.id.my_settings:
			Intent settingIntent = new Intent(getActivity(), SettingsActivity.class);
			startActivity(settingIntent);
			break;

		default:
			break;
		}

	}
}
