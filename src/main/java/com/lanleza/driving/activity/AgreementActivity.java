/*
 * Shows the terms page by loading a bundled HTML file from the app's assets into a WebView, with a
 * back icon that finishes the activity. There is no data to load, so initDB is empty and the
 * screen depends only on the asset file.
 */
package com.lanleza.driving.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;

import com.lanleza.driving_simple.R;

/**
 * 条款页面
 */
public class AgreementActivity extends BaseActivity {

    private ImageView iv_return;
    private WebView rule_wv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setWindow(true, true);// 设置无标题栏（竖屏）
        setContentView(R.layout.agreement);
        initDB();
        initView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_return:
                finish();
                break;
        }
    }

    @Override
    public void initView() {
        iv_return = (ImageView) findViewById(R.id.iv_return);
        iv_return.setOnClickListener(this);
        rule_wv = (WebView) findViewById(R.id.rule_wv);
        rule_wv.loadUrl("file:///android_asset/rule.html");
    }

    @Override
    public void initDB() {

    }

}
