/*
 * Drives MainActivity, its four tab pages and its left menu against the backend from AppTestBase,
 * checking lists, paging, intents and dialogs. Each test starts MainActivity through main, which
 * writes the logged-in state first, then finds the shown tab with page and reads rows through rows
 * and row, which skip the pull header and footer. Replies are awaited with waitUntil, and paging
 * is driven by synthetic touch drags in pull. The expected texts, ids and counts are those the
 * backend serves, plus the changes the tests make themselves, such as publishing a release.
 */
package com.cn.pelleria;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.pelleria.activity.LoginActivity;
import com.cn.pelleria.activity.MainActivity;
import com.cn.pelleria.activity.friend.AddMemberActivity;
import com.cn.pelleria.activity.friend.MemberDetailActivity;
import com.cn.pelleria.activity.leftmenu.AccountBlanceActivity;
import com.cn.pelleria.activity.leftmenu.MenuMessagesActivity;
import com.cn.pelleria.activity.leftmenu.MenuScoreActivity;
import com.cn.pelleria.activity.leftmenu.MyConlectionsActivity;
import com.cn.pelleria.activity.leftmenu.MyInformationActivity;
import com.cn.pelleria.activity.leftmenu.MyRecordsActivity;
import com.cn.pelleria.activity.leftmenu.PerfectInformationActivity;
import com.cn.pelleria.activity.leftmenu.SettingsActivity;
import com.cn.pelleria.activity.selection.SelectionDetailActivity;
import com.cn.pelleria.activity.shop.ShopDetailActivity;
import com.cn.pelleria.activity.shop.VideoListActivity;
import com.cn.pelleria.common.SZY;
import com.cn.pelleria.entity.ShopListInfoEntity;
import com.cn.pelleria.data.MyInformationCache;
import com.cn.pelleria.utils.AlertDialogF;
import com.cn.pelleria.utils.AppData;
import com.cn.pelleria.view.pullrefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;

import stub.BackendServer;

/** MainActivity's tabs and left menu, and the jobs of its four tabs. */
public class MainScreenTest extends AppTestBase {

	/** Job 1: the tabs switch pages that keep their state; the title button opens the left menu. */
	@Test
	public void tabsSwitchPagesAndTitleButtonOpensLeftMenu() throws Exception {
		MainActivity m = main("13800000001", "1");
		View sel = page(m);
		assertEquals("精选", text(sel, R.id.home_title_tv));
		// Ten rows is the first page of discounts; waiting for it also lets the page's first
		// request finish before the tab changes.
		waitUntil(() -> rows(list(sel, R.id.selection_listview)) == 10);
		click(m, R.id.radio_find);
		assertEquals("发现", text(page(m), R.id.home_title_tv));
		click(m, R.id.radio_friend);
		View friend = page(m);
		assertEquals("会员", text(friend, R.id.home_title_tv));
		// One friend before the other device accepts, two afterwards.
		waitUntil(() -> rows(list(friend, R.id.friend_list)) == 1);
		click(m, R.id.radio_person);
		assertEquals("我的", text(page(m), R.id.home_title_tv));
		// meanwhile the member accepts 王芳's request elsewhere: the friend page reloads when shown again
		post("appMember/appAddSubMemeberFour.do", "relatedId=R1&result=1");
		click(m, R.id.radio_friend);
		// assertSame shows the tab reuses the page it built first, so the reload happens in place
		// rather than in a new view.
		assertSame(friend, page(m));
		waitUntil(() -> rows(list(friend, R.id.friend_list)) == 2);
		click(m, R.id.radio_selection);
		assertSame(sel, page(m));
		assertEquals(10, rows(list(sel, R.id.selection_listview)));
		// Four children after every tab was shown once: each page is added once and afterwards
		// only hidden or shown.
		assertEquals(4, ((ViewGroup) m.findViewById(R.id.id_fragment_content)).getChildCount());

		// The menu opens from the left title button on the page itself.
		sel.findViewById(R.id.home_left_tv).performClick();
		View menu = menu(m);
		waitUntil(() -> "张伟".equals(text(menu, R.id.my_name)));
		assertTrue(menu.isShown());
		assertEquals(6, ((ListView) menu.findViewById(R.id.left_menu_list)).getCount());
		// Back closes the open menu instead of leaving MainActivity.
		m.onBackPressed();
		assertFalse(menu.isShown());
		click(m, R.id.radio_find);
		// Each page has its own home_left_tv, so the menu opens from another tab's title as well.
		page(m).findViewById(R.id.home_left_tv).performClick();
		assertTrue(menu.isShown());
	}

	/** Job 2: discounts page by pulling, 206 ends the paging, a row opens its detail. */
	@Test
	public void discountsPageByPullingAndOpenADiscount() {
		MainActivity m = main("13800000001", "1");
		ListView lv = list(page(m), R.id.selection_listview);
		waitUntil(() -> rows(lv) == 10);
		View first = row(lv, 0);
		assertEquals("招牌东坡肉半价", text(first, R.id.selection_item_title));
		assertEquals("味道江南", text(first, R.id.selection_item_brand));
		// Images arrive asynchronously; loaded compares the bitmap with the placeholder, so the
		// wait ends only once a downloaded image replaced it.
		waitUntil(() -> loaded(first.findViewById(R.id.selection_item_thumb), R.drawable.deafult_image)
				&& loaded(first.findViewById(R.id.selection_item_logo), R.drawable.deafult_shop_logo));
		pull(lv, false); // page 2: the last two discounts of Beijing
		// 10 + 2 = 12: the second page is appended, not swapped in.
		waitUntil(() -> rows(lv) == 12);
		assertEquals("周末早茶", text(row(lv, 11), R.id.selection_item_title));
		pull(lv, false); // page 3: 206
		waitToast("没有更多数据了");
		// Pulling down reloads page 1 and drops the appended rows; the following pull up must
		// fetch page 2 again, which shows the page counter was reset.
		pull(lv, true); // page 1 again, and paging starts over
		waitUntil(() -> rows(lv) == 10);
		pull(lv, false);
		waitUntil(() -> rows(lv) == 12);
		// clickRow adds the header count, so 1 means the second data row.
		clickRow(lv, 1);
		Intent in = nextStarted(m);
		assertEquals(SelectionDetailActivity.class.getName(), in.getComponent().getClassName());
		assertEquals("D02", in.getStringExtra("DiscountID"));
		assertEquals("B1", in.getStringExtra("BrandId"));
	}

	/** Job 3: the update check offers a newer release with a package, and nothing otherwise. */
	@Test
	public void updateCheckOffersOnlyANewerReleaseWithAPackage() {
		main("13800000001", "1"); // seed revision = versionName 1.0
		// Waiting until every wait dialog has closed gives the update reply time to arrive before
		// the missing alert is asserted.
		waitUntil(MainScreenTest::allAnswered);
		assertNull(alert());
		backend.publishRelease("1.1", ""); // no package to offer
		// A newer version alone is not enough: with an empty package path no alert shows.
		main("13800000001", "1");
		waitUntil(MainScreenTest::allAnswered);
		assertNull(alert());
		backend.publishRelease("1.1", "download/app-1.1.apk");
		// Only a newer version together with a package path yields the alert.
		MainActivity m = main("13800000001", "1");
		waitUntil(() -> alert() != null);
		assertTrue(text(alert().findViewById(R.id.textview_middle)).contains("1.1"));
		alert().findViewById(R.id.button_right).performClick();
		Intent in = nextStarted(m);
		assertEquals(Intent.ACTION_VIEW, in.getAction());
		// The download URL is the server address, then /vmatrix/, then the published path, opened
		// through ACTION_VIEW.
		assertEquals(Uri.parse("http://" + System.getProperty("vmx.server") + "/vmatrix/download/app-1.1.apk"), in.getData());
	}

	/** Job 4: shops page, a row opens its detail, the play icon opens the video list or says there is none. */
	@Test
	public void shopsPageOpenAShopAndItsVideo() {
		MainActivity m = main("13800000001", "1");
		click(m, R.id.radio_find);
		ListView lv = list(page(m), R.id.find_listview);
		// Shops also come in pages of 10.
		waitUntil(() -> rows(lv) == 10);
		View first = row(lv, 0);
		assertEquals("味道江南（三里屯店）", text(first, R.id.find_item_name));
		waitUntil(() -> loaded(first.findViewById(R.id.find_item_thumb), R.drawable.deafult_shop_logo));
		first.findViewById(R.id.play_iamge).performClick();
		Intent video = nextStarted(m);
		assertEquals(VideoListActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("szydemo", video.getStringExtra("szy_username"));
		assertEquals("demo", video.getStringExtra("szy_pwd"));
		// These static fields must hold the video server's host and port 9700 once the first
		// shop's icon was clicked.
		assertArrayEquals(new String[] { "127.0.0.1" }, SZY.SERVER_IPADDRESS);
		assertEquals(9700, SZY.SERVER_PORT);
		row(lv, 2).findViewById(R.id.play_iamge).performClick(); // S03 has no video
		waitToast("该商家暂未开通视频");
		// When a shop has no video, no activity starts.
		assertNull(shadowOf(m).getNextStartedActivity());
		pull(lv, false);
		// Eleven shops in all, so page 2 adds one row and page 3 ends the paging.
		waitUntil(() -> rows(lv) == 11);
		pull(lv, false);
		waitToast("没有更多数据了");
		pull(lv, true);
		waitUntil(() -> rows(lv) == 10);
		pull(lv, false);
		waitUntil(() -> rows(lv) == 11);
		clickRow(lv, 1);
		Intent in = nextStarted(m);
		assertEquals(ShopDetailActivity.class.getName(), in.getComponent().getClassName());
		assertEquals("S02", in.getStringExtra("ShopID"));
		((ShopListInfoEntity) lv.getItemAtPosition(1 + lv.getHeaderViewsCount())).setSzyPort(""); // sent without a port
		row(lv, 1).findViewById(R.id.play_iamge).performClick();
		waitToast("该商家暂未开通视频");
		assertNull(shadowOf(m).getNextStartedActivity());
	}

	/** Job 5: friends list, add button, a row opens the member; ending the relation there reloads the list. */
	@Test
	public void friendsOpenAMemberAndReloadOnItsResult() {
		MainActivity m = main("13800000001", "1");
		click(m, R.id.radio_friend);
		View page = page(m);
		ListView lv = list(page, R.id.friend_list);
		// One friend at the start of this test.
		waitUntil(() -> rows(lv) == 1);
		View r = row(lv, 0);
		assertEquals("李娜", text(r, R.id.textName));
		assertEquals("13800000002", text(r, R.id.textPhone));
		assertEquals("120", text(r, R.id.member_score_tv));
		waitUntil(() -> loaded(r.findViewById(R.id.thumbPic), R.drawable.deafult_avatar));
		// pulled down without a network: the list stops refreshing
		ConnectivityManager cm = (ConnectivityManager) m.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network the pull must stop refreshing at once instead of waiting for a
		// reply.
		shadowOf(cm).setActiveNetworkInfo(null);
		pull(lv, true);
		// One frame lets the header's text be laid out before it is searched for.
		layout();
		ArrayList<View> refreshing = new ArrayList<View>();
		page.findViewsWithText(refreshing, "正在刷新...", View.FIND_VIEWS_WITH_TEXT);
		assertTrue(refreshing.isEmpty());
		// The network info is put back; without it the later requests of this test would see no
		// network.
		shadowOf(cm).setActiveNetworkInfo(online);
		page.findViewById(R.id.home_right_iv).performClick();
		assertEquals(AddMemberActivity.class.getName(), nextStarted(m).getComponent().getClassName());

		clickRow(lv, 0);
		// The detail is started for a result, so it is read with getNextStartedActivityForResult
		// rather than nextStarted.
		ShadowActivity.IntentForResult f = shadowOf(m).getNextStartedActivityForResult();
		// A request from a fragment carries the fragment's index in the upper 16 bits; masking
		// with 0xffff leaves the code it passed, 1000.
		assertEquals(1000, f.requestCode & 0xffff);
		assertEquals(MemberDetailActivity.class.getName(), f.intent.getComponent().getClassName());
		assertEquals("2", f.intent.getStringExtra("Mtype"));
		assertEquals("2", f.intent.getStringExtra("CMemberId"));
		assertEquals("FragmentFriend", f.intent.getStringExtra("Source"));
		// MainActivity's shadow only records the intent, so the detail is built here from it.
		MemberDetailActivity d = start(MemberDetailActivity.class, f.intent);
		waitUntil(() -> "李娜".equals(text(d.findViewById(R.id.name_tv))));
		click(d, R.id.end_member);
		// The alert's right button confirms ending the relation.
		alert().findViewById(R.id.button_right).performClick();
		waitUntil(d::isFinishing);
		// Robolectric does not route results between built activities, so the result is handed
		// back by hand; this triggers the friend page's reload.
		shadowOf(m).receiveResult(f.intent, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		// With its only friend removed the reloaded list is empty and the empty view shows.
		waitUntil(() -> page.findViewById(R.id.loading_null).isShown());
		assertEquals("暂无数据", text(page, R.id.loading_null));
	}

	/** Job 6: the person tab and the left menu show the member and open their screens; logout. */
	@Test
	public void personTabAndLeftMenuShowTheMemberAndOpenTheirScreens() {
		MainActivity m = main("13800000001", "1");
		click(m, R.id.radio_person);
		View page = page(m);
		waitUntil(() -> "张伟".equals(text(page, R.id.my_name)));
		// The cache is filled by the person page's member request.
		assertEquals("13800000001", MyInformationCache.getInstance().getMyInfomation().getTelephone());
		assertEquals("1000.00", AppData.getInstance().getString("money", ""));
		waitUntil(() -> loaded(page.findViewById(R.id.my_head), R.drawable.deafult_avatar));
		ListView menuList = (ListView) page.findViewById(R.id.left_menu_list);
		View item = row(menuList, 0);
		assertEquals("我的积分", text(item, R.id.left_menu_item_title));
		// Drawable has no value equality, so comparing constant states checks that both come from
		// the same resource.
		assertEquals(m.getDrawable(R.drawable.left_score).getConstantState(),
				((ImageView) item.findViewById(R.id.left_menu_item_icon)).getDrawable().getConstantState());
		Class<?>[] screens = { MenuScoreActivity.class, AccountBlanceActivity.class, MyConlectionsActivity.class,
				MyRecordsActivity.class, MenuMessagesActivity.class, SettingsActivity.class };
		for (int i = 0; i < screens.length; i++) {
			// The menu list has no header, so position and id i pick entry i.
			menuList.performItemClick(row(menuList, i), i, i);
			Intent in = nextStarted(m);
			assertEquals(screens[i].getName(), in.getComponent().getClassName());
			// Only the score screen receives an extra, the member's score.
			if (i == 0) assertEquals("320", in.getStringExtra("Score"));
		}
		// The page's own shortcuts reach the same six screens; the settings icon in the title is a
		// seventh entry.
		int[] ids = { R.id.my_integral, R.id.my_balance, R.id.my_colection, R.id.my_records, R.id.my_messages,
				R.id.my_settings, R.id.home_right_iv_settings };
		Class<?>[] entries = { MenuScoreActivity.class, AccountBlanceActivity.class, MyConlectionsActivity.class,
				MyRecordsActivity.class, MenuMessagesActivity.class, SettingsActivity.class, SettingsActivity.class };
		for (int i = 0; i < ids.length; i++) {
			page.findViewById(ids[i]).performClick();
			assertEquals(entries[i].getName(), nextStarted(m).getComponent().getClassName());
		}
		page.findViewById(R.id.my_info).performClick();
		ShadowActivity.IntentForResult info = shadowOf(m).getNextStartedActivityForResult();
		assertEquals(MyInformationActivity.class.getName(), info.intent.getComponent().getClassName());
		// 4001 once the fragment bits are masked off, as with 1000 above.
		assertEquals(4001, info.requestCode & 0xffff);

		// the left menu's own entries
		click(m, R.id.radio_selection);
		page(m).findViewById(R.id.home_left_tv).performClick();
		View menu = menu(m);
		waitUntil(() -> "张伟".equals(text(menu, R.id.my_name)));
		menu.findViewById(R.id.my_info).performClick();
		assertEquals(MyInformationActivity.class.getName(), nextStarted(m).getComponent().getClassName());
		menu.findViewById(R.id.my_balance).performClick();
		assertEquals(AccountBlanceActivity.class.getName(), nextStarted(m).getComponent().getClassName());
		ListView menuItems = (ListView) menu.findViewById(R.id.left_menu_list);
		// Entry 4 opens the messages screen, matching its place in screens above.
		menuItems.performItemClick(row(menuItems, 4), 4, 4);
		assertEquals(MenuMessagesActivity.class.getName(), nextStarted(m).getComponent().getClassName());

		// logout from the menu keeps the saved password, logout from the person tab clears it
		menu.findViewById(R.id.logout).performClick();
		// assertLogin checks the clear-task flags, so logging out leaves no screens beneath login.
		assertLogin(nextStarted(m));
		// The default true means only a stored false passes.
		assertFalse(AppData.getInstance().getBoolean("LoginStatus", true));
		assertEquals("123456", AppData.getInstance().getString("password", null));
		// page is the person page, now hidden but still attached, so its logout can be clicked
		// directly.
		page.findViewById(R.id.logout).performClick();
		assertLogin(nextStarted(m));
		// Unlike the menu's logout above, this one leaves the password empty.
		assertEquals("", AppData.getInstance().getString("password", null));
	}

	/** The left menu asks a member without phone or avatar to complete the profile, and no one else. */
	@Test
	public void leftMenuAsksOnlyAnIncompleteMemberToCompleteTheProfile() {
		MainActivity m = main("13800000001", "1");
		page(m).findViewById(R.id.home_left_tv).performClick();
		waitUntil(() -> "张伟".equals(text(menu(m), R.id.my_name)));
		// Two seconds of looper time let a delayed profile check run before no alert is asserted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(alert());

		// member 0 signed up without phone and avatar
		MainActivity m0 = main("", "0");
		// Member 0 has no phone, so main stores an empty username.
		page(m0).findViewById(R.id.home_left_tv).performClick();
		waitUntil(() -> "微信用户".equals(text(menu(m0), R.id.my_name)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("您还没有上传头像和绑定手机号，请先完善资料", text(alert().findViewById(R.id.textview_middle)));
		alert().findViewById(R.id.button_right).performClick();
		assertEquals(PerfectInformationActivity.class.getName(), nextStarted(m0).getComponent().getClassName());

		// the member leaves the main screen before the check runs: nothing is asked, nothing fails
		ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class, null).setup();
		// Waiting for the member's name and for every request to end leaves only the delayed check
		// pending.
		waitUntil(() -> "微信用户".equals(text(menu(left.get()), R.id.my_name)) && allAnswered());
		// Destroyed before the idle, so the delayed check runs after the activity is gone; the
		// test passes if nothing throws.
		left.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** A failed list shows the reload view; its button loads the list again. */
	@Test
	public void failedListsShowTheReloadViewAndItsButtonReloads() throws Exception {
		MainActivity m = main("13800000001", "1");
		View sel = page(m);
		ListView lv = list(sel, R.id.selection_listview);
		waitUntil(() -> rows(lv) == 10 && allAnswered());
		// The port is read back from vmx.server so the restarted server binds the address the app
		// already uses.
		int port = Integer.parseInt(System.getProperty("vmx.server").split(":")[1]);
		backend.stop(); // the server is unreachable
		// Pulling down forces a new request, which must fail.
		pull(lv, true);
		waitUntil(() -> sel.findViewById(R.id.loading_reload_layout).isShown());
		// The shop tab is first shown after the server stopped, so its first load fails as well.
		click(m, R.id.radio_find);
		View shop = page(m);
		waitUntil(() -> shop.findViewById(R.id.loading_reload_layout).isShown());

		// Reassigned to backend so that stopBackend stops this one.
		backend = BackendServer.start(port);
		shop.findViewById(R.id.loading_reload).performClick();
		waitUntil(() -> rows(list(shop, R.id.find_listview)) == 10);
		assertFalse(shop.findViewById(R.id.loading_reload_layout).isShown());
		click(m, R.id.radio_selection);
		// sel kept its reload view while hidden; its button still works once the tab is shown
		// again.
		sel.findViewById(R.id.loading_reload).performClick();
		waitUntil(() -> !sel.findViewById(R.id.loading_reload_layout).isShown());
		assertEquals(10, rows(lv));
	}

	/** The guide overlays of the shop list, friend list and shop detail show until tapped once. */
	@Test
	public void guideOverlaysShowUntilTapped() {
		MainActivity m = main("13800000001", "1");
		click(m, R.id.radio_find);
		ListView shops = list(page(m), R.id.find_listview);
		// tapGuide asserts the overlay shows, clicks it, and asserts it is gone.
		tapGuide(page(m), R.id.video_iamge);
		click(m, R.id.radio_friend);
		tapGuide(page(m), R.id.friend_iamge);
		// The guides show before the shop list loads, so the wait for rows comes only now.
		waitUntil(() -> rows(shops) == 10);
		clickRow(shops, 0);
		Intent detail = nextStarted(m);
		// The shop detail's overlay is checked on a detail built from the captured intent.
		tapGuide(start(ShopDetailActivity.class, detail).getWindow().getDecorView(), R.id.shop_iamge);

		// A new MainActivity with the same stored state: the overlays must stay hidden, so the
		// first tap is remembered across activities.
		MainActivity again = main("13800000001", "1");
		click(again, R.id.radio_find);
		assertFalse(page(again).findViewById(R.id.video_iamge).isShown());
		click(again, R.id.radio_friend);
		assertFalse(page(again).findViewById(R.id.friend_iamge).isShown());
		assertFalse(start(ShopDetailActivity.class, detail).findViewById(R.id.shop_iamge).isShown());
	}

	// ------------------------------------------------------------------ helpers

	/** MainActivity as LoginActivity starts it after a good login. */
	private static MainActivity main(String phone, String memberId) {
		// Written before the activity is built, so creation already sees the logged-in state.
		loggedIn(phone, memberId);
		Intent in = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity.class);
		// The same clear-task flags that assertLogin checks on the way back.
		in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		return start(MainActivity.class, in);
	}

	/** The page of the tab now shown: the one visible child of id_fragment_content. */
	private static View page(MainActivity m) {
		// Idling first lets pending work from a just-clicked tab apply before visibility is read.
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup c = (ViewGroup) m.findViewById(R.id.id_fragment_content);
		View shown = null;
		for (int i = 0; i < c.getChildCount(); i++) {
			if (c.getChildAt(i).getVisibility() == View.VISIBLE) {
				// Fails if two children are visible at once, so a tab switch must hide the
				// previous page.
				assertNull(shown);
				shown = c.getChildAt(i);
			}
		}
		// Null when no child is visible.
		return shown;
	}

	/** The left menu: the panel laid over the content. */
	private static View menu(MainActivity m) {
		ViewGroup content = (ViewGroup) m.findViewById(android.R.id.content);
		// The menu is taken to be the last child of android.R.id.content, so it must have been
		// added after the page content.
		return content.getChildAt(content.getChildCount() - 1);
	}

	private static ListView list(View page, int id) {
		// The pull view wraps the ListView; adapter, rows and clicks live on the inner view.
		return ((PullToRefreshListView) page.findViewById(id)).getRefreshableView();
	}

	/** Data rows: without the pull header and footer. */
	private static int rows(ListView lv) {
		// The adapter count includes header and footer views: 10 data rows with one header and one
		// footer give 12 - 1 - 1 = 10. No adapter yet counts as 0.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	private static View row(ListView lv, int pos) {
		int p = pos + lv.getHeaderViewsCount();
		// Only rows on screen have child views, so setSelection scrolls the row into view and the
		// next frame creates it.
		lv.setSelection(p);
		layout();
		// Child indexes start at the first visible position, so p minus it gives the child for p.
		return lv.getChildAt(p - lv.getFirstVisiblePosition());
	}

	/** Lets the next frame lay the views out. */
	private static void layout() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	private static void clickRow(ListView lv, int pos) {
		View v = row(lv, pos);
		int p = pos + lv.getHeaderViewsCount();
		// Position and id include the header offset, as the list's own click listener would see
		// them.
		lv.performItemClick(v, p, lv.getItemIdAtPosition(p));
	}

	/**
	 * A finger drag on the list after a fling to its top (down) or its end (up): the list scrolls
	 * until it is at its edge, then the drag pulls the header or footer out.
	 */
	private static void pull(ListView lv, boolean down) {
		// d = 1 drags downward at the top, -1 drags upward at the end.
		int d = down ? 1 : -1;
		for (int i = 0; i < 40; i++) {
			// Forty half-height scrolls toward the edge the drag needs, upward for a pull down and
			// downward for a pull up.
			lv.scrollListBy(-d * lv.getHeight() / 2);
		}
		layout();
		float y = lv.getHeight() / 2f;
		touch(lv, MotionEvent.ACTION_DOWN, y);
		for (int i = 1; i <= 40; i++) {
			// Steps of 20 px, 40 of them, for 800 px in all, where the UP is then sent.
			touch(lv, MotionEvent.ACTION_MOVE, y + d * 20 * i);
		}
		touch(lv, MotionEvent.ACTION_UP, y + d * 800);
	}

	private static void touch(View v, int action, float y) {
		long t = SystemClock.uptimeMillis();
		// Every event has the same down and event time, x fixed at 10 and meta state 0.
		MotionEvent e = MotionEvent.obtain(t, t, action, 10, y, 0);
		v.dispatchTouchEvent(e);
		// recycle returns the event to the pool once dispatched.
		e.recycle();
	}

	private static void tapGuide(View root, int id) {
		View guide = root.findViewById(id);
		assertTrue(guide.isShown());
		guide.performClick();
		// Checked right after the click with no idle, so the overlay must hide synchronously.
		assertFalse(guide.isShown());
	}

	/** The image came from the server: a bitmap other than the placeholder. */
	private static boolean loaded(View v, int placeholder) {
		ImageView iv = (ImageView) v;
		// Assumes a BitmapDrawable; sameAs compares pixels, so a downloaded image equal to the
		// placeholder would not count as loaded.
		BitmapDrawable shown = (BitmapDrawable) iv.getDrawable();
		return !shown.getBitmap().sameAs(((BitmapDrawable) v.getContext().getDrawable(placeholder)).getBitmap());
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}


	/** The app-styled alert now showing, if any. */
	private static Dialog alert() {
		Dialog found = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// The last showing AlertDialogF in show order wins; dismissed dialogs stay in the list
			// but fail isShowing.
			if (d instanceof AlertDialogF && d.isShowing()) found = d;
		}
		return found;
	}

	/** Every request has come back: no wait dialog is showing. */
	private static boolean allAnswered() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Any showing dialog other than an AlertDialogF counts as a wait dialog.
			if (!(d instanceof AlertDialogF) && d.isShowing()) return false;
		}
		// False while no dialog has ever shown, so the wait cannot pass before the first request
		// opened its dialog.
		return !ShadowDialog.getShownDialogs().isEmpty();
	}

	private static void assertLogin(Intent in) {
		assertEquals(LoginActivity.class.getName(), in.getComponent().getClassName());
		int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK;
		// Masking lets other flags be set besides these three.
		assertEquals(flags, in.getFlags() & flags);
	}

	/** A request that another device of the member sends to the server. */
	private static void post(String path, String form) throws Exception {
		// Reaches the same server the app uses, under the /vmatrix/ prefix.
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + System.getProperty("vmx.server") + "/vmatrix/" + path)
				.openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		c.getOutputStream().write(form.getBytes(UTF_8));
		// Reading the body completes the request before the test goes on, and its Stats must be
		// 200.
		assertTrue(new String(c.getInputStream().readAllBytes(), UTF_8).contains("\"Stats\":\"200\""));
	}
}
