/*
 * Shows a card-linking request from another member and lets the user accept or reject it. The
 * intent from MenuMessagesActivity supplies RelatedId, RelatedMemberId and Type. init posts the
 * two ids, then fills in the avatar, name and score, and picks the relation label and the two rule
 * texts by Type: "1" is the main card and "2" the sub card. Both buttons post RelatedId with
 * result "1" to accept or "2" to reject to the same endpoint. On success the screen sets
 * MenuMessagesNum as its result and finishes, which makes the message list reload.
 */
package com.cn.pelleria.activity.leftmenu;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.pelleria.R;
import com.cn.pelleria.activity.BaseActivity;
import com.cn.pelleria.http.VmatrixHandlerLogic;
import com.cn.pelleria.http.VmxParams;
import com.cn.pelleria.utils.BaseToast;
import com.cn.pelleria.utils.GsonTools;
import com.cn.pelleria.utils.ImageUtil;

import java.util.Map;

/**
 * 消息详情
 * 
 */
public class MessagesDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView mThumbView;
	private TextView mNameTv;
	private TextView mIntegralTv;
	private TextView mMemberNameTv;
	TextView mMessagesOk;
	TextView mMessagesNo;
	/**
	 * Holds the last detail reply; it is written only in init's success callback.
	 */
	Map<String, Object> mMap;
	private TextView mRelationTv;
	TextView mBodyText1;
	TextView mBodyText2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_messages_detail);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		super.initView();
		setTitle("消息详情");
		mThumbView = (ImageView) findViewById(R.id.thumbPic);
		mNameTv = (TextView) findViewById(R.id.name_tv);
		mIntegralTv = (TextView) findViewById(R.id.integral_tv);
		mMessagesOk = (TextView) findViewById(R.id.messages_ok);
		mMessagesNo = (TextView) findViewById(R.id.messages_no);
		mMemberNameTv = (TextView) findViewById(R.id.member_name_tv);
		mRelationTv = (TextView) findViewById(R.id.relation_tv);
		mBodyText1 = (TextView) findViewById(R.id.body_text1);
		mBodyText2 = (TextView) findViewById(R.id.body_text2);
	}

	@Override
	protected void initEvents() {
		super.initEvents();
		mMessagesOk.setOnClickListener(this);
		mMessagesNo.setOnClickListener(this);
	}

	@Override
	protected void init() {
		super.init();
		VmxParams params = new VmxParams();
		params.put("relatedId", getIntent().getStringExtra("RelatedId"));
		params.put("relatedMemberId",
				getIntent().getStringExtra("RelatedMemberId"));

		VmatrixHandlerLogic.getInstance(this).post(
				"http://203.0.113.10/vmatrix/appMember/appAddSubMemeberThird.do", params,
				new VmatrixHandlerLogic.OnOrderHandleListener() {
					@Override
					public void onSuccess(String msg) {
						mMap = GsonTools.getMapData(msg);
						mThumbView.setTag(mMap.get("ImgView").toString());
						// Loads the avatar at 90 by 90 with the default avatar drawable; the
						// callback puts the bitmap into whichever ImageView it is given.
						ImageUtil.setThumbnailView(mMap.get("ImgView")
								.toString(),
								new ImageUtil.ImageCallback() {
									public void loadImage(
											ImageView imgView,
											Bitmap bitmap) {
										imgView.setImageBitmap(bitmap);
									}
								}, R.drawable.deafult_avatar, mThumbView,
								MessagesDetailActivity.this, false, 90, 90);
						mNameTv.setText(mMap.get("MemberName").toString());
						mIntegralTv.setText(mMap.get("MemberScore").toString());
						// Copied from mNameTv, so both views show the same MemberName.
						mMemberNameTv.setText(mNameTv.getText().toString());
						// Type "1" marks the other member as the main card, and the texts describe
						// using their stored value and discount. Type "2" reverses the roles. Any
						// other Type leaves these views as the layout defines them.
						if ("1".equals(getIntent().getStringExtra("Type"))) {
							mRelationTv.setText("主卡");
							mBodyText1
									.setText("1.在对方设定的限额内，您可以在对方所有合作商铺使用对方的储值，对方可以设定您的最高消费金额。");
							mBodyText2
									.setText("2.您去所有的合作商户中消费，均可以享受对方拥有的折扣，其消费金额记入对方的积分。");
						} else if ("2".equals(getIntent().getStringExtra("Type"))) {
							mRelationTv.setText("副卡");
							mBodyText1
									.setText("1.在您设定的限额内，对方可以在您所有合作商铺使用您的储值，您可以设定对方最高消费金额。");
							mBodyText2
									.setText("2.对方去所有的合作商户中消费，均可以享受您的折扣，其消费金额记入您的积分。");
						}
					}

					@Override
					public void onFailure(String errorCode, String msg) {
						BaseToast.show(MessagesDetailActivity.this, msg);
					}
				});
	}

	@Override
	public void onClick(View v) {
		VmxParams params = new VmxParams();
		params.put("relatedId", getIntent().getStringExtra("RelatedId"));
		// Both buttons send the same relatedId to the same endpoint and differ only in the result
		// value.
		switch (v.getId()) {
		case R.id.messages_ok:
			// 1:同意 2：拒绝
			params.put("result", "1");
			VmatrixHandlerLogic.getInstance(this).post(
					"http://203.0.113.10/vmatrix/appMember/appAddSubMemeberFour.do", params,
					new VmatrixHandlerLogic.OnOrderHandleListener() {
						@Override
						public void onSuccess(String msg) {
							BaseToast.show(MessagesDetailActivity.this, "已同意对方请求");
							// MenuMessagesActivity checks for this result code in onActivityResult
							// and reloads its list.
							setResult(MenuMessagesActivity.MenuMessagesNum);
							finish();
						}

						@Override
						public void onFailure(String errorCode,
								String msg) {
							// On failure the screen stays open, so the user can press either
							// button again.
							BaseToast.show(MessagesDetailActivity.this, msg);
						}
					});
			break;
		case R.id.messages_no:
			// 1：同意 2：拒绝
			params.put("result", "2");
			VmatrixHandlerLogic.getInstance(this).post(
					"http://203.0.113.10/vmatrix/appMember/appAddSubMemeberFour.do", params,
					new VmatrixHandlerLogic.OnOrderHandleListener() {
						@Override
						public void onSuccess(String msg) {
							BaseToast.show(MessagesDetailActivity.this, "已拒绝对方请求");
							setResult(MenuMessagesActivity.MenuMessagesNum);
							finish();
						}

						@Override
						public void onFailure(String errorCode,
								String msg) {
							BaseToast.show(MessagesDetailActivity.this, msg);
						}
					});
			break;
		}
	}
}
