/*
 * Shows the built-in user agreement in a WebView. Following BaseActivity's contract, onCreate sets
 * the layout before super.onCreate, so initView finds the title bar and the web view, and init
 * then loads the HTML string.
 */
package com.cn.pelleria.activity.leftmenu;

import android.os.Bundle;
import android.webkit.WebView;

import com.cn.pelleria.R;
import com.cn.pelleria.activity.BaseActivity;

/**
 * 用户协议
 */
public class WebViewActivity extends BaseActivity {

	/**
	 * The page has inline styles and refers to no outside resources, so it loads from this string
	 * alone.
	 */
	public static final String PROTOCOL_HTML = "<html><head><meta charset=\"utf-8\"/>"
			+ "<style>body{font-size:15px;color:#333333;line-height:1.6;padding:4px;}h3{font-size:16px;}</style></head><body>"
			+ "<h3>一、协议的范围</h3>"
			+ "<p>本协议是您与本应用运营方之间关于注册、登录和使用本应用各项服务所订立的协议。您点击注册或使用本应用，即表示您已阅读并同意本协议的全部内容。</p>"
			+ "<h3>二、账号</h3>"
			+ "<p>您应使用本人手机号注册，并妥善保管登录密码和支付密码。因您保管不善造成的损失由您自行承担。账号仅限本人使用，不得转让或出借。</p>"
			+ "<h3>三、会员与余额</h3>"
			+ "<p>您在合作商户的消费、积分和账户余额以系统记录为准。主副卡关系须经双方确认后生效，任何一方可按页面提示解除。</p>"
			+ "<h3>四、个人信息</h3>"
			+ "<p>我们仅为提供服务收集必要的信息（如手机号、昵称、头像、所在地区），不会向无关第三方提供，法律法规另有规定的除外。</p>"
			+ "<h3>五、使用规范</h3>"
			+ "<p>您不得利用本应用发布违法、虚假或侵害他人权益的内容。点评内容应真实、客观。</p>"
			+ "<h3>六、协议的变更</h3>"
			+ "<p>运营方可根据需要修改本协议，修改后的协议在应用内公布后生效。您继续使用本应用即视为接受修改后的协议。</p>"
			+ "</body></html>";

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This must come before super.onCreate, which looks up the title views and then calls
		// initView and init.
		setContentView(R.layout.web_view_layout);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		super.initView();
		setTitle("用户协议");
		mWebView = (WebView) findViewById(R.id.webview);
	}

	@Override
	protected void init() {
		super.init();
		// With a null base URL and a null history URL the string is loaded directly. The "utf-8"
		// argument matches the page's meta charset for the Chinese text.
		mWebView.loadDataWithBaseURL(null, PROTOCOL_HTML, "text/html", "utf-8", null);
	}
}
