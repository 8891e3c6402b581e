/*
 * Shows a payment-information text handed in by the starting Intent under the extra "payinfo",
 * with a back icon that closes the screen. onCreate calls initDB before initView, so the string is
 * read before the TextView is filled.
 */
package com.lanleza.driving.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanleza.driving_simple.R;

/**
 * 事故垫付信息
 */
public class AccidentPayInfoActivity extends BaseActivity {

	private ImageView iv_return;
	private TextView txt_hispay_text;

	private String payinfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setWindow(true, true);// 设置无标题栏（竖屏）
		setContentView(R.layout.history_payinfo);
		initDB();
		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_return:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void initView() {
		iv_return = (ImageView) findViewById(R.id.iv_return);
		txt_hispay_text = (TextView)findViewById(R.id.txt_hispay_text);
		
		iv_return.setOnClickListener(this);
		
		// If the caller sent no "payinfo" extra, payinfo is null at this point.
		txt_hispay_text.setText(payinfo);
	}

	@Override
	public void initDB() {
		payinfo = getIntent().getStringExtra("payinfo");
	}

}
