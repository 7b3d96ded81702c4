/*
 * Robolectric tests that drive the account screens end to end: launch with a saved login, manual
 * login, registration with a camera avatar and password reset. They also cover the third-party
 * sign-in icons, the clause and disclaimer pages, and the first screen's background timer. Each
 * test starts activities through the base class helpers, types into fields and clicks. It then
 * checks the intent started next, the toast shown and what AppData holds. The expected member ids
 * and refusal toasts depend on the accounts held for these phone numbers, so changing that data
 * means changing these assertions.
 */
package com.cn.pelleria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.pelleria.activity.ClauseActivity;
import com.cn.pelleria.activity.DisclaimerActivity;
import com.cn.pelleria.activity.FirstActivity;
import com.cn.pelleria.activity.ForgetPasswordActivity;
import com.cn.pelleria.activity.LoginActivity;
import com.cn.pelleria.activity.MainActivity;
import com.cn.pelleria.activity.RegistActivity;
import com.cn.pelleria.activity.SplashActivity;
import com.cn.pelleria.activity.leftmenu.WebViewActivity;
import com.cn.pelleria.utils.AppData;
import com.cn.pelleria.view.cropper.ClipActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;


/** Issue 3: launch with a saved login, log in, register, reset a password, third-party sign-in, clause/disclaimer. */
public class AccountJobsTest extends AppTestBase {
	/**
	 * Shared by every flow that asks for an SMS code; it must equal the app's toast text exactly.
	 */
	private static final String CODE_SENT = "验证码已发送，请注意查收";
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void splashLogsInWithSavedLogin() {
		// A saved phone and password with the Splash flag set make SplashActivity log in with no
		// user input.
		saveLogin("13800000002", "123456");
		SplashActivity splash = start(SplashActivity.class, launcher());
		assertOpens(MainActivity.class, nextStarted(splash));
		// memberid is set only by an accepted login, and its value shows which account was
		// matched.
		assertEquals("2", AppData.getInstance().getString("memberid", null));
		// Splash finishes itself after handing over to the main screen.
		assertTrue(splash.isFinishing());
	}

	@Test
	public void splashWithoutOrWithRefusedLogin() {
		// Splash flag set but no credentials saved, so the first screen opens and no login is
		// tried.
		AppData.getInstance().setString("Splash", "true");
		assertOpens(FirstActivity.class, nextStarted(start(SplashActivity.class, launcher())));
		// The same phone with a wrong password: the refused automatic login falls back to
		// LoginActivity, shows the server's reason and leaves memberid unset.
		saveLogin("13800000002", "654321");
		assertOpens(LoginActivity.class, nextStarted(start(SplashActivity.class, launcher())));
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(AppData.getInstance().getString("memberid", null));
	}

	@Test
	public void logInFromFirstScreen() {
		FirstActivity first = start(FirstActivity.class, new Intent(ctx, FirstActivity.class));
		click(first, R.id.first_login);
		// logIn starts the screen, fills both fields and presses login, so the next started intent
		// is the outcome.
		LoginActivity login = logIn(nextStarted(first), "13800000001", "123456");
		assertOpens(MainActivity.class, nextStarted(login));
		// An accepted manual login also saves the credentials under the same keys that saveLogin
		// fills for the splash tests.
		assertEquals("13800000001", AppData.getInstance().getString("username", null));
		assertEquals("123456", AppData.getInstance().getString("password", null));
		assertEquals("1", AppData.getInstance().getString("memberid", null));
	}

	@Test
	public void loginChecksAndServerRefusals() {
		// Exercises the checks in the order the app applies them: empty phone, then a 10-digit
		// number, then an empty password. After those come the server refusals for a wrong
		// password and an unknown phone.
		LoginActivity login = logIn(new Intent(ctx, LoginActivity.class), "", "");
		waitToast("请输入手机号码");
		type(login, R.id.login_number, "1380000000");
		click(login, R.id.login_login);
		waitToast("手机号码格式不正确");
		type(login, R.id.login_number, "13800000001");
		click(login, R.id.login_login);
		waitToast("验证码或密码不能为空");
		type(login, R.id.login_pwd, "111111");
		click(login, R.id.login_login);
		waitToast("密码错误");
		type(login, R.id.login_number, "13900000000");
		click(login, R.id.login_login);
		waitToast("该用户不存在");
		// No refusal may open another screen or store a member id.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(AppData.getInstance().getString("memberid", null));
	}

	@Test
	public void registerWithCameraAvatarThenLogIn() throws Exception {
		FirstActivity first = start(FirstActivity.class, new Intent(ctx, FirstActivity.class));
		click(first, R.id.first_regist);
		RegistActivity reg = start(RegistActivity.class, nextStarted(first));
		String tel = "13900000009";
		type(reg, R.id.regist_number, tel);
		click(reg, R.id.regist_getcode);
		waitToast(CODE_SENT);
		TextView getCode = (TextView) reg.findViewById(R.id.regist_getcode);
		// Right after sending, the button shows a countdown such as 60秒 or 5秒 and cannot be
		// clicked. The pattern accepts 0 to 69 seconds.
		assertTrue(getCode.getText().toString().matches("[1-6]?\\d秒") && !getCode.isClickable());
		// Advancing the main looper 61 seconds runs the countdown out, which puts the resend text
		// back and makes the button clickable again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue("重新验证".equals(getCode.getText().toString()) && getCode.isClickable());
		type(reg, R.id.regist_code, sms(tel));
		click(reg, R.id.regist_next);
		// The correct code moves the form on: the second step becomes visible and the first is
		// hidden.
		assertEquals(View.VISIBLE, reg.findViewById(R.id.regist_second_layout).getVisibility());
		assertEquals(View.GONE, reg.findViewById(R.id.regist_first_layout).getVisibility());

		fillSecondStep(reg, "赵磊", "abc123", "abc123", "8888", "8888");
		click(reg, R.id.regist_sex);
		// The sex field is filled from the popup, not typed, so the popup's content view is used
		// to pick an option.
		popup().getContentView().findViewById(R.id.sex_female).performClick();
		assertEquals("女", text(reg, R.id.regist_sex));
		click(reg, R.id.regist_region);
		// Confirming the region popup without changing anything fills the field with three names
		// separated by spaces.
		popup().getContentView().findViewById(R.id.region_complete).performClick();
		assertEquals("北京市 北京市 东城区", text(reg, R.id.regist_region));
		click(reg, R.id.regist_protocol);
		Intent protocol = nextStarted(reg);
		assertOpens(WebViewActivity.class, protocol);
		assertEquals("用户协议", text(start(WebViewActivity.class, protocol), R.id.other_title));

		// avatar: the camera writes the photo where it was asked to, ClipActivity crops it
		click(reg, R.id.regist_head);
		// Item 0 of the avatar dialog must be the camera option, as the capture intent that
		// follows shows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = nextStarted(reg);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// No camera app runs under Robolectric, so the test itself writes a 400x300 JPEG to the
		// output path the intent named before returning RESULT_OK.
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", new File(photo.getPath()));
		shadowOf(reg).receiveResult(camera, Activity.RESULT_OK, null);
		Intent toClip = nextStarted(reg);
		// The path of the captured file goes to ClipActivity under the extra "path".
		assertEquals(photo.getPath(), toClip.getStringExtra("path"));
		ClipActivity clip = start(ClipActivity.class, toClip);
		click(clip, R.id.clip_sure_btn);
		// The crop result is delivered by hand, since the test connects the two activities'
		// results itself.
		shadowOf(reg).receiveResult(toClip, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
		assertNotNull(((ImageView) reg.findViewById(R.id.regist_head)).getDrawable());

		click(reg, R.id.regist_complete);
		waitToast("注册成功");
		LoginActivity login = logIn(nextStarted(reg), tel, "abc123");
		assertOpens(MainActivity.class, nextStarted(login));
		// memberid 4 is the id expected for the account just created.
		assertEquals("4", AppData.getInstance().getString("memberid", null));
		// the same phone once more: the server answers 209
		click(reg, R.id.regist_complete);
		waitToast("该手机号已被占用");
	}

	@Test
	public void registerChecksAndTakenPhone() {
		RegistActivity reg = start(RegistActivity.class, new Intent(ctx, RegistActivity.class));
		click(reg, R.id.regist_getcode);
		waitToast("请输入手机号码");
		// An 11-digit number that fails the format check is rejected before any code is sent.
		type(reg, R.id.regist_number, "23800000000");
		click(reg, R.id.regist_getcode);
		waitToast("手机号码格式不正确");
		type(reg, R.id.regist_number, "13800000001");
		click(reg, R.id.regist_getcode);
		// An already registered phone gets no code, and the button is left showing its resend
		// text.
		waitToast("该手机号已被注册");
		assertEquals("重新验证", text(reg, R.id.regist_getcode));
		type(reg, R.id.regist_number, "13900000008");
		click(reg, R.id.regist_getcode);
		waitToast(CODE_SENT);
		// Pressing next with the code field still empty is refused before any check against the
		// server.
		click(reg, R.id.regist_next);
		waitToast("验证码或密码不能为空");
		type(reg, R.id.regist_code, "000000");
		click(reg, R.id.regist_next);
		waitToast("验证码错误");
		assertEquals(View.GONE, reg.findViewById(R.id.regist_second_layout).getVisibility());
		type(reg, R.id.regist_code, sms("13900000008"));
		// The right code is typed, but the number is switched to a phone that never received one.
		refusedForAnotherPhone(reg, R.id.regist_number, "13900000007", R.id.regist_next, R.id.regist_second_layout);
		type(reg, R.id.regist_number, "13900000008");
		click(reg, R.id.regist_next);
		// Starts with an empty name, unequal passwords and a 2-digit pay code, then fixes one at a
		// time. The toasts show the check order: name, password match, pay code length, pay code
		// match, then avatar.
		fillSecondStep(reg, "", "a1", "a2", "12", "12");
		click(reg, R.id.regist_complete);
		waitToast("请输入用户名");
		type(reg, R.id.regist_username, "赵磊");
		click(reg, R.id.regist_complete);
		waitToast("两次输入的密码不一致");
		type(reg, R.id.regist_repwd, "a1");
		click(reg, R.id.regist_complete);
		waitToast("支付密码不能少于4位");
		fillSecondStep(reg, "赵磊", "a1", "a1", "1234", "1235");
		click(reg, R.id.regist_complete);
		waitToast("两次输入的支付密码不一致");
		type(reg, R.id.regist_repaycode, "1234");
		click(reg, R.id.regist_complete);
		// The avatar check is reached last because no photo was taken in this test.
		waitToast("请上传头像");
	}

	@Test
	public void resetForgottenPasswordThenLogIn() {
		LoginActivity login = start(LoginActivity.class, new Intent(ctx, LoginActivity.class));
		click(login, R.id.login_forgetpwd);
		ForgetPasswordActivity fp = start(ForgetPasswordActivity.class, nextStarted(login));
		String tel = "13800000003";
		type(fp, R.id.forget_number, tel);
		click(fp, R.id.forget_getcode);
		waitToast(CODE_SENT);
		type(fp, R.id.forget_code, sms(tel));
		click(fp, R.id.forget_next);
		assertEquals(View.VISIBLE, fp.findViewById(R.id.forget_second_layout).getVisibility());
		type(fp, R.id.forget_newpwd, "new888");
		type(fp, R.id.forget_renewpwd, "new888");
		click(fp, R.id.forget_ok);
		// A successful change shows this toast and closes the reset screen.
		waitToast("密码修改成功，请重新登录");
		assertTrue(fp.isFinishing());

		// The old password is now refused and opens nothing, while the new one logs in as member
		// 3.
		LoginActivity old = logIn(new Intent(ctx, LoginActivity.class), tel, "123456");
		waitToast("密码错误");
		assertNull(shadowOf(old).getNextStartedActivity());
		LoginActivity fresh = logIn(new Intent(ctx, LoginActivity.class), tel, "new888");
		assertOpens(MainActivity.class, nextStarted(fresh));
		assertEquals("3", AppData.getInstance().getString("memberid", null));
	}

	@Test
	public void resetPasswordChecksAndServerRefusals() {
		ForgetPasswordActivity fp = start(ForgetPasswordActivity.class, new Intent(ctx, ForgetPasswordActivity.class));
		type(fp, R.id.forget_number, "13900000000");
		click(fp, R.id.forget_getcode);
		// A phone with no account gets no code.
		waitToast("该手机号尚未注册");
		type(fp, R.id.forget_number, "13800000002");
		click(fp, R.id.forget_getcode);
		waitToast(CODE_SENT);
		type(fp, R.id.forget_code, "000000");
		click(fp, R.id.forget_next);
		waitToast("验证码错误");
		type(fp, R.id.forget_code, sms("13800000002"));
		// A code sent to one phone does not pass the next step when another number is typed.
		refusedForAnotherPhone(fp, R.id.forget_number, "13800000001", R.id.forget_next, R.id.forget_second_layout);
		type(fp, R.id.forget_newpwd, "new888");
		type(fp, R.id.forget_renewpwd, "new999");
		click(fp, R.id.forget_ok);
		waitToast("两次输入的密码不一致");
		// another member's phone with this code: that phone got no code, the server refuses
		type(fp, R.id.forget_renewpwd, "new888");
		type(fp, R.id.forget_number, "13800000001");
		click(fp, R.id.forget_ok);
		waitToast("密码修改失败");
		// A refused change leaves the reset screen open.
		assertFalse(fp.isFinishing());
	}

	@Test
	public void thirdPartySignInIsNotGranted() {
		FirstActivity first = start(FirstActivity.class, new Intent(ctx, FirstActivity.class));
		LoginActivity login = start(LoginActivity.class, new Intent(ctx, LoginActivity.class));
		int[] firstIcons = { R.id.first_weixin, R.id.first_qq, R.id.first_weibo };
		int[] loginIcons = { R.id.login_weixin, R.id.login_qq, R.id.login_weibo };
		for (int i = 0; i < 3; i++) {
			for (Activity a : new Activity[] { first, login }) {
				// Counted before each click so that waitUntil waits for this click's toast, not an
				// earlier one with the same text.
				int shown = ShadowToast.shownToastCount();
				click(a, a == first ? firstIcons[i] : loginIcons[i]);
				waitUntil(() -> ShadowToast.shownToastCount() == shown + 1);
				assertEquals("未获得授权，登录失败", ShadowToast.getTextOfLatestToast());
				// None of the three icons may open a screen, on either the first screen or the
				// login screen.
				assertNull(shadowOf(a).getNextStartedActivity());
			}
		}
	}

	@Test
	public void clauseAndDisclaimerOpen() {
		FirstActivity first = start(FirstActivity.class, new Intent(ctx, FirstActivity.class));
		click(first, R.id.first_clause);
		Intent clause = shadowOf(first).getNextStartedActivity();
		assertOpens(ClauseActivity.class, clause);
		ClauseActivity terms = start(ClauseActivity.class, clause);
		assertFalse(terms.isFinishing());
		assertEquals("使用条款", text(terms, R.id.other_title));
		// The terms page must load the same protocol HTML constant as WebViewActivity. This is
		// read from the WebView shadow's last loadDataWithBaseURL call.
		assertEquals(WebViewActivity.PROTOCOL_HTML,
				shadowOf((WebView) terms.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data);
		click(first, R.id.first_disclaimer);
		Intent disclaimer = shadowOf(first).getNextStartedActivity();
		assertOpens(DisclaimerActivity.class, disclaimer);
		assertFalse(start(DisclaimerActivity.class, disclaimer).isFinishing());
	}

	@Test
	public void closedFirstScreenStopsSwappingItsBackground() {
		ActivityController<FirstActivity> first = Robolectric.buildActivity(FirstActivity.class).setup();
		// Idled once so the background is in place before it is captured.
		shadowOf(Looper.getMainLooper()).idle();
		View bg = first.get().findViewById(R.id.first_bg_anim);
		Drawable shown = bg.getBackground();
		first.pause().stop().destroy();
		// Six seconds of looper time after destroy. A background swap still running would replace
		// the drawable, so the same instance shows the timer has stopped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertSame(shown, bg.getBackground());
	}

	// ------------------------------------------------------------------ helpers

	private static Intent launcher() {
		// The app's own launch intent, so SplashActivity starts the way the launcher starts it.
		return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.cn.pelleria");
	}

	private static void saveLogin(String phone, String pwd) {
		// The Splash flag set together with saved credentials is what makes SplashActivity try an
		// automatic login.
		AppData.getInstance().setString("Splash", "true");
		AppData.getInstance().setString("username", phone);
		AppData.getInstance().setString("password", pwd);
	}

	private static LoginActivity logIn(Intent in, String phone, String pwd) {
		LoginActivity login = start(LoginActivity.class, in);
		type(login, R.id.login_number, phone);
		type(login, R.id.login_pwd, pwd);
		click(login, R.id.login_login);
		return login;
	}

	/** The typed code went to another phone than the one typed now: the next step is refused. */
	private static void refusedForAnotherPhone(Activity a, int number, String phone, int next, int secondStep) {
		type(a, number, phone);
		// Toasts are cleared first, so only a toast raised by this click can satisfy the
		// assertion.
		ShadowToast.reset();
		click(a, next);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, a.findViewById(secondStep).getVisibility());
	}

	private static void fillSecondStep(Activity a, String name, String pwd, String repwd, String pay, String repay) {
		type(a, R.id.regist_username, name);
		type(a, R.id.regist_pwd, pwd);
		type(a, R.id.regist_repwd, repwd);
		type(a, R.id.regist_paycode, pay);
		type(a, R.id.regist_repaycode, repay);
	}



	private static void assertOpens(Class<?> c, Intent in) {
		// Only the target class name is compared; extras and flags are not checked.
		assertEquals(c.getName(), in.getComponent().getClassName());
	}


}
