/*
 * Robolectric tests for the shop detail, discount detail, map and comment screens, driven through
 * their views while the server's replies decide what those screens show. Each test logs in first,
 * then opens a screen through openShop or openDiscount, which start the activity and wait until
 * its content is shown, because both screens fill their views only after their data arrives.
 * Title-bar buttons are hit with tap, which sends real touch events to the window so that the view
 * on top at that point receives them; other buttons use click. iconOf reads the resource an
 * ImageView's drawable was built from, which is how the like state is checked.
 */
package com.cn.pelleria;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.cn.pelleria.activity.leftmenu.RechargeActivity;
import com.cn.pelleria.activity.selection.SelectionDetailActivity;
import com.cn.pelleria.activity.shop.LocationMapActivity;
import com.cn.pelleria.activity.shop.ShopDetailActivity;
import com.cn.pelleria.activity.shop.VideoListActivity;
import com.cn.pelleria.activity.shop.WriteCommentActivity;
import com.cn.pelleria.common.SZY;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Set;

public class ShopDetailJobsTest extends AppTestBase {



	/**
	 * Returns the resource id the drawable was created from, so a drawable that was not built from
	 * a resource matches no icon id.
	 */
	private static int iconOf(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** 像手指那样点在 id 这个控件的中间（点到的是那里最上面的控件） */
	static void tap(Activity a, int id) {
		View v = a.findViewById(id);
		int[] xy = new int[2];
		v.getLocationInWindow(xy);
		// The centre is taken in window coordinates, the same space the decor view dispatches
		// touches in; a 100x40 view at (20, 60) is hit at (70, 80).
		float x = xy[0] + v.getWidth() / 2f, y = xy[1] + v.getHeight() / 2f;
		View root = a.getWindow().getDecorView();
		// Down and up share one down time, and the up follows 50 ms later, well under the
		// long-press timeout, so the pair counts as a tap.
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// The click that the up event posts runs only when the main looper idles, so its effects
		// are visible once tap returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent shopIntent(String shopId) {
		return new Intent(RuntimeEnvironment.getApplication(), ShopDetailActivity.class).putExtra("ShopID", shopId);
	}

	private static ShopDetailActivity openShop(String shopId) {
		ShopDetailActivity a = start(ShopDetailActivity.class, shopIntent(shopId));
		waitUntil(() -> a.findViewById(R.id.find_detail_content).getVisibility() == View.VISIBLE);
		return a;
	}

	private static SelectionDetailActivity openDiscount(String id, String brandId) {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), SelectionDetailActivity.class);
		in.putExtra("DiscountID", id);
		in.putExtra("BrandId", brandId);
		SelectionDetailActivity a = start(SelectionDetailActivity.class, in);
		// isShown, unlike a plain visibility check, also needs every parent to be visible.
		waitUntil(() -> a.findViewById(R.id.selection_detail_content).isShown());
		return a;
	}

	@Test
	public void shopDetailShowsTheShopAndLeadsOn() {
		loggedIn("13800000001", "1");
		ShopDetailActivity a = openShop("S01");
		assertEquals("味道江南（三里屯店）", text(a, R.id.other_title));
		assertEquals("北京市朝阳区三里屯路19号", text(a, R.id.find_detail_location));
		assertEquals("010-65001001", text(a, R.id.find_detail_contact));
		assertEquals("88元", text(a, R.id.find_detail_per));
		// Two banner images give two pager pages and two children in the indicator group.
		assertEquals(2, ((ViewPager) a.findViewById(R.id.find_detail_top_pager)).getAdapter().getCount());
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.find_detail_viewGroup)).getChildCount());
		ListView intro = (ListView) a.findViewById(R.id.find_detail_introductionlv);
		// The introduction list is filled after the screen opens, so the test waits for its two
		// rows.
		waitUntil(() -> intro.getChildCount() == 2);

		click(a, R.id.find_detail_comments);
		ListView comments = (ListView) a.findViewById(R.id.find_detail_commentlv);
		waitUntil(() -> comments.getChildCount() == 2);
		assertEquals("服务热情，上菜快。", text(comments.getChildAt(0), R.id.comment_content));

		// tap instead of click proves that no other view covers the like icon, since the touch
		// reaches whatever lies on top.
		tap(a, R.id.other_title_right_like);
		waitToast("收藏成功");
		assertEquals(R.drawable.icon_liked, iconOf(a, R.id.other_title_right_like));

		click(a, R.id.find_detail_contact);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(R.id.contact_call).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The dialled number is the shown contact with its dash removed: 010-65001001 becomes
		// tel:01065001001.
		assertEquals("tel:01065001001", call.getDataString());

		click(a, R.id.find_detail_location);
		Intent map = shadowOf(a).getNextStartedActivity();
		assertEquals(LocationMapActivity.class.getName(), map.getComponent().getClassName());
		// The coordinates travel as strings, not doubles.
		assertEquals("39.9339", map.getStringExtra("Lat"));
		assertEquals("116.4551", map.getStringExtra("Lng"));

		click(a, R.id.find_detail_recharge);
		Intent recharge = shadowOf(a).getNextStartedActivity();
		assertEquals(RechargeActivity.class.getName(), recharge.getComponent().getClassName());
		assertEquals("S01", recharge.getStringExtra("brandID"));

		click(a, R.id.find_detail_video);
		Intent video = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoListActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("szydemo", video.getStringExtra("szy_username"));
		// Opening the video list also sets the SZY server address and port, which are static and
		// therefore shared with later tests.
		assertArrayEquals(new String[] { "127.0.0.1" }, SZY.SERVER_IPADDRESS);
		assertEquals(9700, SZY.SERVER_PORT);

		tap(a, R.id.other_title_close);
		// Closing from the title bar sets RESULT_COMMENTS as the result and finishes the screen.
		assertEquals(ShopDetailActivity.RESULT_COMMENTS, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());

		// 再次进入，服务器记得已收藏
		assertEquals(R.drawable.icon_liked, iconOf(openShop("S01"), R.id.other_title_right_like));
	}

	@Test
	public void shopWithoutCommentsOrVideoSaysSo() {
		loggedIn("13800000001", "1");
		ShopDetailActivity a = openShop("S03");
		click(a, R.id.find_detail_comments);
		waitUntil(() -> a.findViewById(R.id.loading_null).isShown());
		assertEquals("暂无评论", text(a, R.id.loading_null));
		// With no comments the list adapter is empty and only the empty-state text shows.
		assertEquals(0, ((ListView) a.findViewById(R.id.find_detail_commentlv)).getAdapter().getCount());
		click(a, R.id.find_detail_video);
		waitToast("该商家暂未开通视频");
		// No screen is started for a shop without video.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void mapShowsTheShopAndFollowsTheDevice() {
		loggedIn("13800000001", "1");
		// These properties set the reported device position, as the later location asserts show;
		// finally clears them so other tests do not inherit a fixed position.
		System.setProperty("baidu.location.lat", "39.9400");
		System.setProperty("baidu.location.lng", "116.4500");
		try {
			Intent in = new Intent(RuntimeEnvironment.getApplication(), LocationMapActivity.class);
			in.putExtra("Lat", "39.9339");
			in.putExtra("Lng", "116.4551");
			in.putExtra("ShopName", "味道江南（三里屯店）");
			LocationMapActivity a = start(LocationMapActivity.class, in);
			shadowOf(Looper.getMainLooper()).idle();
			BaiduMap map = ((MapView) a.findViewById(R.id.bmapView)).getMap();
			assertEquals(1, map.getMarkers().size());
			assertEquals(39.9339, map.getMarkers().get(0).getPosition().latitude, 1e-9);
			assertEquals(116.4551, map.getMarkers().get(0).getPosition().longitude, 1e-9);
			assertTrue(map.isMyLocationEnabled());
			assertEquals(39.94, map.getLocationData().latitude, 1e-9);
			// The map centres on the shop at zoom 20, not on the device.
			assertEquals(39.9339, map.getMapStatus().target.latitude, 1e-9);
			assertEquals(20f, map.getMapStatus().zoom, 0);

			System.setProperty("baidu.location.lat", "39.9350");
			// Ten seconds later a new device position has arrived: the location data moves to
			// 39.935 while the map centre stays on the shop.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
			assertEquals(39.935, map.getLocationData().latitude, 1e-9);
			assertEquals(39.9339, map.getMapStatus().target.latitude, 1e-9);
		} finally {
			System.clearProperty("baidu.location.lat");
			System.clearProperty("baidu.location.lng");
		}
	}

	@Test
	public void writtenCommentIsListed() {
		loggedIn("13800000001", "1");
		ShopDetailActivity shop = openShop("S01");
		click(shop, R.id.find_detail_writecomments);
		Intent in = shadowOf(shop).getNextStartedActivity();
		WriteCommentActivity w = start(WriteCommentActivity.class, in);
		((EditText) w.findViewById(R.id.comment_content)).setText("菜量足，味道正宗。");
		click(w, R.id.comment_commit);
		waitToast("评论成功");
		assertTrue(w.isFinishing());
		// The written screen's result is handed to the shop screen here by calling receiveResult
		// directly, which makes the shop screen reload its comments.
		shadowOf(shop).receiveResult(in, shadowOf(w).getResultCode(), shadowOf(w).getResultIntent());
		ListView comments = (ListView) shop.findViewById(R.id.find_detail_commentlv);
		// The new comment comes first of three, and the write entry is now hidden because this
		// member has commented.
		waitUntil(() -> comments.isShown() && comments.getChildCount() == 3);
		assertEquals("菜量足，味道正宗。", text(comments.getChildAt(0), R.id.comment_content));
		assertEquals(View.GONE, shop.findViewById(R.id.find_detail_writecomments).getVisibility());
	}

	@Test
	public void emptyOrSecondCommentIsRefused() {
		loggedIn("13800000002", "2");
		Intent in = new Intent(RuntimeEnvironment.getApplication(), WriteCommentActivity.class);
		in.putExtra("ShopID", "S02");
		WriteCommentActivity w = start(WriteCommentActivity.class, in);
		// An empty comment ends with the same failure toast as a refused one, and the screen stays
		// open.
		click(w, R.id.comment_commit);
		waitToast("评论失败，请稍后重试");
		assertFalse(w.isFinishing());
		// 已评论过的商铺不显示“写点评”，服务器也拒绝第二条
		in.putExtra("ShopID", "S01");
		assertEquals(View.GONE, openShop("S01").findViewById(R.id.find_detail_writecomments).getVisibility());
		WriteCommentActivity again = start(WriteCommentActivity.class, in);
		((EditText) again.findViewById(R.id.comment_content)).setText("再来一条");
		// The toast record is reset so the wait below can only match a toast from this second
		// submit, not the identical one above.
		ShadowToast.reset();
		click(again, R.id.comment_commit);
		waitToast("评论失败，请稍后重试");
		assertFalse(again.isFinishing());
	}

	@Test
	public void discountDetailShowsTheDiscountAndLeadsOn() {
		loggedIn("13800000001", "1");
		SelectionDetailActivity a = openDiscount("D05", "B2");
		assertEquals("瑜伽体验课", text(a, R.id.other_title));
		assertEquals("瑜伽体验课", text(a, R.id.selection_detail_title));
		assertEquals("新人", text(a, R.id.selection_detail_lable));
		assertEquals("99元", text(a, R.id.selection_detail_oldprice));
		assertEquals("9.9", text(a, R.id.selection_detail_price));
		// The remaining days change with the current date, so only the text's pattern is checked.
		assertTrue(text(a, R.id.selection_detail_valid).matches("剩余\\d+天"));
		assertEquals("悦动健身", text(a, R.id.selection_detail_brand));
		assertEquals("北京市海淀区成府路28号", text(a, R.id.selection_detail_location));
		assertEquals(2, ((ListView) a.findViewById(R.id.selection_detail_imgs)).getAdapter().getCount());
		ImageView thumb = (ImageView) a.findViewById(R.id.selection_detail_thumb);
		// The thumbnail loads later; it counts as loaded once the view holds a BitmapDrawable.
		waitUntil(() -> thumb.getDrawable() instanceof BitmapDrawable);

		tap(a, R.id.other_title_right_like);
		waitToast("收藏成功");
		assertEquals(R.drawable.icon_liked, iconOf(a, R.id.other_title_right_like));

		click(a, R.id.selection_detail_shop_layout);
		Intent shop = shadowOf(a).getNextStartedActivity();
		assertEquals(ShopDetailActivity.class.getName(), shop.getComponent().getClassName());
		// The shop entry passes the discount's own shop id, which differs from the brand id B2
		// used to open it.
		assertEquals("S05", shop.getStringExtra("ShopID"));

		tap(a, R.id.other_title_close);
		// Closing the discount screen from the title bar sets result code 1001 and finishes it.
		assertEquals(1001, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	@Test
	public void sloganDiscountHidesPricesAndLikedOneUnlikes() {
		loggedIn("13800000001", "1");
		SelectionDetailActivity slogan = openDiscount("D02", "B1");
		assertEquals("两人同行一人免单", text(slogan, R.id.selection_detail_slogan));
		assertTrue(slogan.findViewById(R.id.selection_detail_slogan).isShown());
		// A discount with a slogan shows the slogan and hides both prices.
		assertFalse(slogan.findViewById(R.id.selection_detail_price).isShown());
		assertFalse(slogan.findViewById(R.id.selection_detail_oldprice).isShown());

		SelectionDetailActivity liked = openDiscount("D01", "B1");
		// D01 starts liked, so the same tap unlikes it and the icon goes back.
		assertEquals(R.drawable.icon_liked, iconOf(liked, R.id.other_title_right_like));
		tap(liked, R.id.other_title_right_like);
		waitToast("已取消收藏");
		assertEquals(R.drawable.icon_like, iconOf(liked, R.id.other_title_right_like));
	}

	@Test
	public void failedDetailLoadsSayWhy() {
		loggedIn("13800000001", "1");
		Intent in = new Intent(RuntimeEnvironment.getApplication(), SelectionDetailActivity.class);
		in.putExtra("DiscountID", "D99");
		Activity discount = start(SelectionDetailActivity.class, in);
		waitToast("该折扣不存在");
		Activity shop = start(ShopDetailActivity.class, shopIntent("S99"));
		waitToast("该商铺不存在");
		// The like button is clicked while nothing has loaded; afterwards neither failed screen
		// still shows its loading layer.
		click(shop, R.id.other_title_right_like);
		for (Activity a : new Activity[] { discount, shop }) {
			assertFalse(a.findViewById(R.id.loading_layout).isShown());
		}
	}

	@Test
	public void bannerThreadEndsWithTheScreen() {
		loggedIn("13800000001", "1");
		// Threads alive before the screen starts are excluded, so only a new thread whose stack
		// mentions ShopDetailActivity is taken as the banner thread.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<ShopDetailActivity> shop = Robolectric.buildActivity(ShopDetailActivity.class, shopIntent("S01")).setup();
		// A one-element array lets the lambda below store the thread it finds.
		Thread[] banner = new Thread[1];
		waitUntil(() -> {
			Thread.getAllStackTraces().forEach((t, trace) -> {
				if (!before.contains(t) && Arrays.toString(trace).contains(ShopDetailActivity.class.getName())) {
					banner[0] = t;
				}
			});
			return banner[0] != null;
		});
		// After the screen is destroyed, the test waits until the banner thread has ended by
		// itself.
		shop.pause().stop().destroy();
		waitUntil(() -> !banner[0].isAlive());
	}

	@Test
	public void shareBoardHandsThePlatformOnAndSaysNothingWasShared() {
		loggedIn("13800000001", "1");
		Activity[] screens = { openShop("S01"), openDiscount("D01", "B1") };
		for (Activity a : screens) {
			View share = a.findViewById(R.id.other_title_right_report);
			// The share button starts hidden, yet performClick still fires its listener and opens
			// the share board.
			assertEquals(View.GONE, share.getVisibility());
			// Toasts are reset for each screen so the second pass cannot match the first pass's
			// toast.
			ShadowToast.reset();
			share.performClick();
			Dialog board = ShadowDialog.getLatestDialog();
			assertTrue(board.isShowing());
			board.findViewById(R.id.wechat).performClick();
			// Choosing a platform closes the board before the share result is reported.
			assertFalse(board.isShowing());
			waitToast("分享未完成");
		}
	}
}
