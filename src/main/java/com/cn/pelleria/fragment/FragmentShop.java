/*
 * Shows a pull-to-refresh list of shops fetched page by page through VmatrixHandlerLogic.post, and
 * opens ShopDetailActivity for a tapped shop. onCreateView builds the views and requests page 1.
 * Pulling down reloads page 1, while pulling up asks for the next page until the server answers
 * with code "206"; after that isHaveNewdata stops further page requests until the next pull-down.
 * Every reply lands in the listener inside initData, which merges rows into mFindList, the list
 * shared by the adapter and the item-click handler. Any failure other than "206" shows a reload
 * bar that retries the current page.
 */
package com.cn.pelleria.fragment;

import android.app.Activity;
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
import com.cn.pelleria.activity.shop.ShopDetailActivity;
import com.cn.pelleria.adapter.ShopAdapter;
import com.cn.pelleria.entity.ShopListInfoEntity;
import com.cn.pelleria.http.VmatrixHandlerLogic;
import com.cn.pelleria.http.VmxParams;
import com.cn.pelleria.utils.AndroidUtil;
import com.cn.pelleria.utils.AppData;
import com.cn.pelleria.utils.BaseToast;
import com.cn.pelleria.view.pullrefresh.PullToRefreshBase;
import com.cn.pelleria.view.pullrefresh.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class FragmentShop extends Fragment{
	
	/**
	 * Set to this in onCreateView; the refresh listener and the request callback use it to reach
	 * the host activity.
	 */
	private FragmentShop mFragment;
	private PullToRefreshListView mFindListView = null;
	private TextView mTitleView;
	private TextView mReloadView;
	private ShopAdapter  mFindAdatper;
	private List<ShopListInfoEntity> mFindList;
	private LinearLayout mReloadLayout;
	/**
	 * Page last requested: 1 after creation or a pull-down, raised by one on each pull-up that
	 * sends a request.
	 */
	private int mCurrentPage=1;
	/**
	 * True once the server has answered "206"; while set, a pull-up only closes its spinner. A
	 * pull-down clears it.
	 */
	private boolean isHaveNewdata=false;
	private ImageView mVideoIamge;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_find, null);
		mFragment = this;
		initView(v);
		// refreshView is null here, so there is no spinner to close when the reply arrives; the
		// title is set inside initData.
		initData(null,mCurrentPage);
		return v;
	}
	
	private void initView(View v) {
		mTitleView = (TextView) v.findViewById(R.id.home_title_tv);
		mFindListView = (PullToRefreshListView) v.findViewById(R.id.find_listview);
		mFindListView.setMode(PullToRefreshBase.Mode.BOTH);// 设置上拉，下拉都起作用
		mFindListView.setOnRefreshListener(new MyOnRefreshListener(mFindListView));
		
		mReloadLayout = (LinearLayout)v.findViewById(R.id.loading_reload_layout);
		mReloadView = (TextView) v.findViewById(R.id.loading_reload);
		mReloadLayout.setVisibility(View.GONE);
		mReloadView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Retries whatever page mCurrentPage holds, e.g. 3 after two pull-ups, without a
				// refresh view.
				initData(null,mCurrentPage);
			}
		});
		
		TextView locationView = (TextView) v.findViewById(R.id.home_left_tv);
		locationView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Assumes the host is MainActivity; any other host makes this cast fail.
				MainActivity parent = (MainActivity) getActivity();
				parent.OpenLeftMenu();
			}
		});
		
		mVideoIamge = (ImageView) v.findViewById(R.id.video_iamge);
		
		// The video_iamge hint stays visible until its first tap stores "Video" as true in
		// AppData, so views built later start with it hidden.
		boolean b = AppData.getInstance().getBoolean("Video", false);
		if (!b) {
			mVideoIamge.setVisibility(View.VISIBLE);
		}else {
			mVideoIamge.setVisibility(View.GONE);
		}
		
		mVideoIamge.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mVideoIamge.setVisibility(View.GONE);
				AppData.getInstance().setBoolean("Video", true);
			}
		});
		
	}

	
	public void setTitle(){
		if (mTitleView != null) {
			mTitleView.setText(R.string.main_find);
		}
	}
	
	class MyOnRefreshListener implements
		PullToRefreshBase.OnRefreshListener2<ListView> {

		private PullToRefreshListView mPtflv;

		public MyOnRefreshListener(PullToRefreshListView ptflv) {
			this.mPtflv = ptflv;
		}

		@Override
		public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
			String label = DateUtils.formatDateTime(mFragment.getActivity()
								.getApplicationContext(),
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			// Resetting the page and the end flag lets pull-up paging start again from page 2.
			mCurrentPage = 1;
			isHaveNewdata = false;
			initData(refreshView,1);			
		}

		@Override
		public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
			if(!isHaveNewdata){
				// Raised before the request is sent; e.g. from page 1 this asks for page 2.
				mCurrentPage = mCurrentPage +1;
				initData(refreshView,mCurrentPage);
			}else{
				// With no more pages no request is sent, yet the pull-up spinner must still end,
				// so onRefreshComplete runs from a task posted 500 ms later.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshView.onRefreshComplete();
					}
				}, 500);
			}
		}
	}
	
	private void initData(final PullToRefreshBase<ListView> refreshView,final int page){
		setTitle();
		    VmxParams params = new VmxParams();
		    // Province and city are fixed and the area is empty; only pageNum changes between
		    // calls.
		    params.put("provinceCode", "北京");
			params.put("cityCode", "北京市");
			params.put("areaCode", "");
			params.put("pageNum", page);
			VmatrixHandlerLogic.getInstance(getActivity()).post("http://203.0.113.10/vmatrix/appShop/findAllShopByArea.do?", params, new VmatrixHandlerLogic.OnOrderHandleListener() {
				@Override
				public void onSuccess(String msg) {
					if(!TextUtils.isEmpty(msg)){
						Gson gson = new Gson();
						// The Result text is parsed as a JSON array of ShopListInfoEntity.
						List<ShopListInfoEntity>  findList = gson.fromJson(msg, new TypeToken<ArrayList<ShopListInfoEntity>>(){}.getType());
						// An empty array changes nothing and shows no message.
						if (findList.size()>0) {
							if(mFindList == null){
								mFindList = new ArrayList<ShopListInfoEntity>();
							}
							// Page 1 replaces the rows; any other page appends to them.
							if(page==1){
								mFindList.clear();
							}
							// Example: 10 rows are shown and 10 arrive for page 2, so oldIndex is
							// 10 and the list jumps to the first new row.
							int oldIndex = mFindList.size();
							mFindList.addAll(findList);
							// The first non-empty reply creates the adapter over mFindList and
							// attaches the click handler; later replies reuse that adapter.
							if(mFindAdatper == null){
								mFindAdatper = new ShopAdapter(mFragment.getActivity(),mFindList);
								mFindListView.setAdapter(mFindAdatper);
								mFindListView.setOnItemClickListener(new OnFindnItemClick());
							}else{
								mFindAdatper.setData(mFindList);
								mFindAdatper.notifyDataSetChanged();
								mFindListView.getRefreshableView().setSelection(oldIndex);
							}
							mReloadLayout.setVisibility(View.GONE);
						}
					} else {
						//请求（查询）为空
						BaseToast.show(getActivity(), getString(R.string.message_null_nomoredata));
                    }
					// Only pull gestures pass a refresh view, so the initial load and reload taps
					// skip this.
					if(refreshView != null){
						refreshView.onRefreshComplete();
					}
				}
				@Override
				public void onFailure(String errorCode, String msg) {
					if(refreshView != null){
						refreshView.onRefreshComplete();
					}
					// "206" marks the end of the pages: a toast shows and later pull-ups stop
					// sending requests. Any other code, including "1000" for an empty or
					// unreadable reply, shows the reload bar.
					if(errorCode.equals("206")){
					    BaseToast.show(getActivity(), getString(R.string.message_null_nomoredata));
					    isHaveNewdata = true; 
					}else {
						mReloadLayout.setVisibility(View.VISIBLE);
					}
				}
			});
	}


	class OnFindnItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// Without a network the tap only shows a toast.
			if (!AndroidUtil.isNetworkConnected(getActivity())) {
				//无网络连接
				BaseToast.show(getActivity(), getString(R.string.network_unconnection));
			}else{
				// The clicked position minus one indexes mFindList, so position 1 opens the first
				// shop; its id goes to ShopDetailActivity as the ShopID extra.
				ShopListInfoEntity entity = mFindList.get(position -1);
				Intent intent = new Intent(getActivity(),ShopDetailActivity.class);
				intent.putExtra("ShopID", entity.getShopId());
				startActivity(intent);
			}
		}
		    
	}
}
