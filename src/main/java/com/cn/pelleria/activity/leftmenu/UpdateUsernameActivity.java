/*
 * Edits the member's display name from a save action in the title bar. Saving trims the input,
 * rejects an empty name, and posts the member id and new name to the update endpoint. On success
 * the cached profile gets the new name, and the activity returns RESULT_UPDATE_USERNAME and
 * finishes. On failure it only shows a toast and stays open.
 */
package com.cn.pelleria.activity.leftmenu;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cn.pelleria.R;
import com.cn.pelleria.activity.BaseActivity;
import com.cn.pelleria.data.MyInformationCache;
import com.cn.pelleria.http.VmatrixHandlerLogic;
import com.cn.pelleria.http.VmxParams;
import com.cn.pelleria.utils.AppData;
import com.cn.pelleria.utils.BaseToast;

/**
 * 修改用户名
 * 
 */
public class UpdateUsernameActivity extends BaseActivity implements View.OnClickListener {
	private EditText mUsernameView;

	private TextView mSaveView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_update_username);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		mUsernameView = (EditText) findViewById(R.id.update_username_name);
		// The save button comes from the title bar held in mTitleView, not from this layout; it is
		// made visible and labelled here.
		mSaveView = (TextView) mTitleView.findViewById(R.id.other_title_right_function);
		mSaveView.setVisibility(View.VISIBLE);
		mSaveView.setText("保存");
		super.initView();
	}

	@Override
	protected void initEvents() {
		// The save listener is attached here, after initView has looked up mSaveView.
		mSaveView.setOnClickListener(this);
		super.initEvents();
	}

	@Override
	protected void init() {
		super.init();
		setTitle(getString(R.string.title_update_username));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.other_title_right_function: {
			// The name is trimmed, so input made only of spaces counts as empty and sends no
			// request.
			final String username = mUsernameView.getText().toString().trim();
			if (TextUtils.isEmpty(username)) {
				BaseToast.show(this, getString(R.string.message_null_name));
			} else {
				// The member id comes from AppData under "memberid", as in the phone-change
				// screen.
				String memberID=AppData.getInstance().getString("memberid", "");
				VmxParams params=new VmxParams();
				params.put("memberId", memberID);
				params.put("memberName", username);
				VmatrixHandlerLogic.getInstance(this).post("http://203.0.113.10/vmatrix/appMember/updateInfo.do", params, new VmatrixHandlerLogic.OnOrderHandleListener(){
					
					@Override
					public void onSuccess(String msg) {
						// The cache takes the trimmed name only after the server accepts it, then
						// the result is set and the screen closes.
						MyInformationCache.getInstance().getMyInfomation().setMemberName(username);
						BaseToast.show(UpdateUsernameActivity.this, getString(R.string.message_success_update_username));
						setResult(MyInformationActivity.RESULT_UPDATE_USERNAME);
						finish();
						
					}
					
					@Override
					public void onFailure(String errorCode, final String msg) {
						// Failure leaves the typed name in place so the user can press save again.
						BaseToast.show(UpdateUsernameActivity.this, getString(R.string.message_faild_update_username));

					}
				});
				
			}
			break;
		}

		default:
			break;
		}
	}
}
