package com.cn.pelleria.activity;

import android.os.Bundle;
import android.view.View;

import com.cn.pelleria.R;

public class ClauseActivity extends BaseActivity implements View.OnClickListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_loginorregist);
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    protected void initEvents() {
        super.initEvents();
    }

    @Override
    protected void init() {
        super.init();
    }

    @Override
    public void onClick(View v) {

    }
}
