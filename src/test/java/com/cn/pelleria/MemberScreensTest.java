/*
 * Exercises the left-menu member screens, the person tab and the profile editors under Robolectric
 * with native graphics, so bitmaps compress and decode as real JPEG files. Tests sign a member in,
 * start a screen from a plain intent and wait for its rows or toasts. They then start any
 * follow-up screen from the intent it recorded and pass that screen's result back, as a user's
 * round trip would. The Gallery provider and pickAvatar answer the avatar chooser the way a camera
 * or gallery app would. personTab empties MyInformationCache so that a fresh member-info reply is
 * awaited before anything is read from it.
 */
package com.cn.pelleria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.pelleria.activity.MainActivity;
import com.cn.pelleria.activity.leftmenu.AccountBlanceActivity;
import com.cn.pelleria.activity.leftmenu.MenuMessagesActivity;
import com.cn.pelleria.activity.leftmenu.MenuScoreActivity;
import com.cn.pelleria.activity.leftmenu.MessagesDetailActivity;
import com.cn.pelleria.activity.leftmenu.MyConlectionsActivity;
import com.cn.pelleria.activity.leftmenu.MyInformationActivity;
import com.cn.pelleria.activity.leftmenu.MyRecordsActivity;
import com.cn.pelleria.activity.leftmenu.PerfectInformationActivity;
import com.cn.pelleria.activity.leftmenu.UpdatePhoneActivity;
import com.cn.pelleria.activity.leftmenu.UpdateUsernameActivity;
import com.cn.pelleria.activity.selection.SelectionDetailActivity;
import com.cn.pelleria.activity.shop.ShopDetailActivity;
import com.cn.pelleria.data.MyInformationCache;
import com.cn.pelleria.entity.AccountModel;
import com.cn.pelleria.entity.MyInformationEntity;
import com.cn.pelleria.fragment.FragmentPerson;
import com.cn.pelleria.utils.AppData;
import com.cn.pelleria.utils.AvatarManager;
import com.cn.pelleria.view.cropper.ClipActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/** Issue 5, jobs 1–7: the member screens of the left menu, the person tab and the settings. */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real JPEG files for the avatar
public class MemberScreensTest extends AppTestBase {

	/** The media store as the gallery leaves it: any picked image resolves to the file in "path". */
	public static class Gallery extends ContentProvider {
		/**
		 * This field is static, so every registration of the provider shares it. It must be set
		 * before the provider is queried, because query returns it for any URI.
		 */
		static String path;

		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			// The cursor has a single row in the media DATA column, which is how a picked URI is
			// turned into a file path here. The projection, selection and sort order are ignored.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { path });
			return c;
		}
		@Override public String getType(Uri u) { return "image/jpeg"; }
		/**
		 * Writes are not supported: insert returns null, and delete and update report zero rows.
		 */
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	private static Intent intent(Class<?> c) {
		// Builds an explicit intent on the application context, since these screens are started
		// without a caller activity.
		return new Intent(RuntimeEnvironment.getApplication(), c);
	}




	/** Row i of a list as it is laid out on screen. */
	private static View row(ListView list, int i) {
		// getChildAt indexes only laid-out children, so this waits until row i exists. i counts
		// on-screen rows, including group rows of expandable lists.
		waitUntil(() -> list.getChildCount() > i);
		return list.getChildAt(i);
	}

	private static void clickRow(ListView list, int i) {
		// Passes i as both the position and the id.
		list.performItemClick(row(list, i), i, i);
	}

	private static Intent started(Activity a, Class<?> c) {
		// Failing here on a wrong target class stops a test before it starts the wrong screen.
		Intent in = nextStarted(a);
		assertEquals(c.getName(), in.getComponent().getClassName());
		return in;
	}

	/** The person tab, once FragmentPerson's memberInfo reply has filled MyInformationCache. */
	private static MainActivity personTab() {
		// An empty entity leaves the member name null, so the wait below can end only after a new
		// memberInfo reply has filled the cache.
		MyInformationCache.getInstance().init(new MyInformationEntity());
		MainActivity main = start(MainActivity.class, null);
		click(main, R.id.radio_person);
		waitUntil(() -> MyInformationCache.getInstance().getMyInfomation().getMemberName() != null);
		return main;
	}

	/**
	 * Picks an avatar as a user does: the head → "拍照" (the camera writes its photo) or "从相册选择" (the gallery
	 * returns the document doc of the given provider), then ClipActivity crops it and its result comes back.
	 */
	private static void pickAvatar(Activity a, int headId, String provider, String doc) throws Exception {
		// A null document means the camera path, chooser item 0; otherwise item 1, the gallery, is
		// used.
		boolean camera = doc == null;
		click(a, headId);
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(camera ? 0 : 1);
		Intent pick = shadowOf(a).getNextStartedActivity();
		// The camera photo goes to AvatarManager's save path and name, and the gallery file uses
		// its own name in the same directory. Either way a 40 by 30 solid-colour JPEG is written,
		// so the cropper gets a real image.
		File photo = new File(AvatarManager.photoSavePath, camera ? AvatarManager.photoSaveName : "gallery.jpg");
		photo.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		Intent data = null;
		if (camera) {
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pick.getAction());
		} else {
			assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
			// Gallery is registered under both the media authority and the media documents
			// authority. Whichever one the screen queries then resolves to the written file.
			Gallery.path = photo.getPath();
			Robolectric.setupContentProvider(Gallery.class, "media");
			Robolectric.setupContentProvider(Gallery.class, "com.android.providers.media.documents");
			// The document URI is built from the given authority and id. Callers pass a downloads
			// id with no colon and a media id of the form type:number.
			data = new Intent().setData(DocumentsContract.buildDocumentUri(provider, doc));
		}
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, data);
		Intent toClip = started(a, ClipActivity.class);
		// The cropper must receive exactly the written file's path, which shows the result was
		// resolved to that file.
		assertEquals(photo.getPath(), toClip.getStringExtra("path"));
		ClipActivity clip = start(ClipActivity.class, toClip);
		click(clip, R.id.clip_sure_btn);
		shadowOf(a).receiveResult(toClip, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
	}

	// ---------------------------------------------------------------- job 1

	@Test
	public void balanceShowsBrandsWithTheirMemberCards() {
		loggedIn("13800000001", "1");
		AccountBlanceActivity a = start(AccountBlanceActivity.class, intent(AccountBlanceActivity.class));
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.category_new_expandList);
		// Two brands load, and the first comes expanded. Its group row is followed by its two card
		// rows, so the second brand's group row sits at index 3.
		waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getExpandableListAdapter().getGroupCount() == 2);
		// the first brand comes expanded: own card and the sub card of 李娜, summed
		assertEquals("味道江南", text(row(list, 0), R.id.account_name));
		// The group total of 600.00 is the own card's 500.00 plus the sub card's 100.00.
		assertEquals("600.00元", text(row(list, 0), R.id.account_balance));
		assertEquals("张伟", text(row(list, 1), R.id.account_sub_name));
		assertEquals("500.00元", text(row(list, 1), R.id.account_sub_balance));
		assertEquals("李娜", text(row(list, 2), R.id.account_sub_name));
		assertEquals("100.00元", text(row(list, 2), R.id.account_sub_balance));
		assertEquals("悦动健身", text(row(list, 3), R.id.account_name));
		assertEquals("300.00元", text(row(list, 3), R.id.account_balance));
	}

	// ---------------------------------------------------------------- job 2

	@Test
	public void acceptingARequestRelatesTheMembersAndReloadsTheMessages() {
		loggedIn("13800000001", "1");
		MenuMessagesActivity m = start(MenuMessagesActivity.class, intent(MenuMessagesActivity.class));
		ListView list = (ListView) m.findViewById(R.id.messages_list);
		// The first message is a sub-card request. Clicking it passes type "2", the related record
		// id and the requester's member id.
		assertEquals("王芳", text(row(list, 0), R.id.title_center_tv));
		assertEquals("王芳申请成为您的副卡会员", text(row(list, 0), R.id.contents_tv));
		clickRow(list, 0);
		Intent toDetail = started(m, MessagesDetailActivity.class);
		assertEquals("2", toDetail.getStringExtra("Type"));
		assertEquals("R1", toDetail.getStringExtra("RelatedId"));
		assertEquals("3", toDetail.getStringExtra("RelatedMemberId"));

		MessagesDetailActivity d = start(MessagesDetailActivity.class, toDetail);
		waitUntil(() -> "王芳".equals(text(d, R.id.name_tv)));
		assertEquals("60", text(d, R.id.integral_tv));
		assertEquals("副卡", text(d, R.id.relation_tv));
		click(d, R.id.messages_ok);
		waitToast("已同意对方请求");
		assertTrue(d.isFinishing());
		// Feeding the detail's result back makes the message list reload and mark the request as
		// answered.
		shadowOf(m).receiveResult(toDetail, shadowOf(d).getResultCode(), null);
		waitUntil(() -> "已同意".equals(text(row(list, 0), R.id.title_left_tv)));

		// 王芳 is now 张伟's sub card: her card shows in his balance
		AccountBlanceActivity b = start(AccountBlanceActivity.class, intent(AccountBlanceActivity.class));
		ExpandableListView cards = (ExpandableListView) b.findViewById(R.id.category_new_expandList);
		// Accepting adds the requester's brand as a third group in the balance.
		waitUntil(() -> cards.getExpandableListAdapter().getGroupCount() == 3);
		assertEquals("时光咖啡", ((AccountModel) cards.getExpandableListAdapter().getGroup(2)).getBrandCNName());
		// opening 时光咖啡 closes 味道江南: each brand's arrow shows its own state
		clickRow(cards, 4);
		waitUntil(() -> "时光咖啡".equals(text(row(cards, 2), R.id.account_name)));
		int[] arrows = { R.drawable.icon_right_arrow, R.drawable.icon_right_arrow, R.drawable.icon_bottom_arrow };
		for (int i = 0; i < arrows.length; i++) {
			assertEquals(b.getDrawable(arrows[i]).getConstantState(),
					((ImageView) row(cards, i).findViewById(R.id.account_arrow)).getDrawable().getConstantState());
		}
	}

	@Test
	public void decliningLeavesNoRelationAndAnAnsweredRequestIsRefused() {
		loggedIn("13800000001", "1");
		MenuMessagesActivity m = start(MenuMessagesActivity.class, intent(MenuMessagesActivity.class));
		ListView list = (ListView) m.findViewById(R.id.messages_list);
		clickRow(list, 1); // Type 3, the system message: opens nothing
		assertNull(shadowOf(m).getNextStartedActivity());
		clickRow(list, 0);
		Intent toDetail = started(m, MessagesDetailActivity.class);
		MessagesDetailActivity d = start(MessagesDetailActivity.class, toDetail);
		waitUntil(() -> "王芳".equals(text(d, R.id.name_tv)));
		click(d, R.id.messages_no);
		waitToast("已拒绝对方请求");
		shadowOf(m).receiveResult(toDetail, shadowOf(d).getResultCode(), null);
		waitUntil(() -> "已拒绝".equals(text(row(list, 0), R.id.title_left_tv)));

		// the same request answered again (a detail opened before the answer): the server refuses, the screen stays
		MessagesDetailActivity again = start(MessagesDetailActivity.class, toDetail);
		waitUntil(() -> "王芳".equals(text(again, R.id.name_tv)));
		click(again, R.id.messages_ok);
		waitToast("该申请已处理");
		// A refused answer leaves the detail screen open.
		assertFalse(again.isFinishing());

		AccountBlanceActivity b = start(AccountBlanceActivity.class, intent(AccountBlanceActivity.class));
		ExpandableListView cards = (ExpandableListView) b.findViewById(R.id.category_new_expandList);
		waitUntil(() -> cards.getVisibility() == View.VISIBLE);
		// Declining adds no brand, so the balance keeps its two groups.
		assertEquals(2, cards.getExpandableListAdapter().getGroupCount());
	}

	// ---------------------------------------------------------------- job 3

	@Test
	public void scoreShowsTheMemberScore() {
		loggedIn("13800000002", "2");
		// With an empty Score extra, the shown value arrives with a later load, hence the wait.
		MenuScoreActivity s = start(MenuScoreActivity.class, intent(MenuScoreActivity.class).putExtra("Score", ""));
		waitUntil(() -> "120".equals(text(s, R.id.scoreText)));
		assertEquals("积分", text(s, R.id.other_title));
	}

	// ---------------------------------------------------------------- job 4

	@Test
	public void collectionsOpenTheirDetailsAndReloadOnReturn() {
		loggedIn("13800000001", "1");
		MyConlectionsActivity c = start(MyConlectionsActivity.class, intent(MyConlectionsActivity.class));
		ListView discounts = (ListView) c.findViewById(R.id.conlection_discount);
		assertEquals("招牌东坡肉半价", text(row(discounts, 0), R.id.selection_item_title));
		clickRow(discounts, 0);
		Intent toDiscount = started(c, SelectionDetailActivity.class);
		// The discount detail receives both the discount id and its brand id.
		assertEquals("D01", toDiscount.getStringExtra("DiscountID"));
		assertEquals("B1", toDiscount.getStringExtra("BrandId"));

		// the user drops the like in the detail and comes back: the list reloads, now empty
		SelectionDetailActivity d = start(SelectionDetailActivity.class, toDiscount);
		waitUntil(() -> d.findViewById(R.id.selection_detail_content).getVisibility() == View.VISIBLE);
		click(d, R.id.other_title_right_like);
		waitToast(d.getString(R.string.message_success_del_conlection));
		d.onBackPressed();
		shadowOf(c).receiveResult(toDiscount, shadowOf(d).getResultCode(), null);
		TextView empty = (TextView) c.findViewById(R.id.loading_null);
		// After the reload the discount tab has no rows and shows its own empty text.
		waitUntil(() -> discounts.getAdapter().getCount() == 0 && empty.isShown());
		assertEquals("暂无收藏的优惠", empty.getText().toString());

		// The right tab switches to collected shops, whose rows open the shop detail by ShopID.
		click(c, R.id.other_title_tab_right);
		ListView shops = (ListView) c.findViewById(R.id.conlection_shop);
		assertEquals("味道江南（中关村店）", text(row(shops, 0), R.id.find_item_name));
		clickRow(shops, 0);
		assertEquals("S02", started(c, ShopDetailActivity.class).getStringExtra("ShopID"));
	}

	// ---------------------------------------------------------------- job 5

	@Test
	public void myInformationChangesSexAndAvatarAndThePersonTabShowsThem() throws Exception {
		loggedIn("13800000001", "1");
		MainActivity main = personTab();
		click(main, R.id.my_info);
		Intent toInfo = started(main, MyInformationActivity.class);
		MyInformationActivity a = start(MyInformationActivity.class, toInfo);
		assertEquals("张伟", text(a, R.id.my_username));
		assertEquals("VMX000001", text(a, R.id.my_account));
		assertEquals("13800000001", text(a, R.id.my_phone));
		assertEquals("男", text(a, R.id.my_sex));
		assertEquals("北京 北京市 朝阳区", text(a, R.id.my_location));

		click(a, R.id.my_sex_layout);
		// The sex chooser is a popup window, reached as the application's latest popup.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.sex_female).performClick();
		waitToast("性别修改成功");
		assertEquals("女", text(a, R.id.my_sex));

		// A camera avatar is set first, then a gallery one from Downloads. The wait compares image
		// URLs because the second upload must replace the first.
		pickAvatar(a, R.id.my_head_layout, null, null);
		waitToast("头像修改成功");
		String photo = MyInformationCache.getInstance().getMyInfomation().getImgView();
		pickAvatar(a, R.id.my_head_layout, "com.android.providers.downloads.documents", "42"); // from Downloads: no colon in its id
		waitUntil(() -> !photo.equals(MyInformationCache.getInstance().getMyInfomation().getImgView()));
		String head = MyInformationCache.getInstance().getMyInfomation().getImgView();
		// The uploaded head is fetched back. Its 30 by 30 size is the square crop of the 40 by 30
		// photo, sized by the shorter side.
		try (InputStream in = new URL(head).openStream()) { // the server keeps the cropped square
			Bitmap served = BitmapFactory.decodeStream(in);
			assertEquals(30, served.getWidth());
			assertEquals(30, served.getHeight());
		}
		a.onBackPressed();
		// Leaving reports RESULT_INFO_CHANGED. Handing that back makes the person tab show the new
		// head URL, which is kept in the head view's tag.
		assertEquals(FragmentPerson.RESULT_INFO_CHANGED, shadowOf(a).getResultCode());
		shadowOf(main).receiveResult(toInfo, shadowOf(a).getResultCode(), null);
		assertEquals(head, main.findViewById(R.id.my_head).getTag());

		// A fresh memberInfo reply shows the sex and avatar were saved on the server, not only in
		// the cache.
		personTab(); // a later memberInfo
		assertEquals("女", MyInformationCache.getInstance().getMyInfomation().getSex());
		assertEquals(head, MyInformationCache.getInstance().getMyInfomation().getImgView());
	}

	@Test
	public void myInformationOpensItsEditorsByThePhoneItHasAndShowsTheirChanges() {
		loggedIn("13800000001", "1");
		personTab();
		MyInformationActivity a = start(MyInformationActivity.class, intent(MyInformationActivity.class));
		// With a phone on record, the phone row opens the phone-change screen.
		click(a, R.id.my_phone_layout);
		started(a, UpdatePhoneActivity.class);

		click(a, R.id.my_username_layout);
		Intent toName = started(a, UpdateUsernameActivity.class);
		UpdateUsernameActivity u = start(UpdateUsernameActivity.class, toName);
		type(u, R.id.update_username_name, "张大伟");
		click(u, R.id.other_title_right_function);
		waitToast("用户名修改成功");
		shadowOf(a).receiveResult(toName, shadowOf(u).getResultCode(), null);
		// The username result updates this screen without a reload.
		assertEquals("张大伟", text(a, R.id.my_username));

		click(a, R.id.my_location_layout);
		View region = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		region.findViewById(R.id.region_complete).performClick();
		// Completing the region picker without changes still rewrites the location from the
		// picker's own names, so its first part differs from the loaded text.
		assertEquals("北京市 北京市 朝阳区", text(a, R.id.my_location));

		// a member whose info shows no phone binds one in PerfectInformation
		MyInformationCache.getInstance().init(new MyInformationEntity());
		MyInformationActivity none = start(MyInformationActivity.class, intent(MyInformationActivity.class));
		// An empty cache shows the unbound-phone prompt, and the same row then leads to
		// PerfectInformation instead.
		assertEquals("未绑定手机号,点击完善信息", text(none, R.id.my_phone));
		click(none, R.id.my_phone_layout);
		started(none, PerfectInformationActivity.class);
	}

	// ---------------------------------------------------------------- job 6

	@Test
	public void recordsShowOwnAndSubCardRows() {
		loggedIn("13800000001", "1");
		MyRecordsActivity r = start(MyRecordsActivity.class, intent(MyRecordsActivity.class));
		ListView list = (ListView) r.findViewById(R.id.record_list);
		View sub = row(list, 0); // newest first; 李娜 spends on 张伟's sub card
		assertEquals(View.VISIBLE, sub.findViewById(R.id.record_sunmember).getVisibility());
		// The expected texts keep the screen's exact spacing. The sub-card line ends in two
		// spaces, and the own row's place has two spaces before the verb, where the sub-card row
		// has one.
		assertEquals("李娜 在  ", text(sub, R.id.record_sunmember));
		assertEquals("味道江南（中关村店） 消费", text(sub, R.id.record_place));
		assertEquals("88.00元", text(sub, R.id.record_money));
		View own = row(list, 1);
		assertEquals(View.GONE, own.findViewById(R.id.record_sunmember).getVisibility());
		assertEquals("时光咖啡（望京店）  消费", text(own, R.id.record_place));
		assertEquals("2015-05-22 15:10", text(own, R.id.record_time));
	}

	@Test
	public void noRecordsShowsTheEmptyMessage() {
		loggedIn("13800000003", "3");
		MyRecordsActivity r = start(MyRecordsActivity.class, intent(MyRecordsActivity.class));
		TextView empty = (TextView) r.findViewById(R.id.loading_null);
		// The empty text is awaited first, and only then is the adapter checked to hold no rows.
		waitUntil(empty::isShown);
		assertEquals("暂无消费记录", empty.getText().toString());
		assertEquals(0, ((ListView) r.findViewById(R.id.record_list)).getAdapter().getCount());
	}

	// ---------------------------------------------------------------- job 7

	@Test
	public void perfectInformationBindsPhonePasswordsAndAvatar() throws Exception {
		loggedIn("13800000003", "3");
		// reached while the member's info shows neither phone nor avatar (MyInformationCache not filled)
		MyInformationCache.getInstance().init(new MyInformationEntity());
		PerfectInformationActivity p = start(PerfectInformationActivity.class, intent(PerfectInformationActivity.class));
		type(p, R.id.perfect_number, "13900000009");
		click(p, R.id.perfect_getcode);
		waitToast("验证码已发送，请注意查收");
		type(p, R.id.perfect_code, sms("13900000009"));
		type(p, R.id.perfect_pwd, "654321");
		type(p, R.id.perfect_repwd, "654321");
		// This avatar comes from the media documents provider, with an id of the form type:number.
		pickAvatar(p, R.id.perfect_head, "com.android.providers.media.documents", "image:7");
		click(p, R.id.perfect_next);
		// Next reveals the pay-password step only when phone, code, passwords and avatar all pass.
		assertTrue(p.findViewById(R.id.perfect_second_layout).isShown());
		type(p, R.id.setup_paycode_paycode, "8888");
		type(p, R.id.setup_paycode_repaycode, "8888");
		click(p, R.id.setup_paycode_complete);
		waitToast("头像修改成功");
		assertTrue(p.isFinishing());
		// Finishing also stores the newly bound number as the saved username.
		assertEquals(1001, shadowOf(p).getResultCode());
		assertEquals("13900000009", AppData.getInstance().getString("username", ""));

		personTab(); // memberInfo now shows them
		MyInformationEntity info = MyInformationCache.getInstance().getMyInfomation();
		assertEquals("13900000009", info.getTelephone());
		assertEquals("8888", info.getPayPassword());
		assertTrue(info.getImgView().endsWith(".jpg"));
	}

	/** A member with an avatar (no head to pick) binds the number the code went to, without a photo. */
	@Test
	public void perfectInformationWithAnAvatarBindsTheNumberOfTheCode() throws Exception {
		loggedIn("", "0"); // the sign-in account: no phone; it sets an avatar first
		MyInformationCache.getInstance().init(new MyInformationEntity());
		pickAvatar(start(MyInformationActivity.class, intent(MyInformationActivity.class)), R.id.my_head_layout, null, null);
		waitToast("头像修改成功");
		String head = MyInformationCache.getInstance().getMyInfomation().getImgView();
		PerfectInformationActivity p = start(PerfectInformationActivity.class, intent(PerfectInformationActivity.class));
		// Because this member already has an avatar, the head picker is hidden.
		assertEquals(View.GONE, p.findViewById(R.id.perfect_head).getVisibility());
		type(p, R.id.perfect_number, "13900000009");
		click(p, R.id.perfect_getcode);
		waitToast("验证码已发送，请注意查收");
		type(p, R.id.perfect_code, sms("13900000009"));
		// A code is valid only for the number it was sent to. Changing the number makes Next
		// refuse, and restoring the number lets the flow continue.
		type(p, R.id.perfect_number, "13900000008");
		click(p, R.id.perfect_next);
		waitToast("验证码错误");
		type(p, R.id.perfect_number, "13900000009");
		click(p, R.id.perfect_next);
		type(p, R.id.setup_paycode_paycode, "8888");
		type(p, R.id.setup_paycode_repaycode, "8888");
		click(p, R.id.setup_paycode_complete);
		waitToast("头像修改成功");
		assertTrue(p.isFinishing());

		personTab();
		assertEquals("13900000009", MyInformationCache.getInstance().getMyInfomation().getTelephone());
		// The avatar set earlier is kept because none was picked here.
		assertEquals(head, MyInformationCache.getInstance().getMyInfomation().getImgView());
	}

	@Test
	public void perfectInformationChecksItsInputsAndShowsServerRefusals() throws Exception {
		loggedIn("13800000003", "3");
		MyInformationCache.getInstance().init(new MyInformationEntity());
		PerfectInformationActivity p = start(PerfectInformationActivity.class, intent(PerfectInformationActivity.class));
		// An empty number is refused before any other check.
		click(p, R.id.perfect_next);
		waitToast("请输入手机号码");
		// Seven digits fail the format check, so no code is requested.
		type(p, R.id.perfect_number, "1380000");
		click(p, R.id.perfect_getcode);
		waitToast("手机号码格式不正确");
		type(p, R.id.perfect_number, "13800000001"); // 张伟's number
		click(p, R.id.perfect_getcode);
		waitToast("该手机号已被注册");
		// After the server refuses a taken number, the code button is relabelled for a retry.
		assertEquals("重新验证", text(p, R.id.perfect_getcode));

		type(p, R.id.perfect_number, "13900000009");
		type(p, R.id.perfect_code, "123456");
		type(p, R.id.perfect_pwd, "654321");
		type(p, R.id.perfect_repwd, "654320");
		// Mismatched passwords are reported first. Once they match, a code that was never sent is
		// refused.
		click(p, R.id.perfect_next);
		waitToast("两次输入的密码不一致");
		type(p, R.id.perfect_repwd, "654321");
		click(p, R.id.perfect_next);
		waitToast("验证码错误");

		click(p, R.id.perfect_getcode);
		waitToast("验证码已发送，请注意查收");
		type(p, R.id.perfect_code, sms("13900000009"));
		click(p, R.id.perfect_next); // the member has no avatar yet and picked none
		waitToast("请上传头像");
		// The refusal keeps the first step on screen.
		assertFalse(p.findViewById(R.id.perfect_second_layout).isShown());

		pickAvatar(p, R.id.perfect_head, null, null);
		click(p, R.id.perfect_next);
		// On the pay-password step, three digits are too short and mismatched entries are refused.
		// Neither case finishes the screen.
		type(p, R.id.setup_paycode_paycode, "123");
		click(p, R.id.setup_paycode_complete);
		waitToast("支付密码不能少于4位");
		type(p, R.id.setup_paycode_paycode, "1234");
		type(p, R.id.setup_paycode_repaycode, "1235");
		click(p, R.id.setup_paycode_complete);
		waitToast("两次输入的支付密码不一致");
		assertFalse(p.isFinishing());
	}
}
