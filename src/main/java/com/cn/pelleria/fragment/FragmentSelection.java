/*
 * Shows a paged list of discounts for a province and city, with pull-to-refresh at both ends and
 * an app-update check. onCreateView builds the views, requests page 1 and starts the update check.
 * initData is the single request path: page 1 replaces the list, later pages append, and the
 * adapter is created on the first non-empty result. mCurrentPage and isHaveNewdata coordinate the
 * pulls: pulling down resets both, and pulling up advances the page until a "206" failure sets the
 * flag. A result with request code 2000 swaps in a new province and city and reloads from page 1.
 */
package com.cn.pelleria.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.pelleria.R;
import com.cn.pelleria.activity.MainActivity;
import com.cn.pelleria.activity.selection.SelectionDetailActivity;
import com.cn.pelleria.adapter.SelectionAdapter;
import com.cn.pelleria.entity.SelectionListInfoEntity;
import com.cn.pelleria.http.VmatrixHandlerLogic;
import com.cn.pelleria.http.VmxParams;
import com.cn.pelleria.upgrade.AppUpVersion;
import com.cn.pelleria.upgrade.UpdateInfo;
import com.cn.pelleria.utils.AndroidUtil;
import com.cn.pelleria.utils.BaseToast;
import com.cn.pelleria.utils.DeviceInfos;
import com.cn.pelleria.utils.GsonTools;
import com.cn.pelleria.view.pullrefresh.PullToRefreshBase;
import com.cn.pelleria.view.pullrefresh.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/*
 * 选购
 */

public class FragmentSelection extends Fragment {

	private TextView mTitleView;
	private PullToRefreshListView mSelectionListView = null;
	private LinearLayout mReloadLayout;
	private TextView mReloadView;

	private SelectionAdapter mSelectionAdatper;
	private List<SelectionListInfoEntity> mSelectionList;
	private final int OFFSET = 10;

	private FragmentSelection mFragment;

	/**
	 * 1-based page number; pull-up increments it before requesting, and pull-down or a location
	 * change resets it to 1.
	 */
	private int mCurrentPage = 1;
	private int start;
	private int end;
	private int total;

	/**
	 * Set to true after a "206" failure and read by pull-up: true means no further pages are
	 * requested.
	 */
	private boolean isHaveNewdata = false;

	/**
	 * Defaults sent as provinceCode and cityCode until onActivityResult replaces them.
	 */
	private String mProvince = "北京市";
	private String mCity = "北京市";

	public FragmentSelection() {

	}

	@Override
	public void onAttach(Activity activity) {
		
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_selection, null);
		mFragment = this;
		
		initView(v);
		
		initData(mProvince, mCity, "", mCurrentPage, null);
		
		upVersion();
		return v;
	}
	
	private void initView(View v) {

		mTitleView = (TextView) v.findViewById(R.id.home_title_tv);
		mSelectionListView = (PullToRefreshListView) v
				.findViewById(R.id.selection_listview);
		// BOTH turns on both callbacks of MyOnRefreshListener: pull-down to reload and pull-up to
		// page.
		mSelectionListView.setMode(PullToRefreshBase.Mode.BOTH);
		mSelectionListView
				.setOnRefreshListener(new MyOnRefreshListener(
						mSelectionListView));
		{
			mReloadLayout = (LinearLayout) v
					.findViewById(R.id.loading_reload_layout);
			mReloadView = (TextView) v.findViewById(R.id.loading_reload);

			// Hidden at first and shown on any failure other than "206"; tapping retry requests
			// mCurrentPage with no refresh view to complete.
			mReloadLayout.setVisibility(View.GONE);
			mReloadView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							initData(mProvince, mCity, "", mCurrentPage, null);
						}
					});
		}
		
		TextView locationView = (TextView)v.findViewById(R.id.home_left_tv);
		
		locationView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The cast assumes the host activity is MainActivity.
				MainActivity parent = (MainActivity)getActivity();
				parent.OpenLeftMenu();
			}
		});
	}

	public void setTitle() {
		if (mTitleView != null) {
			mTitleView.setText(R.string.main_selection);
		}
	}

	/*
	 * 初始化数据方法
	 */
	private void initData(String provinceCode, String cityCode,
			String areCode, final int pageNum, final PullToRefreshBase<ListView> refreshView) {

		setTitle();

		VmxParams params = new VmxParams();
		params.put("provinceCode", provinceCode);
		params.put("cityCode", cityCode);
		// The area parameter is sent under "areaCode"; every caller passes "".
		params.put("areaCode", areCode);
		params.put("pageNum", pageNum);
		VmatrixHandlerLogic.getInstance(getActivity()).post(
				"http://203.0.113.10/vmatrix/appDiscount/appFindDiscountList.do", params,
				new VmatrixHandlerLogic.OnOrderHandleListener() {
					@Override
					public void onSuccess(String json) {
						// An empty body shows the no-more-data toast but leaves isHaveNewdata
						// false, so the next pull-up still advances the page.
						if (!TextUtils.isEmpty(json)) {

							Gson gson = new Gson();
							final Type type = new TypeToken<ArrayList<SelectionListInfoEntity>>() {
							}.getType();
							List<SelectionListInfoEntity> selectionList = gson.fromJson(
									json, type);

							// An empty array changes nothing on screen, but the refresh indicator
							// is still completed below.
							if (selectionList.size() > 0) {
								if (mSelectionList == null)
									mSelectionList = new ArrayList<SelectionListInfoEntity>();
								// Clearing on page 1 makes a pull-down replace the list. For
								// example, with 10 rows loaded and page 2 returning 10, oldIndex
								// is 10, the list grows to 20, and the view scrolls to position
								// 10, next to the appended block.
								if (pageNum == 1)
									mSelectionList.clear();
								int oldIndex = mSelectionList.size();
								mSelectionList.addAll(selectionList);
								// The first non-empty result creates the adapter and the item
								// click listener; later results push the same list through
								// setData.
								if (mSelectionAdatper == null) {
									mSelectionAdatper = new SelectionAdapter(
											mFragment.getActivity(), mSelectionList);
									mSelectionListView.setAdapter(mSelectionAdatper);
									mSelectionListView
											.setOnItemClickListener(new OnSelectionItemClick());
								} else {
									mSelectionAdatper.setData(mSelectionList);
									mSelectionAdatper.notifyDataSetChanged();
									mSelectionListView.getRefreshableView().setSelection(oldIndex);
								}
								mReloadLayout.setVisibility(View.GONE);
							}

						} else {
							BaseToast.show(
									getActivity(),
									getString(R.string.message_null_nomoredata));
						}
						// Completed on every success path so the pull indicator stops.
						if (refreshView != null) {
							refreshView.onRefreshComplete();
						}

					}

					@Override
					public void onFailure(String HttpResultCode,
							String HttpErrorMessage) {
						if (refreshView != null) {
							refreshView.onRefreshComplete();
						}
						// "206" is treated as the end of the data: the code shows a toast and sets
						// the flag, and mCurrentPage keeps its incremented value.
						if (HttpResultCode.equals("206")) {
							BaseToast.show(getActivity(),
									getString(R.string.message_null_nomoredata));
							isHaveNewdata = true;

						} else {
							mReloadLayout.setVisibility(View.VISIBLE);
						}
					}

				});
	}

	/* 自动升级方法 */
	private void upVersion(){
		VmxParams params = new VmxParams();
		params.put("sysType", "Android");
		params.put("appType", "Face");
		VmatrixHandlerLogic.getInstance(getActivity()).post("http://203.0.113.10/vmatrix//appEdition/checkForUpdate.do", params, new VmatrixHandlerLogic.OnOrderHandleListener() {
			
			@Override
			public void onSuccess(String json) {
				UpdateInfo update = GsonTools.getResult(json, UpdateInfo.class);
				// Offers the update only when the server revision is non-empty and differs from
				// the installed version string, and only if a download URL is present.
				if (!TextUtils.isEmpty(update.getRevision()) && null != update.getRevision() && !DeviceInfos.getVersion(getActivity()).equals(update.getRevision())) {
					if (!TextUtils.isEmpty(update.getDownloadUrl())) {
						AppUpVersion upVersion = new AppUpVersion();
						upVersion.upVersion(getActivity(),update);
					}
				}
				
			}
			
			// A failed update check is ignored without any message.
			@Override
			public void onFailure(String httpResultCode, String httpErrorMessage) {
				
			}
		});
	}
	
	private void getMoreData(final PullToRefreshBase<ListView> refreshView) {
		// Requests mCurrentPage, which onPullUpToRefresh has already incremented.
		initData(mProvince, mCity, "", mCurrentPage, refreshView);
	}

	class MyOnRefreshListener implements
			PullToRefreshBase.OnRefreshListener2<ListView> {
		private PullToRefreshListView mPtflv;

		public MyOnRefreshListener(PullToRefreshListView ptflv) {

			mPtflv = ptflv;
		}

		@Override
		public void onPullDownToRefresh(
				final PullToRefreshBase<ListView> refreshView) {
			String label = DateUtils.formatDateTime(mFragment.getActivity().getApplicationContext(),
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			// Resets paging and the end flag before requesting page 1, which clears the list in
			// initData.
			mCurrentPage = 1;
			isHaveNewdata = false;
			initData(mProvince, mCity, "", 1, refreshView);

		}

		@Override
		public void onPullUpToRefresh(
				final PullToRefreshBase<ListView> refreshView) {

			if (!isHaveNewdata) {
				mCurrentPage++;
				getMoreData(refreshView);
			} else {
				// With the end flag set, no request is made; the indicator is dismissed after 500
				// ms through a Handler bound to the calling thread's looper.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {

						refreshView.onRefreshComplete();
					}
				}, 500);
			}

		}
	}

	class OnSelectionItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {

			// Checks connectivity before opening the detail screen; offline, it only shows a
			// toast.
			boolean isNetworkConnected = AndroidUtil
					.isNetworkConnected(getActivity());
			if (!isNetworkConnected) {
				BaseToast.show(getActivity(),
						getString(R.string.network_unconnection));

			} else {
				// Click positions count one leading row before the data, so item i is at position
				// i+1.
				SelectionListInfoEntity info = mSelectionList.get(position - 1);

				/** 通过UUID或品牌id进入具体页面 **/
				Intent intent = new Intent(getActivity(),
						SelectionDetailActivity.class);

				// The detail screen receives both the discount UUID and the brand id.
				intent.putExtra("DiscountID", info.getUUID());
				intent.putExtra("BrandId", info.getBrandId());
				startActivity(intent);

			}

		}

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == Activity.RESULT_CANCELED)
			return;

		switch (requestCode) {
		// Request code 2000 expects non-null data whose extras hold "province" and "city"; paging
		// restarts from page 1 for the new location.
		case 2000:
			Bundle b = data.getExtras();
			mProvince = b.getString("province");
			mCity = b.getString("city");
			mCurrentPage = 1;
			isHaveNewdata = false;
			initData(mProvince,mCity,"",mCurrentPage,null);
			Log.i("selection",mProvince + " "+mCity);
			
			break;
		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
}
