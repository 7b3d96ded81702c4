/*
 * Checks the app's launch path under Robolectric. The package's launcher intent must resolve to
 * SplashActivity, whose guide pager holds three pages, and a click on the last page must start
 * FirstActivity. That recorded intent is then started by hand, and the first screen must show its
 * four text labels and three icon views.
 */
package com.cn.pelleria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import org.robolectric.RuntimeEnvironment;

import com.cn.pelleria.activity.FirstActivity;
import com.cn.pelleria.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {
	@Test
	public void launcherShowsGuideThenFirstScreen() {
		// The intent comes from the package manager, so this also checks the manifest's launcher
		// entry and not only the activity class.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.cn.pelleria");
		assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		ViewPager pages = (ViewPager) splash.findViewById(R.id.guidePages);
		assertEquals(3, pages.getAdapter().getCount());
		pages.setCurrentItem(2);
		// Idling the main looper runs the tasks that the page change posted, so the pager has
		// settled on the last page before its child is clicked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		pages.getChildAt(2).performClick();
		// The shadow records started activities instead of launching them, so the next screen is
		// started only when the test builds it.
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(FirstActivity.class.getName(), next.getComponent().getClassName());

		FirstActivity first = start(FirstActivity.class, next);
		assertEquals("登录", text(first, R.id.first_login));
		assertEquals("注册", text(first, R.id.first_regist));
		assertEquals("使用条款", text(first, R.id.first_clause));
		assertEquals("免责声明", text(first, R.id.first_disclaimer));
		for (int icon : new int[] { R.id.first_weixin, R.id.first_qq, R.id.first_weibo }) {
			assertTrue(first.findViewById(icon).isShown());
		}
	}
}
