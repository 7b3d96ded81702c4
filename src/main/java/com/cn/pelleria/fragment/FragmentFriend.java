/*
 * Shows the signed-in member's child members in a pull-to-refresh list and lets the user open one
 * or add a new one. Every load goes through initData, which binds a fresh FriendAdapter, posts the
 * stored member id to the server and, in the callback, fills the shared mList, toggles the reload
 * and empty views and ends any running refresh animation. Loads start when the view is created,
 * whenever the fragment is shown again, on pull-down, on a reload tap and when a detail screen
 * returns the matching result code. A hint image stays visible until tapped, after which a stored
 * flag keeps it hidden.
 */
package com.cn.pelleria.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.pelleria.R;
import com.cn.pelleria.activity.MainActivity;
import com.cn.pelleria.activity.friend.AddMemberActivity;
import com.cn.pelleria.activity.friend.MemberDetailActivity;
import com.cn.pelleria.adapter.FriendAdapter;
import com.cn.pelleria.http.VmatrixHandlerLogic;
import com.cn.pelleria.http.VmxParams;
import com.cn.pelleria.utils.AndroidUtil;
import com.cn.pelleria.utils.AppData;
import com.cn.pelleria.utils.BaseToast;
import com.cn.pelleria.utils.GsonTools;
import com.cn.pelleria.view.pullrefresh.PullToRefreshBase;
import com.cn.pelleria.view.pullrefresh.PullToRefreshListView;

import java.util.List;
import java.util.Map;

public class FragmentFriend extends Fragment implements View.OnClickListener {

	private Context mContext;

	private ImageView mFriendIamge;
	private TextView mLeftTv;
	private ImageView mRightIv;
	private TextView mTitleView;
	private PullToRefreshListView mListView;
	private Handler mHandler;
	private FriendAdapter mAdapter;
	private TextView mEmptyView;
	private LinearLayout mReloadLayout;
	private TextView mReloadView;
	/**
	 * Rows from the last successful load; null until a response is parsed, and item clicks index
	 * into it.
	 */
	List<Map<String, Object>> mList;

	/**
	 * Request code used when opening a member's detail screen; onActivityResult compares the
	 * returned result code against this same value.
	 */
	public static final int FragmentFriendNum = 1000;

	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_friend, null);

		mContext = getActivity();

		initView(view);
		initEvents();
		// Passing null means no pull-to-refresh view is waiting, so the callbacks skip
		// onRefreshComplete.
		initData(null);
		return view;
	}

	/**
	 * 设置可见
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		// Reloads each time the fragment goes from hidden to shown, so the list is fetched again
		// without a manual refresh.
		if (!hidden) {
			initData(null);
		}
		super.onHiddenChanged(hidden);
	}

	private void initView(View view) {
		mFriendIamge = (ImageView) view.findViewById(R.id.friend_iamge);

		// The hint image shows while the "Friend" flag is still false; tapping it in onClick
		// stores true, so it stays gone on later creations.
		boolean isfriend_flag = AppData.getInstance().getBoolean("Friend", false);
		if (!isfriend_flag) {
			mFriendIamge.setVisibility(View.VISIBLE);
		} else {
			mFriendIamge.setVisibility(View.GONE);
		}

		mLeftTv = (TextView) view.findViewById(R.id.home_left_tv);
		mLeftTv.setVisibility(View.INVISIBLE);

		mTitleView = (TextView) view.findViewById(R.id.home_title_tv);

		mListView = (PullToRefreshListView) view.findViewById(R.id.friend_list);
		// Only pull-down is enabled, which is why onPullUpToRefresh can stay empty.
		mListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		mListView.setOnRefreshListener(new MyOnRefreshListener(mListView));

		mRightIv = (ImageView) view.findViewById(R.id.home_right_iv);
		mRightIv.setVisibility(View.VISIBLE);
		mRightIv.setImageResource(R.drawable.add_friend);

		mEmptyView = (TextView) view.findViewById(R.id.loading_null);
		mEmptyView.setText(getString(R.string.message_null_friend));

		mReloadLayout = (LinearLayout) view.findViewById(R.id.loading_reload_layout);
		mReloadView = (TextView) view.findViewById(R.id.loading_reload);

		mReloadLayout.setVisibility(View.GONE);

		mReloadView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initData(null);
			}
		});
		mLeftTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cast requires this fragment to be hosted by MainActivity.
				MainActivity parent = (MainActivity) getActivity();
				parent.OpenLeftMenu();
			}
		});

		mHandler = new Handler();
	}

	private void initEvents() {
		mRightIv.setOnClickListener(this);
		mFriendIamge.setOnClickListener(this);
	}

	class MyOnRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

		@SuppressWarnings("unused")
		private PullToRefreshListView mPtflv;

		public MyOnRefreshListener(PullToRefreshListView ptflv) {
			mPtflv = ptflv;
		}

		@Override
		public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
			// Stamps the refresh header with the current abbreviated date and time before any
			// loading starts.
			String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

			// When offline the refresh is ended at once, so the spinner does not stay on screen
			// waiting for a request that is never sent.
			if (AndroidUtil.isNetworkConnected(getActivity())) {
				initData(refreshView);
			} else {
				refreshView.onRefreshComplete();
			}

		}

		@Override
		@SuppressWarnings("unused")
		public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {

		}

	}

	public class listOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			if (!AndroidUtil.isNetworkConnected(getActivity())) {
				BaseToast.show(getActivity(), getString(R.string.network_unconnection));
			} else {
				Intent intent = new Intent(mContext, MemberDetailActivity.class);
				// The click position is one ahead of the mList index, so tapping position 1 reads
				// mList.get(0); both values are passed to the detail screen as strings.
				intent.putExtra("Mtype", mList.get(arg2 - 1).get("Mtype").toString());
				intent.putExtra("CMemberId", mList.get(arg2 - 1).get("CMemberId").toString());
				intent.putExtra("Source", "FragmentFriend");

				// Started for a result so onActivityResult can trigger a reload when the detail
				// screen returns.
				startActivityForResult(intent, FragmentFriendNum);
			}
		}
	}

	/**
	 * Public and null-guarded, so it can be called before onCreateView has found the title view.
	 */
	public void setTitle() {
		if (mTitleView != null) {
			mTitleView.setText(R.string.main_friend);
		}
	}

	private void initData(final PullToRefreshBase<ListView> refreshView) {
		setTitle();
		// A new adapter is built from the current mList before the request, so the previous rows
		// stay listed while the new data loads.
		mAdapter = new FriendAdapter(getActivity(), mList);
		mListView.setAdapter(mAdapter);

		String memberID = AppData.getInstance().getString("memberid", "");
		VmxParams params = new VmxParams();
		params.put("memberId", memberID);
		VmatrixHandlerLogic.getInstance(getActivity()).post("http://203.0.113.10/vmatrix/appMember/findChildrenMember.do", params, new VmatrixHandlerLogic.OnOrderHandleListener() {

			@Override
			public void onSuccess(String json) {
				mReloadLayout.setVisibility(View.GONE);
				// An empty body or the literal text "null" counts as no data: the reload layout
				// and empty message are shown instead of rows.
				if (TextUtils.isEmpty(json) || "null".equals(json)) {
					mReloadLayout.setVisibility(View.VISIBLE);
					mEmptyView.setVisibility(View.VISIBLE);
					if (refreshView != null) {
						refreshView.onRefreshComplete();
					}
				} else {
					// Replaces the shared list; only a non-empty result is pushed into the adapter
					// and enables item clicks.
					mList = GsonTools.getListData(json);

					if (mList.size() > 0) {

						mAdapter.setData(mList);
						mAdapter.notifyDataSetChanged();

						mListView.setEmptyView(null);
						mListView.setOnItemClickListener(new listOnItemClickListener());

						if (refreshView != null) {
							refreshView.onRefreshComplete();
						}
					} else {
						mReloadLayout.setVisibility(View.VISIBLE);
						mEmptyView.setVisibility(View.VISIBLE);
						if (refreshView != null) {
							refreshView.onRefreshComplete();
						}
					}
				}
			}

			// On failure the server's message is shown as a toast and both the reload layout and
			// its reload text are made visible so the user can retry by tapping it.
			@Override
			public void onFailure(String errorNo, String msg) {

				if (refreshView != null) {
					refreshView.onRefreshComplete();
				}

				BaseToast.show(mContext, msg);

				mReloadView.setVisibility(View.VISIBLE);
				mReloadLayout.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		/**
		 * 不再显示
		 */
		case R.id.friend_iamge:
			// Hides the hint and stores the flag that initView reads, so the hint stays hidden on
			// later creations.
			mFriendIamge.setVisibility(View.GONE);

			AppData.getInstance().setBoolean("Friend", true);

			break;

		case R.id.home_right_iv:
			// Started without expecting a result, so onActivityResult does not reload after it.
			Intent intent = new Intent(mContext, AddMemberActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Switches on the result code, not the request code: a reload happens only when the
		// returning screen sets FragmentFriendNum as its result.
		switch (resultCode) {
		case FragmentFriendNum:
			initData(null);
			break;
		default:
			break;
		}
	}
}
