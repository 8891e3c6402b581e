/*
 * Displays the login description layout with a single return icon. Both that icon and the hardware
 * back key open a new LoginActivity and close this screen. LoginActivity finishes itself when it
 * opens this page, so without that there would be no login screen to return to.
 */
package com.lanleza.driving.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.lanleza.driving_simple.R;

/**
 * 登陆说明界面
 *
 */
public class Login_DescribeActivity extends BaseActivity {
	
	private ImageView  btn_login_describe_return;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setWindow(true, true);
		setContentView(R.layout.login_describe);
		initDB();
		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.iv_return:
			Intent intent = new Intent(mActivity, LoginActivity.class);
			startActivity(intent);
			finish();
			break;
		}
	}

	@Override
	public void initView() {
		btn_login_describe_return = (ImageView) findViewById(R.id.iv_return);
		btn_login_describe_return.setOnClickListener(this);
	}

	@Override
	public void initDB() {
		
	}
	
	// 监听back键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by returning true, so the default finish-only behaviour does not also
		// run; other keys go to the superclass.
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(mActivity, LoginActivity.class);
			startActivity(intent);
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
