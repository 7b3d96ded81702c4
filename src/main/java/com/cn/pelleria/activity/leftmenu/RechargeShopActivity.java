/*
 * Shows a list of recharge shops in recharge_shop_list. Clicking an item builds an Intent holding
 * an empty "name" extra.
 */
package com.cn.pelleria.activity.leftmenu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cn.pelleria.R;
import com.cn.pelleria.activity.BaseActivity;
import com.cn.pelleria.entity.RechargeShopEntity;

import java.util.List;

public class RechargeShopActivity extends BaseActivity {

	private ListView mShopListView;
	private List<RechargeShopEntity> mShopList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_recharge_shoplist);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		super.initView();
		mShopListView = (ListView) findViewById(R.id.recharge_shop_list);
	}

	@Override
	protected void init() {
		super.init();
	}

	@Override
	protected void initEvents() {
		super.initEvents();
		// The click handler only builds the Intent: it is neither started nor returned as a
		// result, and the click position is not read.
		mShopListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent shop = new Intent();
				shop.putExtra("name", "");
			}
		});
	}
}
