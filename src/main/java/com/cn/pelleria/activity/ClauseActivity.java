/*
 * Shows the clause page: the web_view_layout screen, titled with the login clause string, renders
 * WebViewActivity.PROTOCOL_HTML as UTF-8 HTML text with no base URL.
 */
package com.cn.pelleria.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.cn.pelleria.R;
import com.cn.pelleria.activity.leftmenu.WebViewActivity;

public class ClauseActivity extends BaseActivity implements View.OnClickListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout is set before super.onCreate so the views exist before any BaseActivity hook
        // looks them up.
        setContentView(R.layout.web_view_layout);
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initView() {
        super.initView();
        setTitle(getString(R.string.login_clause));
    }

    @Override
    protected void initEvents() {
        super.initEvents();
    }

    @Override
    protected void init() {
        super.init();
        ((WebView) findViewById(R.id.webview)).loadDataWithBaseURL(null, WebViewActivity.PROTOCOL_HTML, "text/html", "utf-8", null);
    }

    @Override
    public void onClick(View v) {

    }
}
