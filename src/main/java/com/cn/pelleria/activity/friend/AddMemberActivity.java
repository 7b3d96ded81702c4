/*
 * Lets a member look up a phone number before adding it as a sub-member. The number is checked
 * locally, then posted with the stored member id, and the server's reply decides which screen
 * opens next. onCreate inflates the layout, initView binds the title bar and phone field and
 * schedules the keyboard to appear, and initEvents wires the close and search icons to onClick. A
 * successful reply is parsed into a map and handed to JumpPageMethod. onPause hides the keyboard
 * again.
 */
package com.cn.pelleria.activity.friend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.pelleria.R;
import com.cn.pelleria.http.VmatrixHandlerLogic;
import com.cn.pelleria.http.VmatrixHandlerLogic.OnOrderHandleListener;
import com.cn.pelleria.http.VmxParams;
import com.cn.pelleria.utils.AppData;
import com.cn.pelleria.utils.BaseToast;
import com.cn.pelleria.utils.GsonTools;
import com.cn.pelleria.utils.StringTools;

import java.util.Map;

/**
 * @ClassName: AddMemberActivity
 * @Description: 添加会员界面
 */
public class AddMemberActivity extends Activity implements OnClickListener {
	private ImageView mTitleLeft,mRightIv;
	private TextView mTitleTv;

	/**
	 * Phone number typed by the user; JumpPageMethod reads it again when the reply arrives, so
	 * case 6 forwards whatever the field holds at that moment.
	 */
	private EditText mPhoneEv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_member);
		// initView must run first because initEvents sets listeners on the views that initView
		// looks up.
		initView();
		initEvents();

	}

	/**
	 * @Title: initView
	 * @Description: 控件初始化（初始化所有控件控件默认属性）
	 */
	public void initView() {
		mTitleLeft = (ImageView) findViewById(R.id.other_title_close);
		mTitleTv = (TextView) findViewById(R.id.other_title);
		mTitleTv.setText("添加会员");

		mRightIv = (ImageView) findViewById(R.id.other_title_right_like);
		// The shared title bar's right icon is reused here as the search button.
		mRightIv.setImageResource(R.drawable.icon_search);
		mRightIv.setVisibility(View.VISIBLE);

		mPhoneEv = (EditText) findViewById(R.id.phone_tv);

		// The half-second delay on a background thread lets the freshly inflated field attach to
		// the window before the keyboard is requested.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(500);
					showSoftInput(AddMemberActivity.this, mPhoneEv);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * @Title: initEvents
	 * @Description:设置监听事件
	 */
	public void initEvents() {
		mTitleLeft.setOnClickListener(this);
		mRightIv.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.other_title_close:
			finish();
			break;
		case R.id.other_title_right_like:// 查询号码操作
			// An empty field and a number rejected by isLocalPhoneNumber both show the same error
			// toast, and nothing is sent.
			if (TextUtils.isEmpty(mPhoneEv.getText().toString())
					|| !StringTools.isLocalPhoneNumber(mPhoneEv.getText()
							.toString())) {
				BaseToast.show(this,
						getString(R.string.messages_error_phone_num));
			} else {
				// Falls back to an empty string when no member id is stored, and sends that value
				// unchanged.
				String memberID = AppData.getInstance().getString("memberid", "");
				VmxParams params = new VmxParams();

				params.put("memberId", memberID);
				params.put("telphoneNum", mPhoneEv.getText().toString());

				VmatrixHandlerLogic.getInstance(this).post("http://203.0.113.10/vmatrix/appMember/appAddSubMemeberFirst.do",
						params, new OnOrderHandleListener() {

							@Override
							public void onSuccess(String result) {
								JumpPageMethod(GsonTools.getMapData(result));

							}

							@Override
							public void onFailure(String errorNo, String msg) {
								BaseToast.show(AddMemberActivity.this, msg);
							}
						});
			}
			break;

		}
	}

	/**
	 * Routes on the reply's Mtype text. Values 1 to 5 all open MemberDetailActivity, passing the
	 * whole reply re-serialised as Data and the same Mtype as a string, so text "3" gives an Mtype
	 * extra of "3". A value of 6 opens AutomaticCreateSonActivity with only the phone number. Any
	 * other number opens nothing.
	 */
	private void JumpPageMethod(Map<String, Object> map) {
		if (!TextUtils.isEmpty(map.get("Mtype").toString())) {
			switch (Integer.valueOf(map.get("Mtype").toString())) {
			case 1:
				Intent intent = new Intent(AddMemberActivity.this,
						MemberDetailActivity.class);
				intent.putExtra("Source", "AddMemberActivity");
				intent.putExtra("Data", GsonTools.getMapJson(map));
				intent.putExtra("Mtype", "1");
				startActivity(intent);
				break;
			case 2:
				Intent intent2 = new Intent(AddMemberActivity.this,
						MemberDetailActivity.class);
				intent2.putExtra("Source", "AddMemberActivity");
				intent2.putExtra("Data", GsonTools.getMapJson(map));
				intent2.putExtra("Mtype", "2");
				startActivity(intent2);
				break;
			case 3:
				Intent intent3 = new Intent(AddMemberActivity.this,
						MemberDetailActivity.class);
				intent3.putExtra("Source", "AddMemberActivity");
				intent3.putExtra("Data", GsonTools.getMapJson(map));
				intent3.putExtra("Mtype", "3");
				startActivity(intent3);
				break;
			case 4:
				Intent intent4 = new Intent(AddMemberActivity.this,
						MemberDetailActivity.class);
				intent4.putExtra("Source", "AddMemberActivity");
				intent4.putExtra("Data", GsonTools.getMapJson(map));
				intent4.putExtra("Mtype", "4");
				startActivity(intent4);
				break;
			case 5:
				Intent intent5 = new Intent(AddMemberActivity.this,
						MemberDetailActivity.class);
				intent5.putExtra("Source", "AddMemberActivity");
				intent5.putExtra("Data", GsonTools.getMapJson(map));
				intent5.putExtra("Mtype", "5");
				startActivity(intent5);
				break;
			case 6:
				Intent intent6 = new Intent(AddMemberActivity.this,
						AutomaticCreateSonActivity.class);
				// AutomaticCreateSonActivity shows this extra in its read-only phone label.
				intent6.putExtra("Phone", mPhoneEv.getText().toString());
				startActivity(intent6);
				break;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard so it does not stay open over the screen that opens next.
		imm.hideSoftInputFromWindow(mPhoneEv.getWindowToken(), 0);
	}

	/**
	 * 直接调用系统键盘
	 * 
	 * @param et
	 *            焦点View
	 */
	public static void showSoftInput(Activity act, View et) {
		if (et == null) {
			et = act.getCurrentFocus();
		}
		if (et != null) {
			final InputMethodManager imm = (InputMethodManager) act
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(et, 0);
		}
	}
}
