/*
 * Collects free-text feedback and posts it with the stored member id when the OK text is tapped.
 * On success the screen closes; on failure it stays open with the text kept, and empty input is
 * rejected before any request.
 */
package com.cn.pelleria.activity.leftmenu;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cn.pelleria.R;
import com.cn.pelleria.activity.BaseActivity;
import com.cn.pelleria.http.VmatrixHandlerLogic;
import com.cn.pelleria.http.VmxParams;
import com.cn.pelleria.utils.AppData;
import com.cn.pelleria.utils.BaseToast;

public class SettingsOpinionActivity extends BaseActivity implements View.OnClickListener {

	private TextView mOkText;
	private EditText mOpinionEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_menu_opinion);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		super.initView();
		setTitle(getString(R.string.setting_opinion));
		mOkText = (TextView) findViewById(R.id.ok_text);
		mOpinionEdit = (EditText) findViewById(R.id.opinion_edit);
	}

	@Override
	protected void initEvents() {
		super.initEvents();
		mOkText.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ok_text:
			// TextUtils.isEmpty only rejects zero-length text, so input made only of spaces is
			// still sent.
			if (!TextUtils.isEmpty(mOpinionEdit.getText().toString())){
				// A missing member id falls back to an empty string and is sent as is.
				String memberID = AppData.getInstance().getString("memberid", "");
				VmxParams params = new VmxParams();
				params.put("memberId", memberID);
				params.put("content", mOpinionEdit.getText().toString());
				VmatrixHandlerLogic.getInstance(this).post("http://203.0.113.10/vmatrix//opinionsApp/insert.do", params,
						new VmatrixHandlerLogic.OnOrderHandleListener() {
							
							public void onSuccess(String message) {
								BaseToast.show(SettingsOpinionActivity.this, getString(R.string.message_success_opinion));
								// Closing only after the server confirms leaves the typed text in
								// place when the request fails.
								finish();
							}
							
							public void onFailure(String errorCode, String msg) {
								BaseToast.show(SettingsOpinionActivity.this, getString(R.string.message_error_opinion));
							}
							
						});
			} else {
				BaseToast.show(this, getString(R.string.message_null_opinion));
			}
			
			break;

		default:
			break;
		}
	}
}
