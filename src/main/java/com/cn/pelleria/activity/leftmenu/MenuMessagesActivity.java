/*
 * Lists the member's push messages and opens the detail screen for relation requests. init posts
 * the stored member id, converts the reply into a list of maps with GsonTools, and installs a new
 * MessagesAdapter. It then clears the haveUnread flag and broadcasts "unread_message" so listeners
 * can update their unread state. Tapping a row whose Type is not "3" starts MessagesDetailActivity
 * for a result. When that screen returns MenuMessagesNum, init runs again and reloads the list.
 */
package com.cn.pelleria.activity.leftmenu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cn.pelleria.R;
import com.cn.pelleria.activity.BaseActivity;
import com.cn.pelleria.adapter.MessagesAdapter;
import com.cn.pelleria.http.VmatrixHandlerLogic;
import com.cn.pelleria.http.VmxParams;
import com.cn.pelleria.utils.AppData;
import com.cn.pelleria.utils.BaseToast;
import com.cn.pelleria.utils.GsonTools;

import java.util.List;
import java.util.Map;

public class MenuMessagesActivity extends BaseActivity {
	private ListView mListView;

	private MessagesAdapter mAdapter;
	/**
	 * Used as the request code here and as the result code that MessagesDetailActivity sets after
	 * accept or reject.
	 */
	public static final int MenuMessagesNum = 1000;
	/**
	 * Filled by init and read by position in ItemClickListener, so its order must match the
	 * adapter's rows.
	 */
	List<Map<String, Object>> mList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_menu_messages);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		super.initView();
		setTitle("消息中心");
		mListView = (ListView) findViewById(R.id.messages_list);
	}

	@Override
	protected void initEvents() {
		super.initView();
		mListView.setOnItemClickListener(new ItemClickListener());
	}

	@Override
	protected void init() {
		super.initView();
		String memberID = AppData.getInstance().getString("memberid", "");
		VmxParams params = new VmxParams();
		params.put("memberId", memberID);

		VmatrixHandlerLogic.getInstance(this).post(
			"http://203.0.113.10/vmatrix/appPush/pustList.do", params,
			new VmatrixHandlerLogic.OnOrderHandleListener() {
				@Override
				public void onSuccess(String msg) {
					// Each reload replaces both the list and the adapter instead of updating the
					// old ones.
					mList = GsonTools.getListData(msg);
					mAdapter = new MessagesAdapter(MenuMessagesActivity.this,
							mList);
					mListView.setAdapter(mAdapter);
					// The unread flag is cleared only after a successful load, never on failure.
					AppData.getInstance().setBoolean("haveUnread", false);
					Intent in = new Intent();
					in.setAction("unread_message");
					sendBroadcast(in);
				}

				@Override
				public void onFailure(String errorCode, String msg) {
					BaseToast.show(MenuMessagesActivity.this, msg);
				}
			});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch is on resultCode, not requestCode, so any child screen that returns
		// MenuMessagesNum triggers a reload.
		switch (resultCode) {
		case MenuMessagesNum: {
			init();
			break;
		}
		}
	}

	public class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Rows of Type "3" open nothing. Other rows pass Type, RelatedId and RelatedMemberId
			// to the detail screen as strings.
			if (!"3".equals(mList.get(position).get("Type").toString())) {
				Intent intent = new Intent(MenuMessagesActivity.this,
						MessagesDetailActivity.class);
				intent.putExtra("Type", mList.get(position).get("Type")
						.toString());
				intent.putExtra("RelatedId", mList.get(position)
						.get("RelatedId").toString());
				intent.putExtra("RelatedMemberId", mList.get(position)
						.get("RelatedMemberId").toString());
				startActivityForResult(intent, MenuMessagesNum);
			}
		}

	}
}
