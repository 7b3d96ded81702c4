/*
 * Robolectric tests that drive the member screens (recharge, pay password, settings, feedback,
 * phone and name changes) through their views, then check the outcome by calling the server
 * directly with the app's own HTTP client. Each test begins with member, which logs in and fills
 * MyInformationCache from a fresh memberInfo reply, so screens reading that cache see the member
 * the server knows. A test that switches member calls member again before opening the next screen.
 * info and result read the server state back after a screen has acted. codeSent clicks a get-code
 * button, waits for the sent toast and returns the code delivered to that phone, so verification
 * steps type a code the server actually issued.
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
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cn.pelleria.activity.leftmenu.PerfectInformationActivity;
import com.cn.pelleria.activity.leftmenu.RechargeActivity;
import com.cn.pelleria.activity.leftmenu.SetAndUpdatePayPwdActivity;
import com.cn.pelleria.activity.leftmenu.SettingsActivity;
import com.cn.pelleria.activity.leftmenu.SettingsOpinionActivity;
import com.cn.pelleria.activity.leftmenu.UpdatePhoneActivity;
import com.cn.pelleria.activity.leftmenu.UpdateUsernameActivity;
import com.cn.pelleria.activity.leftmenu.WebViewActivity;
import com.cn.pelleria.activity.shop.ShopDetailActivity;
import com.cn.pelleria.common.VMX;
import com.cn.pelleria.data.MyInformationCache;
import com.cn.pelleria.entity.MyInformationEntity;
import com.cn.pelleria.http.VmatrixHttpClient;
import com.cn.pelleria.http.VmxParams;
import com.cn.pelleria.utils.AppData;
import com.cn.pelleria.utils.GsonTools;
import com.cn.pelleria.utils.MD5Util;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;

public class MemberSettingsTest extends AppTestBase {

	/** Job 8: a member without a pay password sets one, then pays by WeChat and Alipay; nothing is paid. */
	@Test
	public void rechargeFromShopSetsPayPasswordAndStaysUnpaid() throws Exception {
		member("13800000003", "3");
		Intent shop = new Intent(RuntimeEnvironment.getApplication(), ShopDetailActivity.class).putExtra("ShopID", "S07");
		ShopDetailActivity detail = start(ShopDetailActivity.class, shop);
		// The shop loads asynchronously, so the recharge button is clicked only after the content
		// is shown; the brand extras asserted below depend on that loaded data.
		waitUntil(() -> detail.findViewById(R.id.find_detail_content).getVisibility() == View.VISIBLE);
		click(detail, R.id.find_detail_recharge);
		Intent in = nextStarted(detail);
		assertEquals("S07", in.getStringExtra("brandID"));
		assertEquals("时光咖啡（望京店）", in.getStringExtra("brandName"));

		// The intent the shop screen started is reused to open RechargeActivity, so the recharge
		// screen receives exactly the extras the shop passed.
		RechargeActivity a = start(RechargeActivity.class, in);
		// Member 3 has no pay password yet, so the payment section starts hidden and the
		// set-password section is the one in use.
		assertEquals(View.GONE, a.findViewById(R.id.recharge_pay_layout).getVisibility());
		type(a, R.id.recharge_security_code, "246810");
		type(a, R.id.recharge_recode_code, "246810");
		click(a, R.id.recharge_next);
		waitToast("支付密码设置成功");
		assertEquals(View.GONE, a.findViewById(R.id.recharge_setcode_layout).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.recharge_pay_layout).getVisibility());
		// A pay password set from the recharge screen reaches the server as typed, whereas the
		// settings path in setPayPasswordWithCodeFromSettings stores its md5To16 form.
		assertEquals("246810", info("3").getPayPassword());

		type(a, R.id.recharge_money_remind, "100");
		click(a, R.id.recharge_ok);
		// An amount of 100 opens the payment-method popup, and the application's latest popup is
		// that one.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(R.id.recharge_weixin).performClick();
		waitToast("微信");
		pop.getContentView().findViewById(R.id.recharge_zhifubao).performClick();
		waitToast("支付未完成");

		// Neither payment completes, so the balance and this brand's card recharge total keep the
		// values the server already held.
		assertEquals("150.00", info("3").getBalance());
		// The card list comes from appShopvipList for member 3, and the test takes the first card
		// to be the one for this brand.
		List<Map<String, Object>> cards = GsonTools.getListData(result("appMember/appShopvipList.do", "memberId", "3"));
		assertEquals("时光咖啡", cards.get(0).get("BrandCNName"));
		assertEquals("50.00", cards.get(0).get("Recharge"));
	}

	/** Job 8: the screen's own checks; a member with a pay password goes straight to paying. */
	@Test
	public void rechargeChecksCodesAndAmount() throws Exception {
		// The three refusals are checked in order: an empty first field, an empty second field,
		// then two different passwords.
		member("13800000003", "3");
		RechargeActivity a = start(RechargeActivity.class, new Intent().putExtra("brandID", "S07"));
		click(a, R.id.recharge_next);
		waitToast("请输入支付密码");
		type(a, R.id.recharge_security_code, "1234");
		click(a, R.id.recharge_next);
		waitToast("请再次输入支付密码");
		type(a, R.id.recharge_recode_code, "4321");
		click(a, R.id.recharge_next);
		waitToast("两次输入的支付密码不一致");
		// None of the refused attempts changed the server, so the pay password is still empty.
		assertEquals("", info("3").getPayPassword());

		// Member 1 already has a pay password, so this recharge screen opens directly on the
		// payment section.
		member("13800000001", "1");
		RechargeActivity b = start(RechargeActivity.class, new Intent().putExtra("brandID", "S01"));
		assertEquals(View.GONE, b.findViewById(R.id.recharge_setcode_layout).getVisibility());
		assertEquals(View.VISIBLE, b.findViewById(R.id.recharge_pay_layout).getVisibility());
		click(b, R.id.recharge_ok);
		waitToast("请输入正确的充值金额");
		type(b, R.id.recharge_money_remind, "0");
		click(b, R.id.recharge_ok);
		// The zero amount opens no popup; the null check holds only because no popup was shown
		// earlier in this test.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		type(b, R.id.recharge_money_remind, ".");
		click(b, R.id.recharge_ok);
		// A lone dot is refused as well instead of being parsed into an amount.
		assertNull(popup());
		// the payment choice cancelled: the amount can be sent again
		type(b, R.id.recharge_money_remind, "100");
		click(b, R.id.recharge_ok);
		popup().getContentView().findViewById(R.id.recharge_cancel).performClick();
		assertFalse(popup().isShowing());
		assertEquals(View.VISIBLE, b.findViewById(R.id.recharge_ok).getVisibility());
	}

	/** Job 9: from the settings, a code to the member's phone, then the new pay password (md5To16) on the server. */
	@Test
	public void setPayPasswordWithCodeFromSettings() throws Exception {
		member("13800000001", "1");
		SettingsActivity s = start(SettingsActivity.class, new Intent());
		click(s, R.id.setting_alter_paypwd);
		Intent in = nextStarted(s);
		// Member 1 has a phone, so settings opens SetAndUpdatePayPwdActivity directly rather than
		// the bind-phone dialog seen in payPasswordChecks.
		assertEquals(SetAndUpdatePayPwdActivity.class.getName(), in.getComponent().getClassName());

		SetAndUpdatePayPwdActivity a = start(SetAndUpdatePayPwdActivity.class, in);
		assertEquals("修改支付密码", text(a, R.id.other_title));
		// codeSent runs before type writes the field: it clicks the get-code button, waits for the
		// sent toast, and its return value is what fills the code field.
		type(a, R.id.update_pay_code, codeSent(a, R.id.update_pay_getcode, "13800000001"));
		click(a, R.id.update_pay_sure);
		// A correct code reveals the second step, where the new password is entered twice.
		assertEquals(View.VISIBLE, a.findViewById(R.id.update_pay_second).getVisibility());
		type(a, R.id.update_pay_pwd, "888888");
		type(a, R.id.update_pay_repwd, "888888");
		click(a, R.id.update_pay_complete);
		waitToast("支付密码设置成功");
		assertTrue(a.isFinishing());
		// The server now holds the md5To16 form of the new password, not the plain digits.
		assertEquals(MD5Util.md5To16("888888"), info("1").getPayPassword());
	}

	/** Job 9: wrong or missing code, unequal passwords; a member without a phone is sent to complete the profile. */
	@Test
	public void payPasswordChecks() throws Exception {
		member("13800000001", "1");
		SetAndUpdatePayPwdActivity a = start(SetAndUpdatePayPwdActivity.class, new Intent());
		click(a, R.id.update_pay_sure);
		waitToast("验证码或密码不能为空");
		type(a, R.id.update_pay_code, "000000");
		click(a, R.id.update_pay_sure);
		// A made-up code is refused while no code has been requested yet.
		waitToast("验证码错误");
		type(a, R.id.update_pay_code, codeSent(a, R.id.update_pay_getcode, "13800000001"));
		click(a, R.id.update_pay_sure);
		type(a, R.id.update_pay_pwd, "111111");
		type(a, R.id.update_pay_repwd, "222222");
		click(a, R.id.update_pay_complete);
		waitToast("两次输入的支付密码不一致");
		// The mismatch stopped the update, so member 1 keeps the pay password the server already
		// had.
		assertEquals("123456", info("1").getPayPassword());

		// An empty entity in the cache stands for a member with no telephone, which makes settings
		// show the bind-phone dialog instead of opening the pay-password screen.
		MyInformationCache.getInstance().init(new MyInformationEntity());
		SettingsActivity s = start(SettingsActivity.class, new Intent());
		click(s, R.id.setting_alter_paypwd);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("您还没有绑定手机号，请先完善资料", text(d, R.id.textview_middle));
		// Nothing is started while the dialog is only showing; the start happens only after its
		// right button is pressed.
		assertNull(shadowOf(s).getNextStartedActivity());
		d.findViewById(R.id.button_right).performClick();
		assertEquals(PerfectInformationActivity.class.getName(),
				shadowOf(s).getNextStartedActivity().getComponent().getClassName());
	}

	/** Job 10: location switch, cache, about, call, protocol page and feedback entry. */
	@Test
	public void settingsEntries() throws Exception {
		member("13800000001", "1");
		SettingsActivity s = start(SettingsActivity.class, new Intent());
		assertEquals("设置", text(s, R.id.other_title));
		assertTrue(s.findViewById(R.id.setting_location).isSelected());
		click(s, R.id.setting_location);
		assertFalse(s.findViewById(R.id.setting_location).isSelected());
		// The flag is read with true as its default, so this assertion passes only if the click
		// stored false.
		assertFalse(AppData.getInstance().getBoolean("location", true));

		File cached = new File(VMX.LOCAL_PATH, "img.png");
		cached.getParentFile().mkdirs();
		// createNewFile returning true also shows that no earlier run left the file behind, so the
		// deletion checked below is this click's doing.
		assertTrue(cached.createNewFile());
		click(s, R.id.setting_clear_cache);
		assertFalse(cached.exists());

		click(s, R.id.setting_about);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("关于我们", text(d, R.id.textview_title));
		assertEquals(s.getString(R.string.setting_about_body), text(d, R.id.textview_middle));

		click(s, R.id.setting_callme);
		Intent call = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call intent dials the configured service number directly.
		assertEquals("tel:4000000000", call.getDataString());

		click(s, R.id.setting_protocol);
		// The protocol intent is really started here, so that its title can be read on the web
		// screen.
		WebViewActivity web = start(WebViewActivity.class, shadowOf(s).getNextStartedActivity());
		assertEquals("用户协议", text(web, R.id.other_title));

		click(s, R.id.setting_opinion);
		assertEquals(SettingsOpinionActivity.class.getName(),
				shadowOf(s).getNextStartedActivity().getComponent().getClassName());
	}

	/** Job 11: the feedback text reaches the server. */
	@Test
	public void sendFeedback() throws Exception {
		member("13800000002", "2");
		SettingsOpinionActivity a = start(SettingsOpinionActivity.class, new Intent());
		type(a, R.id.opinion_edit, "希望增加更多商家");
		// The text goes out with member 2's id; the thanks toast and the finishing screen mark
		// acceptance.
		click(a, R.id.ok_text);
		waitToast("感谢您的反馈");
		assertTrue(a.isFinishing());
	}

	/** Job 11: an empty text is not sent; a refusal by the server shows the failure. */
	@Test
	public void feedbackEmptyOrRefused() throws Exception {
		member("13800000002", "2");
		SettingsOpinionActivity a = start(SettingsOpinionActivity.class, new Intent());
		click(a, R.id.ok_text);
		waitToast("请输入您的意见");
		// Overwriting the stored memberid with an id the server refuses makes the next submit
		// fail, and the screen stays open so the text can be sent again.
		AppData.getInstance().setString("memberid", "99");
		type(a, R.id.opinion_edit, "意见");
		click(a, R.id.ok_text);
		waitToast("提交失败，请稍后重试");
		assertFalse(a.isFinishing());
	}

	/** Job 12: code to the old phone, code to the new phone, then memberInfo has the new phone. */
	@Test
	public void changePhone() throws Exception {
		member("13800000002", "2");
		UpdatePhoneActivity a = start(UpdatePhoneActivity.class, new Intent());
		// The old phone is typed before its code is requested, because the code is checked against
		// the number that is in the field.
		type(a, R.id.update_phone_number, "13800000002");
		type(a, R.id.update_phone_code, codeSent(a, R.id.update_phone_getcode, "13800000002"));
		click(a, R.id.update_phone_next);
		assertEquals(View.VISIBLE, a.findViewById(R.id.update_phone_second_layout).getVisibility());
		type(a, R.id.update_phone_newphone, "13900000009");
		type(a, R.id.update_phone_code2, codeSent(a, R.id.update_phone_getcode2, "13900000009"));
		click(a, R.id.update_phone_ok);
		waitToast("手机号修改成功");
		// The screen finishes with result code 2000, and both the local cache and the server now
		// hold the new number.
		assertEquals(2000, shadowOf(a).getResultCode());
		assertEquals("13900000009", MyInformationCache.getInstance().getMyInfomation().getTelephone());
		assertEquals("13900000009", info("2").getTelephone());
	}

	/** Job 12: bad phone, unknown old phone and taken new phone (server messages), wrong code, a code sent to another number. */
	@Test
	public void changePhoneRefusals() throws Exception {
		member("13800000002", "2");
		UpdatePhoneActivity a = start(UpdatePhoneActivity.class, new Intent());
		// A five-digit number fails the format check before any code is requested.
		type(a, R.id.update_phone_number, "12345");
		click(a, R.id.update_phone_getcode);
		waitToast("手机号码格式不正确");
		type(a, R.id.update_phone_number, "13700000000");
		click(a, R.id.update_phone_getcode);
		waitToast("该手机号尚未注册");
		type(a, R.id.update_phone_number, "13800000002");
		type(a, R.id.update_phone_code, "000000");
		click(a, R.id.update_phone_next);
		waitToast("验证码错误");
		assertEquals(View.GONE, a.findViewById(R.id.update_phone_second_layout).getVisibility());
		type(a, R.id.update_phone_code, codeSent(a, R.id.update_phone_getcode, "13800000002"));
		type(a, R.id.update_phone_number, "13800000001"); // a code holds only for the number it went to
		// With member 1's phone in the field, the code that went to member 2's phone no longer
		// matches.
		click(a, R.id.update_phone_next);
		waitToast("验证码错误");
		type(a, R.id.update_phone_number, "13800000002");
		// Back on the right number, the code still in the field is accepted and the second step
		// opens.
		click(a, R.id.update_phone_next);
		type(a, R.id.update_phone_newphone, "13800000001");
		// Member 1's phone is already registered, so the server refuses to send a code to it.
		click(a, R.id.update_phone_getcode2);
		waitToast("该手机号已被注册");
		// a code to ...08; a minute later one to ...09, whose code goes in while the field is back at ...08
		type(a, R.id.update_phone_newphone, "13900000008");
		codeSent(a, R.id.update_phone_getcode2, "13900000008");
		// Advancing the main looper by 61 seconds runs the screen's pending timers before the
		// second code is requested.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		type(a, R.id.update_phone_newphone, "13900000009");
		type(a, R.id.update_phone_code2, codeSent(a, R.id.update_phone_getcode2, "13900000009"));
		type(a, R.id.update_phone_newphone, "13900000008");
		click(a, R.id.update_phone_ok);
		waitToast("验证码错误");
		// Every failed step left member 2's phone unchanged on the server.
		assertEquals("13800000002", info("2").getTelephone());
	}

	/** Job 13: the new name is saved and memberInfo shows it; an empty name is refused by the screen. */
	@Test
	public void changeName() throws Exception {
		member("13800000002", "2");
		UpdateUsernameActivity a = start(UpdateUsernameActivity.class, new Intent());
		click(a, R.id.other_title_right_function);
		waitToast("请输入用户名");
		type(a, R.id.update_username_name, "李娜娜");
		click(a, R.id.other_title_right_function);
		waitToast("用户名修改成功");
		// The screen finishes with result code 2002, and both the cache and the server hold the
		// new name.
		assertEquals(2002, shadowOf(a).getResultCode());
		assertEquals("李娜娜", MyInformationCache.getInstance().getMyInfomation().getMemberName());
		assertEquals("李娜娜", info("2").getMemberName());
	}

	// ------------------------------------------------------------------ helpers

	/** Logged in, with MyInformationCache filled from memberInfo as FragmentPerson does. */
	private static void member(String phone, String id) throws Exception {
		loggedIn(phone, id);
		// The cache is filled from a fresh memberInfo reply, so each call replaces whatever an
		// earlier test left in it.
		MyInformationCache.getInstance().init(info(id));
	}

	private static MyInformationEntity info(String id) throws Exception {
		// Each call goes to the server, so it always reflects the current server state, for
		// example after a screen has saved a change.
		return GsonTools.getResult(result("appMember/memberInfo.do", "memberId", id), MyInformationEntity.class);
	}

	/** Result of a 200 reply, fetched through the app's own client. */
	private static String result(String path, String key, String value) throws Exception {
		VmxParams p = new VmxParams();
		p.put(key, value);
		// The reply is an envelope holding Stats and Result; a Stats other than 200 fails the
		// test, and only Result is returned.
		JSONObject env = new JSONObject(VmatrixHttpClient.post("http://203.0.113.10/vmatrix/" + path, p.getParams()));
		assertEquals("200", env.getString("Stats"));
		return env.getString("Result");
	}

	/** Clicks a get-code button; once the screen says the code is sent, the code the phone got. */
	private String codeSent(Activity a, int button, String phone) {
		// The toast count is taken before the click, so the wait ends only on a toast shown after
		// it, not on one left over from an earlier step.
		int shown = ShadowToast.shownToastCount();
		click(a, button);
		waitUntil(() -> ShadowToast.shownToastCount() > shown);
		// When the screen refuses to send (bad format, unknown or taken number), the latest toast
		// differs and the test fails here rather than typing a wrong code.
		assertEquals("验证码已发送，请注意查收", ShadowToast.getTextOfLatestToast());
		return sms(phone);
	}




	/**
	 * Reads the text of a TextView inside a dialog; a view of any other type throws
	 * ClassCastException.
	 */
	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}
}
