/*
 * Builds the personal-centre screen: a header with avatar, name and shortcut rows, plus a list of
 * menu rows, where every tap opens another activity. On view creation it registers a broadcast
 * receiver for two actions and posts the stored member id to load the profile. The profile
 * response fills the header, is stored in MyInformationCache and saves the balance in AppData.
 * That cache is the shared state: a non-cancelled return from the info screen, or an UPDATE_HEAD
 * broadcast, redraws the header from it without a new request. The receiver registered in init is
 * unregistered in onDestroyView.
 */
package com.cn.pelleria.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.cn.pelleria.activity.leftmenu.SettingsActivity;
import com.cn.pelleria.data.MyInformationCache;
import com.cn.pelleria.entity.MyInformationEntity;
import com.cn.pelleria.http.VmatrixHandlerLogic;
import com.cn.pelleria.http.VmxParams;
import com.cn.pelleria.utils.AppData;
import com.cn.pelleria.utils.BaseToast;
import com.cn.pelleria.utils.CommonUtils;
import com.cn.pelleria.utils.GsonTools;
import com.cn.pelleria.utils.ImageUtil;

/*
 * 个人中心
 */

public class FragmentPerson extends Fragment implements View.OnClickListener {

	private TextView mTitleView;

	/**
	 * Request code used when opening the info screen; onActivityResult matches it to redraw the
	 * header.
	 */
	public static final int RESULT_INFO_CHANGED = 4001;

	private TextView mMyName;
	private ImageView mMyHead;
	private LinearLayout mMyInfoView;
	private TextView mIntegralView;
	private TextView mBalanceView;
	private TextView mColeectionView;
	private TextView mRecordsView;
	private TextView mMessagesView;
	private TextView mSettingsView;
	private TextView mLogoutView;
	/**
	 * Reference to this fragment so the anonymous callbacks can reach the activity, and so
	 * initEvents can pass it as the click listener.
	 */
	private FragmentPerson mFragment;
	private ImageView mSettingView;
	
	/**
	 * Score text from the last profile response; until that response arrives, a tap on either
	 * score entry passes "" as the "Score" extra.
	 */
	private String mMyScore = "";
	/**
	 * Broadcast actions accepted by the receiver; a sender must use exactly these strings.
	 */
	private static final String UNREAD_MESSAGES = "unread_message";
	private static final String UPDATE_HEAD = "update_head";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Must be set before initEvents runs, or every setOnClickListener call would receive null
		// and the rows would do nothing on tap.
		mFragment = this;
		View v = inflater.inflate(R.layout.fragment_person, null);

		mTitleView = (TextView) v.findViewById(R.id.home_title_tv);
		mMyHead = (ImageView)v.findViewById(R.id.my_head);
		mMyName = (TextView) v.findViewById(R.id.my_name);
		mMyInfoView = (LinearLayout) v.findViewById(R.id.my_info);
		mIntegralView = (TextView) v.findViewById(R.id.my_integral);
		mBalanceView = (TextView) v.findViewById(R.id.my_balance);
		mColeectionView = (TextView) v.findViewById(R.id.my_colection);
		mRecordsView = (TextView) v.findViewById(R.id.my_records);
		mMessagesView = (TextView) v.findViewById(R.id.my_messages);
		mSettingsView = (TextView) v.findViewById(R.id.my_settings);
		mLogoutView = (TextView) v.findViewById(R.id.logout);
		// Order matters: initViews finds mSettingView, which initEvents then wires; init runs last
		// because its network callback writes into these views.
		initViews(v);
		initEvents();
		init();
		return v;
	}
	
	@Override
	public void onResume() {

		super.onResume();
	}
	
	/**
	 * Makes the list rebind its rows; getView always hides the unread badge, so this only redraws
	 * the same titles and icons.
	 */
	public void updateMenu() {
		mMenuAdapter.notifyDataSetChanged();
	}
	
	private void initViews(View v) {
		mSettingView = (ImageView)v.findViewById(R.id.home_right_iv_settings);
		mSettingView.setVisibility(View.VISIBLE);
		
		// Must be loaded before the adapter is attached, since getCount reports 0 while menus is
		// null; each position indexes both this array and imgs.
		menus = getResources().getStringArray(R.array.menu_left);
		
		mMenuList = (ListView) v.findViewById(R.id.left_menu_list);
		mMenuAdapter = new LeftMenuAdapter();
		mMenuList.setAdapter(mMenuAdapter);
		mMenuList.setOnItemClickListener(onMenuItemClick);
	}
	
	private void initEvents() {
		mMyInfoView.setOnClickListener(mFragment);
		mIntegralView.setOnClickListener(mFragment);
		mBalanceView.setOnClickListener(mFragment);
		mColeectionView.setOnClickListener(mFragment);
		mRecordsView.setOnClickListener(mFragment);
		mMessagesView.setOnClickListener(mFragment);
		mSettingsView.setOnClickListener(mFragment);
		mLogoutView.setOnClickListener(mFragment);
		mSettingView.setOnClickListener(mFragment);
	}

	public void setTitle() {
		if (mTitleView != null) {
			mTitleView.setText(R.string.main_person);
		}
	}

	private void init() {

		setTitle();
		
		mUnreadReceiver = new UnreadMessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(UNREAD_MESSAGES);
		filter.addAction(UPDATE_HEAD);
		// Registered on the hosting activity each time the view is created, and paired with the
		// unregister in onDestroyView so only one receiver is live per view.
		getActivity().registerReceiver(mUnreadReceiver, filter);
		
		// 得到用户的信息
		String memberID = AppData.getInstance().getString("memberid", "");
		
		// The member id comes from AppData under "memberid", defaulting to an empty string, and is
		// sent as-is.
		VmxParams params = new VmxParams();
		params.put("memberId", memberID);
		VmatrixHandlerLogic.getInstance(getActivity()).post(
				"http://203.0.113.10/vmatrix/appMember/memberInfo.do", params,
				new VmatrixHandlerLogic.OnOrderHandleListener() {

					@Override
					public void onSuccess(String json) {

						MyInformationEntity entity = GsonTools.getResult(json, MyInformationEntity.class);
						// Cached so onActivityResult and the UPDATE_HEAD receiver can redraw the
						// header later without repeating this request.
						MyInformationCache.getInstance().init(entity);
						// The same tag-then-load sequence appears in three places; this call and
						// the one in onActivityResult pass 0,0 as the last two arguments, while
						// the receiver passes px2dip of 100 for both.
						mMyHead.setTag(entity.getImgView());
						ImageUtil.setThumbnailView(entity.getImgView(),new ImageUtil.ImageCallback() {
							
							@Override
							public void loadImage(ImageView imageView, Bitmap bitmap) {
								imageView.setImageBitmap(bitmap);
							}
						},R.drawable.deafult_avatar, 
									mMyHead, mFragment.getActivity(), false, 0,0);
						mMyName.setText(entity.getMemberName());
						mMyScore = entity.getMemberScore();
						// Balance is stored in AppData under "money"; this screen does not display
						// it.
						AppData.getInstance().setString("money",entity.getBalance());
					}

					@Override
					public void onFailure(String HttpResultCode,
							String HttpErrorMessage) {

						// On failure only a toast is shown; the header keeps its layout defaults
						// and mMyScore keeps its previous value.
						BaseToast.show(mFragment.getActivity(), HttpErrorMessage);
					}
				});
	}

	@Override
	public void onDestroyView() {
		// Unregisters from the same activity that init registered on, before the view is torn
		// down.
		getActivity().unregisterReceiver(mUnreadReceiver);
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		Intent intent;

		// Dispatches by view id for the header rows and the top-right icon; the menu list has its
		// own listener below.
		switch (v.getId()) {
		case R.id.my_info:
			intent = new Intent(getActivity(), MyInformationActivity.class);
			startActivityForResult(intent, RESULT_INFO_CHANGED);
			break;
		// Starts login with flags that clear the task, so Back cannot return here, then clears
		// LoginStatus and the stored password; memberid and money are left in AppData.
		case R.id.logout:
			intent = new Intent();
			intent.setClass(getActivity(), LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			AppData.getInstance().setBoolean("LoginStatus", false);
			AppData.getInstance().setString("password", "");
			break;
		case R.id.my_integral:
			intent = new Intent(getActivity(),MenuScoreActivity.class);
			// Passes the cached score string from the profile response.
			intent.putExtra("Score", mMyScore);
			startActivity(intent);
			break;
		case R.id.my_balance:
			intent = new Intent(getActivity(),AccountBlanceActivity.class);
			startActivity(intent);
			break;
		case R.id.my_colection:
			intent = new Intent(getActivity(), MyConlectionsActivity.class);
			startActivity(intent);
			break;
		case R.id.my_records:
			intent = new Intent(getActivity(),MyRecordsActivity.class);
			startActivity(intent);
			break;
		case R.id.my_messages:
			intent = new Intent(getActivity(), MenuMessagesActivity.class);
			startActivity(intent);
			break;
		case R.id.my_settings:
			intent = new Intent(getActivity(), SettingsActivity.class);
			startActivity(intent);
			break;
		// The top-right icon opens the same settings screen as the settings row.
		case R.id.home_right_iv_settings:
			intent = new Intent(getActivity(), SettingsActivity.class);
			startActivity(intent);
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		Context context = getActivity();

		// Cancelled results are ignored, so backing out of the info screen never redraws the
		// header, and super is not called in that case.
		if (resultCode == Activity.RESULT_CANCELED)
			return;

		switch (requestCode) {
		case RESULT_INFO_CHANGED:
			// Reads the cache rather than the returned Intent, so the header only shows changes
			// that were written to MyInformationCache.
			MyInformationEntity entity = MyInformationCache.getInstance().getMyInfomation();
			mMyHead.setTag(entity.getImgView());
			ImageUtil.setThumbnailView(entity.getImgView(),new ImageUtil.ImageCallback() {
				
				@Override
				public void loadImage(ImageView imageView, Bitmap bitmap) {
					imageView.setImageBitmap(bitmap);
				}
			},R.drawable.deafult_avatar, 
						mMyHead, mFragment.getActivity(), false ,0,0);
			mMyName.setText(entity.getMemberName());
		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private ListView mMenuList;
	private LeftMenuAdapter mMenuAdapter;
	private String[] menus;
	private UnreadMessageReceiver mUnreadReceiver;

	/**
	 * Menu icons by position; the order matches both the string array and the cases in
	 * onMenuItemClick.
	 */
	final int[] imgs = new int[] {
			R.drawable.left_score,
	 		R.drawable.left_money,
	 		R.drawable.left_fav,
	 		R.drawable.left_xpense,
	 		R.drawable.left_chat,
	 		R.drawable.left_option
		};
	
	/**
	 * Reads menus and imgs from the enclosing fragment; item ids are simply positions.
	 */
	public class LeftMenuAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return menus == null ? 0 : menus.length;
		}

		@Override
		public Object getItem(int position) {
			return menus[position];
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			ViewHolder holder;
			// A new row is inflated only when there is no recycled view; otherwise the holder
			// saved in the tag skips the findViewById lookups.
			if (view == null) {
				view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_menu_item, null);
				holder = new ViewHolder();
				holder.mMenuIcon = (ImageView) view.findViewById(R.id.left_menu_item_icon);
				holder.mMenuView = (TextView) view.findViewById(R.id.left_menu_item_title);
				holder.mUnreadView = (ImageView) view.findViewById(R.id.left_menu_item_unread);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.mMenuIcon.setImageResource(imgs[position]);
			holder.mMenuView.setText(menus[position]);
			// The unread badge is hidden for every row, whatever broadcast triggered the redraw.
			holder.mUnreadView.setVisibility(View.GONE);
			return view;
		}
		
		class ViewHolder {
			ImageView mMenuIcon;
			TextView mMenuView;
			ImageView mUnreadView;
		}
		
	}
	/**
	 * Maps list positions 0–5 to the same screens as the header rows; only position 0 passes the
	 * score.
	 */
	AdapterView.OnItemClickListener onMenuItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long id) {
			Intent intent;
			switch (position) {
			case 0:
				intent = new Intent(getActivity(),MenuScoreActivity.class);
				intent.putExtra("Score", mMyScore);
				startActivity(intent);
				break;
			case 1:
				intent = new Intent(getActivity(),AccountBlanceActivity.class);
				startActivity(intent);
				break;
			case 2:
				intent = new Intent(getActivity(), MyConlectionsActivity.class);
				startActivity(intent);
				break;
			case 3:
				intent = new Intent(getActivity(),MyRecordsActivity.class);
				startActivity(intent);
				break;
			case 4:
				intent = new Intent(getActivity(), MenuMessagesActivity.class);
				startActivity(intent);
				break;
			case 5:
				intent = new Intent(getActivity(), SettingsActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
			
		}
		
	};
	
	private class UnreadMessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent intent) {
			String action = intent.getAction();
			// The filter admits only these two actions; UNREAD_MESSAGES redraws the list, and
			// UPDATE_HEAD reloads the avatar from the cache.
			if (action.equals(UNREAD_MESSAGES)) {
				updateMenu();
			} else if(action.equals(UPDATE_HEAD)) {
				mMyHead.setTag(MyInformationCache.getInstance().getMyInfomation().getImgView());
				ImageUtil.setThumbnailView(MyInformationCache.getInstance().getMyInfomation().getImgView(),new ImageUtil.ImageCallback() {
					
					@Override
					public void loadImage(ImageView imageView, Bitmap bitmap) {
						imageView.setImageBitmap(bitmap);
					}
				},R.drawable.deafult_avatar, 
						mMyHead, mFragment.getActivity(), false, CommonUtils.px2dip(getActivity(), 100.0F), CommonUtils.px2dip(getActivity(), 100.0F));
			}
		}
	}
	
}
