/*
 * First step of password recovery: takes a phone number, checks it is present and well formed, and
 * passes the trimmed number to IdentifyCodeActivity as "phoneNum". The return icon and the back
 * key both go to LoginActivity and close this screen.
 */
package com.lanleza.driving.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanleza.driving.util.InputVerifyUtil;
import com.lanleza.driving_simple.R;

public class FindPwdActivity extends BaseActivity {

	private ImageView iv_return;// 返回
	private EditText et_phone_num;// 手机号码
	private Button btn_next;// 下一步

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setWindow(true, true);
		setContentView(R.layout.find_pwd_layout);
		initDB();
		// initView registers this activity as the click listener for both buttons, so both reach
		// onClick.
		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_return:// 返回
			Intent intent = new Intent(getApplicationContext(),
					LoginActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.btn_next:// 下一步
			// The empty check runs first so a blank field gets its own message before the format
			// check by InputVerifyUtil.
			if(TextUtils.isEmpty(et_phone_num.getText().toString().trim())) {
				Toast.makeText(getApplicationContext(), "手机号码不能为空",
						Toast.LENGTH_LONG).show();
			} else if(!InputVerifyUtil.verifyPhoneno(et_phone_num.getText().toString().trim())) {
				Toast.makeText(getApplicationContext(), "请正确输入11位手机号码",
						Toast.LENGTH_LONG).show();
			} else {
				Intent phone_intent = new Intent(getApplicationContext(),
						IdentifyCodeActivity.class);
				phone_intent.putExtra("phoneNum", ""+et_phone_num.getText().toString().trim());
				startActivity(phone_intent);
				finish();
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is routed through the return icon, so it opens the login screen instead of only
			// closing this one.
			iv_return.performClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void initView() {
		et_phone_num = (EditText) findViewById(R.id.et_phone_num);
		btn_next = (Button) findViewById(R.id.btn_next);
		iv_return = (ImageView) findViewById(R.id.iv_return);
		btn_next.setOnClickListener(this);
		iv_return.setOnClickListener(this);
	}

	@Override
	public void initDB() {
		
	}
}
