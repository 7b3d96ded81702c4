/*
 * Shows the member's account balances in an expandable list with one group per AccountModel.
 * initView builds the list with a single blank model and keeps it hidden. init then posts the
 * stored member id; a non-empty reply is parsed by Gson into a list of AccountModel, handed to the
 * adapter, and the first group is expanded. An empty reply, the literal "null", or an empty array
 * instead shows the empty-balance text and the reload layout. The expand listener and tempPosition
 * work together so that opening a group closes the one that was open before.
 */
package com.cn.pelleria.activity.leftmenu;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.pelleria.R;
import com.cn.pelleria.activity.BaseActivity;
import com.cn.pelleria.adapter.AccountExpandableListAdapter;
import com.cn.pelleria.entity.AccountModel;
import com.cn.pelleria.http.VmatrixHandlerLogic;
import com.cn.pelleria.http.VmxParams;
import com.cn.pelleria.utils.AppData;
import com.cn.pelleria.utils.BaseToast;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 账户余额
 */
public class AccountBlanceActivity extends BaseActivity {

	/**
	 * Built in initView and reused by init's success callback, which passes it the parsed list
	 * through setData rather than creating a new adapter.
	 */
	private AccountExpandableListAdapter mAccountAdapter;
	private ExpandableListView mExpandListView;
	private List<AccountModel> mAccountModels;
	private LinearLayout mReloadLayout;
	private TextView mReloadView;
	private TextView mEmptyView;
	/**
	 * Index of the group that was last expanded. It starts at 0, matching the expandGroup(0) call
	 * in init.
	 */
	private int tempPosition = 0;
	private static final int REQUEST_TORECHARGE = 1002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_account_blance);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		super.initView();

		mExpandListView = (ExpandableListView) findViewById(R.id.category_new_expandList);
		mExpandListView.setGroupIndicator(null);
		// INVISIBLE keeps the list's layout space while it waits for the reply; init makes it
		// VISIBLE once a non-empty reply arrives.
		mExpandListView.setVisibility(View.INVISIBLE);
		mAccountModels = new ArrayList<AccountModel>();
		mEmptyView = (TextView) findViewById(R.id.loading_null);
		mEmptyView.setText(getString(R.string.message_null_balance));

		mReloadLayout = (LinearLayout) findViewById(R.id.loading_reload_layout);
		mReloadView = (TextView) findViewById(R.id.loading_reload);
		mReloadLayout.setVisibility(View.GONE);
		mReloadView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

			}
		});

		// One blank model gives the adapter a group to show before the server reply replaces the
		// data.
		AccountModel model = new AccountModel();
		mAccountModels.add(model);
		mAccountAdapter = new AccountExpandableListAdapter(this, mAccountModels);
		mExpandListView.setAdapter(mAccountAdapter);
		// keep only one group expanded at a time
		mExpandListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				// Example: group 0 is open and the user expands group 2, so group 0 is collapsed
				// and tempPosition becomes 2. Expanding the group already recorded changes
				// nothing.
				if (tempPosition != groupPosition) {
					mExpandListView.collapseGroup(tempPosition);
					tempPosition = groupPosition;
				}
			}
		});

		mExpandListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {

			}
		});

		mExpandListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				v.invalidate();
				v.postInvalidate();
				// Returning false lets the ExpandableListView do its default toggle, which is what
				// fires the expand listener above.
				return false;
			}
		});

		mExpandListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
										int childPosition, long id) {
				// Returning false leaves child clicks to the list's default handling.
				return false;
			}
		});
	}


	@Override
	protected void initEvents() {
		super.initEvents();
	}

	@Override
	protected void init() {
		super.init();
		String memberID = AppData.getInstance().getString("memberid", "");
		VmxParams params = new VmxParams();
		params.put("memberId", memberID);

		VmatrixHandlerLogic.getInstance(this).post("http://203.0.113.10/vmatrix/appMember/appShopvipList.do", params,
				new VmatrixHandlerLogic.OnOrderHandleListener() {
					@Override
					public void onSuccess(String msg) {

						// The reply is checked both for emptiness and for the text "null" before
						// any parsing, so neither reaches Gson.
						if (!TextUtils.isEmpty(msg) && !"null".equals(msg)) {
							mExpandListView.setVisibility(View.VISIBLE);
							mEmptyView.setVisibility(View.GONE);

							Gson gson = new Gson();
							// The field is replaced by a new list, and the adapter still holds the
							// placeholder list, so setData below is needed to show the parsed
							// models.
							mAccountModels = gson.fromJson(msg,
									new TypeToken<ArrayList<AccountModel>>() {
									}.getType());

							if (mAccountModels.size() > 0) {
								mAccountAdapter.setData(mAccountModels);
								// Expanding group 0 runs the expand listener, which collapses
								// whichever other group tempPosition points to.
								mExpandListView.expandGroup(0, true);
							} else {
								// A valid but empty JSON array gets the same empty-state views as
								// an empty reply.
								mReloadLayout.setVisibility(View.VISIBLE);
								mExpandListView.setVisibility(View.GONE);
								mEmptyView.setVisibility(View.VISIBLE);
							}

						} else {
							mReloadLayout.setVisibility(View.VISIBLE);
							mExpandListView.setVisibility(View.GONE);
							mEmptyView.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onFailure(String errorCode, String msg) {
						// A failure only shows the message; the list stays in its hidden initial
						// state.
						BaseToast.show(AccountBlanceActivity.this, msg);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result is dropped here and never reaches the base class.
		if (resultCode != RESULT_CANCELED)
			super.onActivityResult(requestCode, resultCode, data);
	}
}
