/*
 * Asks whether a special traffic situation is present. "Have" dials 122 outside simulation mode
 * and only shows a toast inside it. "No" moves on to Case_PromptActivity. The return icon and the
 * back key both go to Case_Prompt_2Activity. The cache is cleared with ClearCache when the screen
 * is created, and the lifecycle overrides only log under the tag "BCD".
 */
package com.lanleza.driving.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.lanleza.driving.common.ClearCache;
import com.lanleza.driving.common.Constants;
import com.lanleza.driving_simple.R;

/**
 * 特殊交通情况选择，有则拨打122
 */
public class Case_SpecialTrafficeActivity extends ImitateBaseActivity {
	private Button btn_specialtraffice_have,btn_specialtraffice_no;
	private ImageView iv_return;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setWindow(true,true);
		setContentView(R.layout.case_specialtraffice);
		// Here initDB runs before initView; it only clears the cache and does not depend on the
		// views.
		initDB();
		initView();
		Log.e("BCD", "sec_onCreate");
	}
	
	
	
	/**
	 * Each lifecycle override just calls super and logs which stage this screen reached.
	 */
	protected void onStart() {
		super.onStart();
		Log.e("BCD", "sec_onStart");
	};

	protected void onRestart() {
		super.onRestart();
		Log.e("BCD", "sec_onRestart");
	};

	protected void onResume() {
		super.onResume();
		Log.e("BCD", "sec_onResume");
	};
	protected void onPause() {
		super.onPause();
		Log.e("BCD", "sec_onPause");
	};

	protected void onStop() {
		super.onStop();
		Log.e("BCD", "sec_onStop");
	};

	protected void onDestroy() {
		super.onDestroy();
		Log.e("BCD", "sec_onDestroy");
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_return:
			Intent intent=new Intent(mActivity,Case_Prompt_2Activity.class);
			// Unlike the other screens, isImitate is always passed here, whether true or false.
			intent.putExtra("isImitate", isImitate);
			startActivity(intent);
			finish();
			break;
		case R.id.btn_specialtraffice_no:
			Intent intent_pro=new Intent(mActivity,Case_PromptActivity.class);
			intent_pro.putExtra("isImitate", isImitate);
			startActivity(intent_pro);
			finish();
			break;
		case R.id.btn_specialtraffice_have:
			if (isImitate) {
				// In simulation mode no call is placed; break leaves the screen as it is.
				showToask("为了社会秩序，案件模拟过程中不能拨打122");
				break;
			}
			// ACTION_CALL places the call directly rather than opening the dialer, and the request
			// code lets onActivityResult recognise the return.
			Intent intent_phone = new Intent(Intent.ACTION_CALL,Uri.parse("tel:122"));
			startActivityForResult(intent_phone, Constants.CALL_REQUEST_SPECIAL);
			break;

		default:
			break;
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case Constants.CALL_REQUEST_SPECIAL:
			// When control comes back from the call, this screen closes regardless of resultCode.
			finish();
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void initView() {
		btn_specialtraffice_have = (Button)findViewById(R.id.btn_specialtraffice_have);
		btn_specialtraffice_no = (Button)findViewById(R.id.btn_specialtraffice_no);
		iv_return = (ImageView)findViewById(R.id.iv_return);
		btn_specialtraffice_have.setOnClickListener(this);
		btn_specialtraffice_no.setOnClickListener(this);
		iv_return.setOnClickListener(this);
	}

	@Override
	public void initDB() {
		ClearCache.clear(mActivity, false);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key behaves like the return icon and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent=new Intent(mActivity,Case_Prompt_2Activity.class);
			intent.putExtra("isImitate", isImitate);
			startActivity(intent);
			finish();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
}
