/*
 * Drives the friend and member-relation screens end to end under Robolectric. Each test signs a
 * member in, opens the friends tab, searches a phone number on the add-member screen and follows
 * the intent that search starts into the member detail or the sub-card creation screen. The
 * helpers chain in that order. friendsTab comes first, so the friend list and the balance stored
 * under "money" are loaded before any search. search then returns the next started intent for the
 * caller to inspect or launch. Assertions check extras, toasts, dialogs and list rows against the
 * replies the tests expect from the server.
 */
package com.cn.pelleria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.pelleria.activity.MainActivity;
import com.cn.pelleria.activity.friend.AddMemberActivity;
import com.cn.pelleria.activity.friend.AutomaticCreateSonActivity;
import com.cn.pelleria.activity.friend.MemberDetailActivity;
import com.cn.pelleria.utils.AppData;
import com.cn.pelleria.view.cropper.ClipActivity;
import com.cn.pelleria.view.pullrefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class MemberRelationTest extends AppTestBase {



	/** 登录后的主界面，切到好友页，等好友列表载入 */
	private static MainActivity friendsTab(String phone, String memberId) {
		loggedIn(phone, memberId);
		MainActivity main = start(MainActivity.class, new Intent());
		click(main, R.id.radio_friend);
		// Both conditions are needed because the stored balance and the friend list load
		// separately. The tests treat two adapter entries as rows that are not friends, so more
		// than two means at least one friend has arrived; otherwise the empty view must be
		// showing.
		waitUntil(() -> !AppData.getInstance().getString("money", "").isEmpty()
				&& (friends(main).getAdapter().getCount() > 2 || friendsEmpty(main).isShown()));
		return main;
	}

	/** 好友页的“暂无数据”（别的标签页也有同名的提示） */
	private static View friendsEmpty(MainActivity main) {
		// The empty view is looked up through the list's parent because the same id also exists on
		// other tabs. A lookup from the activity root could return another tab's view.
		return ((View) main.findViewById(R.id.friend_list).getParent()).findViewById(R.id.loading_null);
	}

	private static ListView friends(MainActivity main) {
		// This is the inner ListView, whose adapter count includes the two entries that are not
		// friends.
		return ((PullToRefreshListView) main.findViewById(R.id.friend_list)).getRefreshableView();
	}

	/** 好友页右上角进入添加会员，输入手机号查询 */
	private static Intent search(MainActivity main, String phone) {
		click(main, R.id.home_right_iv);
		// Robolectric records started activities rather than launching them, so the add-member
		// screen is started by hand from the intent the main screen recorded.
		AddMemberActivity add = start(AddMemberActivity.class, shadowOf(main).getNextStartedActivity());
		type(add, R.id.phone_tv, phone);
		// The search button is pressed through ShopDetailJobsTest.tap rather than click. The
		// returned intent is whatever screen the search result opens.
		ShopDetailJobsTest.tap(add, R.id.other_title_right_like);
		return nextStarted(add);
	}


	@Test
	public void addMemberOpensDetailOrCreateChild() {
		MainActivity main = friendsTab("13800000001", "1");
		// A registered number opens the member detail with Mtype "2", the search screen as Source
		// and the found member's data as JSON text in "Data".
		Intent detail = search(main, "13800000002");
		assertEquals(MemberDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("2", detail.getStringExtra("Mtype"));
		assertEquals("AddMemberActivity", detail.getStringExtra("Source"));
		assertTrue(detail.getStringExtra("Data").contains("李娜"));

		// An unregistered number goes instead to sub-card creation, with the number passed in
		// "Phone".
		Intent create = search(main, "13900000009");
		assertEquals(AutomaticCreateSonActivity.class.getName(), create.getComponent().getClassName());
		assertEquals("13900000009", create.getStringExtra("Phone"));
	}

	@Test
	public void addMemberRefusesBadPhones() {
		loggedIn("13800000001", "1");
		AddMemberActivity add = start(AddMemberActivity.class, new Intent());
		// An empty entry and a ten-digit entry both fail the local format check, and the toast
		// appears at once. Resetting before each pass keeps the assertion from matching the
		// previous pass's toast.
		for (String phone : new String[] { "", "1380000000" }) {
			ShadowToast.reset();
			type(add, R.id.phone_tv, phone);
			click(add, R.id.other_title_right_like);
			assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		}
		// The signed-in member's own number passes the format check but is refused. That toast
		// arrives asynchronously, so it is awaited, and no screen is started.
		type(add, R.id.phone_tv, "13800000001");
		click(add, R.id.other_title_right_like);
		waitToast("不能添加自己");
		assertNull(shadowOf(add).getNextStartedActivity());
	}

	@Test
	public void memberDetailFromFriendsSetsBalanceAndDeletes() {
		MainActivity main = friendsTab("13800000001", "1");
		ListView list = friends(main);
		// Subtracting the two entries that are not friends leaves exactly one friend.
		assertEquals(1, list.getAdapter().getCount() - 2);
		// Position 1 is the first friend row, the one after the leading entry.
		list.performItemClick(null, 1, 1);
		Intent in = shadowOf(main).getNextStartedActivity();
		assertEquals("FragmentFriend", in.getStringExtra("Source"));
		MemberDetailActivity d = start(MemberDetailActivity.class, in);
		waitUntil(() -> "李娜".equals(text(d, R.id.name_tv)));
		assertEquals("200.00", text(d, R.id.set_money_text));

		click(d, R.id.set_money_text);
		View pop = popup().getContentView();
		// When the popup is opened from the friends list, the member-table section is hidden and
		// only the amount field remains.
		assertEquals(View.GONE, pop.findViewById(R.id.member_table).getVisibility());
		((EditText) pop.findViewById(R.id.money_number)).setText("150");
		pop.findViewById(R.id.add_ok).performClick();
		waitToast("修改成功");
		assertEquals("150", text(d, R.id.set_money_text));

		// Ending the relation needs a confirm dialog, whose right button confirms.
		click(d, R.id.end_member);
		ShadowDialog.getLatestDialog().findViewById(R.id.button_right).performClick();
		waitToast("删除成功");
		assertTrue(d.isFinishing());
		// Feeding the finished detail's result back to the main screen makes the friends tab
		// reload. With its only friend gone, the tab shows its empty view.
		shadowOf(main).receiveResult(in, shadowOf(d).getResultCode(), null);
		waitUntil(() -> friendsEmpty(main).isShown());
	}

	@Test
	public void memberDetailAsksToBecomeParentWithBalance() {
		// The third member's own balance is 150.00, which the amount popup quotes as its limit.
		MainActivity main = friendsTab("13800000003", "3");
		MemberDetailActivity d = start(MemberDetailActivity.class, search(main, "13800000002"));
		assertEquals("李娜", text(d, R.id.name_tv));
		// For a member reached through search, the end-relation section stays hidden.
		assertEquals(View.GONE, d.findViewById(R.id.end_member_layout).getVisibility());
		click(d, R.id.son_member);
		View pop = popup().getContentView();
		assertEquals("分配金额不能超过您的余额 150.00元", ((TextView) pop.findViewById(R.id.lump_sum)).getText().toString());
		((EditText) pop.findViewById(R.id.money_number)).setText("100");
		pop.findViewById(R.id.add_ok).performClick();
		// Sending 100, which is within the 150.00 balance, submits the request and closes the
		// detail.
		waitToast("您的请求已发送给对方");
		assertTrue(d.isFinishing());

		// 再查这个号码：申请已在等对方答复
		MemberDetailActivity again = start(MemberDetailActivity.class, search(main, "13800000002"));
		// Searching the same number again now yields Mtype "3". The detail opens with a dialog
		// pointing to the message center instead.
		assertEquals("3", again.getIntent().getStringExtra("Mtype"));
		Dialog tip = ShadowDialog.getLatestDialog();
		assertTrue(tip.isShowing());
		assertEquals("您或对方已申请主副卡关系，请在消息中心查看。",
				((TextView) tip.findViewById(R.id.textview_middle)).getText().toString());
	}

	@Test
	public void memberDetailChecksBalanceThenAsksToBecomeSub() {
		MainActivity main = friendsTab("13800000003", "3");
		MemberDetailActivity d = start(MemberDetailActivity.class, search(main, "13800000002"));
		click(d, R.id.son_member);
		View pop = popup().getContentView();
		// With no amount the popup refuses locally. A lone "." is refused the same way rather than
		// being read as zero.
		pop.findViewById(R.id.add_ok).performClick();
		assertEquals("请设置可用金额", ShadowToast.getTextOfLatestToast());
		((EditText) pop.findViewById(R.id.money_number)).setText(".");
		ShadowToast.reset();
		pop.findViewById(R.id.add_ok).performClick();
		assertEquals("请设置可用金额", ShadowToast.getTextOfLatestToast());
		((EditText) pop.findViewById(R.id.money_number)).setText("150.01");
		// 150.01 is one cent above the 150.00 balance and is already refused.
		pop.findViewById(R.id.add_ok).performClick();
		assertEquals("分配金额不能超过您的余额", ShadowToast.getTextOfLatestToast());
		// Cancel closes the popup without sending anything.
		pop.findViewById(R.id.add_no).performClick();
		assertFalse(popup().isShowing());

		// Asking to become the other member's sub card needs only a confirm dialog, with no
		// amount.
		click(d, R.id.father_member);
		ShadowDialog.getLatestDialog().findViewById(R.id.button_right).performClick();
		waitToast("您的请求已发送给对方");
		assertTrue(d.isFinishing());
		// 对方（李娜）登录后查我的号码：我已向她申请
		loggedIn("13800000002", "2");
		AddMemberActivity add = start(AddMemberActivity.class, new Intent());
		type(add, R.id.phone_tv, "13800000003");
		ShopDetailJobsTest.tap(add, R.id.other_title_right_like);
		assertEquals("4", nextStarted(add).getStringExtra("Mtype"));
	}

	/** 头像：拍照（相机把照片写到要求的位置），再裁剪 */
	private static void takeAvatar(AutomaticCreateSonActivity a) throws Exception {
		// Item 0 of the chooser is the camera. The camera intent names its output file in
		// EXTRA_OUTPUT, and the test writes a 300 by 200 JPEG there itself.
		click(a, R.id.automatic_head);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(a).getNextStartedActivity();
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		BufferedImage photo = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
		ImageIO.write(photo, "jpg", new File(out.getPath()));
		// Returning OK with no data tells the screen the photo is in the requested file. The
		// screen then starts the cropper, whose confirm result is handed back to set the avatar.
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		Intent clipIn = shadowOf(a).getNextStartedActivity();
		ClipActivity clip = start(ClipActivity.class, clipIn);
		click(clip, R.id.clip_sure_btn);
		shadowOf(a).receiveResult(clipIn, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
	}

	@Test
	public void createdChildAppearsInFriends() throws Exception {
		MainActivity main = friendsTab("13800000001", "1");
		// Searching an unregistered number lands on sub-card creation with the number already
		// filled in.
		AutomaticCreateSonActivity c = start(AutomaticCreateSonActivity.class, search(main, "13900000009"));
		assertEquals("13900000009", text(c, R.id.automatic_tel));
		takeAvatar(c);
		assertTrue(((ImageView) c.findViewById(R.id.automatic_head)).getDrawable() instanceof BitmapDrawable);
		type(c, R.id.automatic_username, "小张");
		type(c, R.id.automatic_money, "100");
		click(c, R.id.automatic_ok);
		waitToast("创建副卡会员成功");
		assertTrue(c.isFinishing());

		// Switching to another tab and back forces the friends list to reload. Two entries that
		// are not friends plus two friends make four, and the new sub card is the row at position
		// 2.
		click(main, R.id.radio_person);
		click(main, R.id.radio_friend);
		ListView list = friends(main);
		waitUntil(() -> list.getAdapter().getCount() == 4);
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("小张", ((TextView) row.findViewById(R.id.textName)).getText().toString());
		assertEquals("13900000009", ((TextView) row.findViewById(R.id.textPhone)).getText().toString());
	}

	@Test
	public void createChildChecksItsFields() throws Exception {
		MainActivity main = friendsTab("13800000001", "1");
		AutomaticCreateSonActivity c = start(AutomaticCreateSonActivity.class, search(main, "13900000009"));
		// The checks run in the order name, amount, avatar. The over-balance check comes after the
		// avatar check, so 1000.01 first reports the missing avatar.
		click(c, R.id.automatic_ok);
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		type(c, R.id.automatic_username, "小张");
		click(c, R.id.automatic_ok);
		assertEquals("请设置可用金额", ShadowToast.getTextOfLatestToast());
		type(c, R.id.automatic_money, "1000.01");
		click(c, R.id.automatic_ok);
		assertEquals("请上传头像", ShadowToast.getTextOfLatestToast());
		// a gallery answer with no file path behind it
		click(c, R.id.automatic_head);
		// Item 1 is the gallery. A content URI that no provider resolves to a file path makes
		// loading fail with a toast, and no cropper is started.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(c).getNextStartedActivity();
		shadowOf(c).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://photos.example/1")));
		assertEquals("图片加载失败", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(c).getNextStartedActivity());
		takeAvatar(c);
		// Once an avatar is set, "." is still refused as no amount, and 1000.01 now fails against
		// the stored balance.
		type(c, R.id.automatic_money, ".");
		click(c, R.id.automatic_ok);
		assertEquals("请设置可用金额", ShadowToast.getTextOfLatestToast());
		type(c, R.id.automatic_money, "1000.01");
		click(c, R.id.automatic_ok);
		assertEquals("分配金额不能超过您的余额", ShadowToast.getTextOfLatestToast());
		// balance not known here: the server weighs the amount
		AppData.getInstance().setString("money", "");
		click(c, R.id.automatic_ok);
		waitToast("注册失败，请稍后重试");
		assertFalse(c.isFinishing());
	}

	@Test
	public void memberDetailWithoutBrandList() {
		loggedIn("13800000003", "3");
		// The detail is started directly with hand-built extras whose JSON has no brand list. The
		// name must still show and the place field stays empty.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), MemberDetailActivity.class);
		in.putExtra("Source", "AddMemberActivity");
		in.putExtra("Mtype", "5");
		in.putExtra("Data", "{\"MemberId\":\"2\",\"MemberName\":\"李娜\",\"MemberScore\":\"80\",\"Balance\":\"0.00\"}");
		MemberDetailActivity d = start(MemberDetailActivity.class, in);
		assertEquals("李娜", text(d, R.id.name_tv));
		assertEquals("", text(d, R.id.place_tv));
	}
}
