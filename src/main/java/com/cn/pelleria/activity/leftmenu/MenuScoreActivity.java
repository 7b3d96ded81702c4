/*
 * Shows the member's score. init posts the stored member id to the member-info endpoint, turns the
 * reply into a map with GsonTools, and writes the string form of its MemberScore value into
 * mScoreTv. A failure only shows the server message as a toast and leaves the text view as the
 * layout defines it.
 */
package com.cn.pelleria.activity.leftmenu;

import android.os.Bundle;
import android.widget.TextView;

import com.cn.pelleria.R;
import com.cn.pelleria.activity.BaseActivity;
import com.cn.pelleria.http.VmatrixHandlerLogic;
import com.cn.pelleria.http.VmxParams;
import com.cn.pelleria.utils.AppData;
import com.cn.pelleria.utils.BaseToast;
import com.cn.pelleria.utils.GsonTools;

import java.util.Map;

/**
 * 积分
 * 
 */
public class MenuScoreActivity extends BaseActivity {
	/**
	 * Set only in initView and written only by init's success callback.
	 */
	TextView mScoreTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_menu_score);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		super.initView();
		setTitle("积分");
		mScoreTv = (TextView) findViewById(R.id.scoreText);
	}

	@Override
	protected void initEvents() {
		super.initView();
	}

	@Override
	protected void init() {
		super.initView();
		String memberID = AppData.getInstance().getString("memberid", "");
		VmxParams params = new VmxParams();
		params.put("memberId", memberID);

		VmatrixHandlerLogic.getInstance(this).post(
				"http://203.0.113.10/vmatrix/appMember/memberInfo.do", params,
				new VmatrixHandlerLogic.OnOrderHandleListener() {
					@Override
					public void onSuccess(String msg) {

						Map<String, Object> mMap = GsonTools.getMapData(msg);
						// The value is shown through toString, so it appears as the map holds it,
						// without any formatting.
						mScoreTv.setText(mMap.get("MemberScore").toString());

					}

					@Override
					public void onFailure(String errorCode, String msg) {
						BaseToast.show(MenuScoreActivity.this, msg);
					}
				});
	}
}
