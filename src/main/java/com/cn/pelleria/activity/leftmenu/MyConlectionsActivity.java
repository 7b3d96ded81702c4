/*
 * Shows the signed-in member's saved collections in two tabs, a discount list and a shop list,
 * each filled from the same collection endpoint with a different type parameter. The layout is
 * wired in initView, the list listeners in initEvents, and init creates both adapters and loads
 * the discount tab first. The shop list is fetched only when its tab is first opened or after a
 * refresh. Both tabs share one empty view and one reload panel, which the fetch callbacks and tab
 * switches show or hide. Detail screens opened from either list can return a result code that
 * triggers a refetch of that list.
 */
package com.cn.pelleria.activity.leftmenu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.pelleria.R;
import com.cn.pelleria.activity.BaseActivity;
import com.cn.pelleria.activity.selection.SelectionDetailActivity;
import com.cn.pelleria.activity.shop.ShopDetailActivity;
import com.cn.pelleria.adapter.SelectionAdapter;
import com.cn.pelleria.adapter.ShopAdapter;
import com.cn.pelleria.entity.SelectionListInfoEntity;
import com.cn.pelleria.entity.ShopListInfoEntity;
import com.cn.pelleria.http.VmatrixHandlerLogic;
import com.cn.pelleria.http.VmatrixHandlerLogic.OnOrderHandleListener;
import com.cn.pelleria.http.VmxParams;
import com.cn.pelleria.utils.AppData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class MyConlectionsActivity extends BaseActivity implements OnClickListener {
	/**
	 * Used both as the request code when opening a detail screen and as the result code that
	 * onActivityResult matches. A detail screen must setResult with one of these values for a
	 * refetch to happen.
	 */
	public static final int RESULT_FROM_SHOP = 1000;
	public static final int RESULT_FROM_DISCOUNT = 1001;

	/**
	 * Tab ids held in mCurrentTab, which stays 0 until init sets TAB_DISCOUNT.
	 */
	private static final int TAB_DISCOUNT = 1;
	private static final int TAB_SHOP = 2;
	private LinearLayout mReloadLayout;
	private TextView mReloadView;

	private TextView mShopTab;
	private ShopAdapter mShopAdapter;
	private ListView mShopConlectionList;
	/**
	 * Shared by both lists; its text is swapped to the message for whichever tab is showing.
	 */
	private TextView mEmptyView;

	private int mCurrentTab = 0;

	private Animation mShowActionLeft;
	private Animation mShowActionRight;
	private Animation mHiddenActionLeft;
	private Animation mHiddenActionRight;

	private TextView mDiscountTab;
	private ListView mDiscountConlectionList;
	private SelectionAdapter mDiscountAdapter;

	private LinearLayout mTitleMiddleLayout;
	/**
	 * Holds the last parsed response, so list positions match the adapter rows used in the item
	 * click handlers.
	 */
	private List<SelectionListInfoEntity> mDiscountList;
	private List<ShopListInfoEntity> mShopList;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_myconlection);
		super.onCreate(savedInstanceState);
		mContext = this;

	}

	@Override
	protected void initView() {
		mTitleMiddleLayout = (LinearLayout) mTitleView
				.findViewById(R.id.other_title_middle_tab);
		mTitleMiddleLayout.setVisibility(View.VISIBLE);
		mTitleText.setVisibility(View.GONE);

		mDiscountConlectionList = (ListView) findViewById(R.id.conlection_discount);
		mShopConlectionList = (ListView) findViewById(R.id.conlection_shop);
		mShopConlectionList.setVisibility(View.GONE);

		mDiscountTab = (TextView) mTitleView
				.findViewById(R.id.other_title_tab_left);
		mShopTab = (TextView) mTitleView
				.findViewById(R.id.other_title_tab_right);

		mDiscountTab.setSelected(true);
		mShopTab.setSelected(false);

		mEmptyView = (TextView) findViewById(R.id.loading_null);
		// The discount tab is selected by default, so its empty message is set first.
		mEmptyView.setText(getString(R.string.message_null_conlection_discount));

		mReloadLayout = (LinearLayout) findViewById(R.id.loading_reload_layout);
		mReloadView = (TextView) findViewById(R.id.loading_reload);
		mReloadLayout.setVisibility(View.GONE);

		mReloadView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retries whichever tab is current, because the reload panel is shared by both
				// fetches.
				if (mCurrentTab == TAB_DISCOUNT) {
					getConlectionDiscount();
				} else {
					getConlectionShop();
				}
			}
		});

		initAnimations();
		super.initView();
	}

	@Override
	protected void initEvents() {
		mDiscountTab.setOnClickListener(this);
		mShopTab.setOnClickListener(this);
		mDiscountConlectionList
				.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// The position indexes mDiscountList, which is the list last handed to the
						// adapter, so the row and the entity match.
						SelectionListInfoEntity discountEntity = mDiscountList
								.get(position);
						Intent intent = new Intent(MyConlectionsActivity.this,
								SelectionDetailActivity.class);
						// The detail screen receives the collection's UUID under "DiscountID" and
						// its brand id under "BrandId".
						intent.putExtra("DiscountID",
								discountEntity.getUUID());
						intent.putExtra("BrandId",
								discountEntity.getBrandId());
						// RESULT_FROM_DISCOUNT doubles as the request code, so the same constant
						// identifies this screen when it returns.
						startActivityForResult(intent, RESULT_FROM_DISCOUNT);

					}
				});
		mShopConlectionList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				ShopListInfoEntity entity = mShopList
						.get(position);
				Intent intent = new Intent(MyConlectionsActivity.this,
						ShopDetailActivity.class);
				intent.putExtra("ShopID", entity.getShopId());
				startActivityForResult(intent, RESULT_FROM_SHOP);
			}
		});
		super.initEvents();
	}

	@Override
	protected void init() {
		super.init();
		// Set before the first fetch so that a reload tap during this load retries the discount
		// list.
		mCurrentTab = TAB_DISCOUNT;
		// Both adapters start with no data; their rows appear once the fetch callbacks call
		// setData.
		mDiscountAdapter = new SelectionAdapter(this, null);
		mDiscountConlectionList.setAdapter(mDiscountAdapter);
		mShopAdapter = new ShopAdapter(this, null);
		mShopConlectionList.setAdapter(mShopAdapter);
		getConlectionDiscount();
	}

	private void getConlectionDiscount() {
		// Falls back to an empty member id when none is stored, and the request is still sent.
		String memberID = AppData.getInstance().getString("memberid", "");

		VmxParams params = new VmxParams();
		params.put("memberId", memberID);
		// Type "1" selects discount collections; getConlectionShop sends "2" to the same endpoint.
		params.put("type", "1");

		VmatrixHandlerLogic.getInstance(MyConlectionsActivity.this).post(
				"http://203.0.113.10/vmatrix/appCollection/myCollectionList.do", params,

				new OnOrderHandleListener() {

					@Override
					public void onSuccess(String response) {
						mDiscountConlectionList.setVisibility(View.VISIBLE);
						mReloadLayout.setVisibility(View.GONE);
						// An empty body is treated like an empty list: the adapter is cleared, the
						// reload panel is shown, and the shared empty view is attached to this
						// list.
						if (TextUtils.isEmpty(response)) {
							mReloadLayout.setVisibility(View.VISIBLE);
							mEmptyView.setText(getString(R.string.message_null_conlection_discount));
							mDiscountAdapter.setData(null);
							mDiscountConlectionList.setEmptyView(mEmptyView);
							
						} else {
							Gson gson = new Gson();
							mDiscountList = gson
									.fromJson(
											response,
											new TypeToken<ArrayList<SelectionListInfoEntity>>() {
											}.getType());
							// A non-empty body that parses to an empty array gets the same empty
							// state. A null parse result falls through to the else branch and is
							// passed to the adapter unchanged.
							if(mDiscountList != null && mDiscountList.size() == 0){
								mReloadLayout.setVisibility(View.VISIBLE);
								mEmptyView.setText(getString(R.string.message_null_conlection_discount));
								mDiscountAdapter.setData(null);
								mDiscountConlectionList.setEmptyView(mEmptyView);
							}else{
							mDiscountAdapter.setData(mDiscountList);
							}
						}

					}

					@Override
					public void onFailure(String errorCode, String message) {
						// On failure only the list is hidden and the reload panel is shown;
						// mDiscountList keeps its previous value.
						mDiscountConlectionList.setVisibility(View.GONE);
						mReloadLayout.setVisibility(View.VISIBLE);

					}
				});

	}

	private void getConlectionShop() {
		String memberID = AppData.getInstance().getString("memberid", "");

		VmxParams params = new VmxParams();
		params.put("memberId", memberID);
		params.put("type", "2");

		VmatrixHandlerLogic.getInstance(MyConlectionsActivity.this).post(
				"http://203.0.113.10/vmatrix/appCollection/myCollectionList.do", params,

				new OnOrderHandleListener() {

					@Override
					public void onSuccess(String response) {
						mShopConlectionList.setVisibility(View.VISIBLE);
						mReloadLayout.setVisibility(View.GONE);
						// Mirrors the discount callback, using the shop empty message and the shop
						// adapter.
						if (TextUtils.isEmpty(response)) {
							mReloadLayout.setVisibility(View.VISIBLE);
							mEmptyView
									.setText(getString(R.string.message_null_conlection_shop));
							mShopAdapter.setData(null);
							mShopConlectionList.setEmptyView(mEmptyView);

						} else {
							Gson gson = new Gson();
							mShopList = gson
									.fromJson(
											response,
											new TypeToken<ArrayList<ShopListInfoEntity>>() {
											}.getType());
							// An empty parsed array leaves mShopList non-null but empty, so a
							// later tab switch will not fetch again and instead shows the empty
							// state.
							if(mShopList != null && mShopList.size() == 0){
								mReloadLayout.setVisibility(View.VISIBLE);
								mEmptyView.setText(getString(R.string.message_null_conlection_shop));
								mShopAdapter.setData(null);
								mShopConlectionList.setEmptyView(mEmptyView);
							}else{
							mShopAdapter.setData(mShopList);
							}

						}
					}

					@Override
					public void onFailure(String errorCode, String message) {
						mShopConlectionList.setVisibility(View.GONE);
						mReloadLayout.setVisibility(View.VISIBLE);

					}
				});

	}

	private void initAnimations() {
		// Paired so the incoming list slides in from one side while the outgoing list slides out
		// toward the other side.
		mShowActionRight = AnimationUtils.loadAnimation(this,
				R.anim.find_detail_tab_slide_in_right);
		mShowActionLeft = AnimationUtils.loadAnimation(this,
				R.anim.find_detail_tab_slide_in_left);

		mHiddenActionLeft = AnimationUtils.loadAnimation(this,
				R.anim.find_detail_tab_slide_out_left);
		mHiddenActionRight = AnimationUtils.loadAnimation(this,
				R.anim.find_detail_tab_slide_out_right);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.other_title_tab_left:
			// Tapping the tab that is already active does nothing.
			if (mCurrentTab != TAB_DISCOUNT) {
				mShopTab.setSelected(false);
				mDiscountTab.setSelected(true);
				mShopConlectionList.setVisibility(View.GONE);
				mShopConlectionList.startAnimation(mHiddenActionLeft);
				mDiscountConlectionList.setVisibility(View.VISIBLE);
				mDiscountConlectionList.startAnimation(mShowActionRight);
				mCurrentTab = TAB_DISCOUNT;
				// The tab's state comes from the cached list, not from a new request. For example,
				// if the earlier fetch failed and mDiscountList is still null, the reload panel is
				// shown so the user can retry.
				if(mDiscountList == null||mDiscountList.size() == 0){
					mReloadLayout.setVisibility(View.VISIBLE);
					mDiscountConlectionList.setVisibility(View.GONE);
					mEmptyView.setText(getString(R.string.message_null_conlection_discount));
					mEmptyView.setVisibility(View.VISIBLE);
				}else{
					mReloadLayout.setVisibility(View.GONE);
					mEmptyView.setVisibility(View.GONE);
					mDiscountConlectionList
					.setVisibility(View.VISIBLE);
				}
			}
			break;

		case R.id.other_title_tab_right:
			if (mCurrentTab != TAB_SHOP) {
				mShopTab.setSelected(true);
				mDiscountTab.setSelected(false);
				mDiscountConlectionList.setVisibility(View.GONE);
				mDiscountConlectionList.startAnimation(mHiddenActionRight);
				mShopConlectionList.setVisibility(View.VISIBLE);
				mShopConlectionList.startAnimation(mShowActionLeft);
				mCurrentTab = TAB_SHOP;
				// The shop list is loaded lazily the first time its tab is shown
				if(mShopList == null){
					getConlectionShop();
				}
				// The request is asynchronous, so on the first switch mShopList is still null
				// here. The reload panel shows until the shop onSuccess makes the list visible and
				// hides the panel.
				if(mShopList == null||mShopList.size()==0){
					mReloadLayout.setVisibility(View.VISIBLE);
					mShopConlectionList.setVisibility(View.GONE);
					mEmptyView.setText(getString(R.string.message_null_conlection_shop));
					mEmptyView.setVisibility(View.VISIBLE);
				}else{
					mReloadLayout.setVisibility(View.GONE);
					mEmptyView.setVisibility(View.GONE);
					mShopConlectionList
					.setVisibility(View.VISIBLE);				
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Detail screens report back which list needs to be refreshed
		switch (resultCode) {
		// Matches resultCode rather than requestCode. For example, a detail screen finishing with
		// setResult(1000) refetches the shop list, while RESULT_CANCELED (0) refreshes nothing.
		case RESULT_FROM_SHOP:
			getConlectionShop();
			break;
		case RESULT_FROM_DISCOUNT:
			getConlectionDiscount();
			break;
		default:
			break;
		}
		// Runs after any refetch has been started, so the base class still sees every result.
		super.onActivityResult(requestCode, resultCode, data);
	}

}
