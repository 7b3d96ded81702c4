/*
 * Posts a shop review and closes on success. The shop id comes from the launching intent and the
 * member id from AppData. Tapping the commit view sends the shop id, member id and typed text to
 * the comment endpoint. On success the activity sets RESULT_COMMENTS as its result, shows a toast
 * and finishes; on failure it only shows a toast, so the user can retry.
 */
package com.cn.pelleria.activity.shop;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cn.pelleria.R;
import com.cn.pelleria.activity.BaseActivity;
import com.cn.pelleria.http.VmatrixHandlerLogic;
import com.cn.pelleria.http.VmxParams;
import com.cn.pelleria.utils.AppData;
import com.cn.pelleria.utils.BaseToast;

public class WriteCommentActivity extends BaseActivity {

	private EditText mCommentsView;
	private TextView mCommitView;
	private String ShopID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_comment);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		super.initView();
		setTitle("点评");
		mCommentsView = (EditText) findViewById(R.id.comment_content);
		mCommitView = (TextView) findViewById(R.id.comment_commit);
	}

	@Override
	protected void init() {
		super.init();
		// The value is null if the caller did not put a "ShopID" extra.
		ShopID = getIntent().getStringExtra("ShopID");
	}

	@Override
	protected void initEvents() {
		super.initEvents();
		mCommitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The member id falls back to an empty string when none is stored.
				String memberID = AppData.getInstance().getString("memberid", "");
				VmxParams params = new VmxParams();
				params.put("shopId", ShopID);
				params.put("memberId", memberID);
				// The text is sent exactly as typed; nothing here checks for empty input.
				params.put("content", mCommentsView.getText().toString());

				VmatrixHandlerLogic.getInstance(WriteCommentActivity.this).post(
						"http://203.0.113.10/vmatrix/appComment/insertComment.do", params,
						new VmatrixHandlerLogic.OnOrderHandleListener() {
							@Override
							public void onSuccess(String msg) {
								// The result is set before finish so that the calling screen
								// receives RESULT_COMMENTS when this one closes.
								setResult(ShopDetailActivity.RESULT_COMMENTS);
								BaseToast.show(WriteCommentActivity.this, getString(R.string.message_success_comments));
								finish();
							}

							@Override
							public void onFailure(String errorCode, String msg) {
								BaseToast.show(WriteCommentActivity.this, getString(R.string.message_faild_comments));
							}
						});
			}
		});
	}
}
