/*
 * Asks whether to fill in personal information now: confirm opens Mine_PersonInfoActivity, pass
 * opens MainActivity, and both finish this screen. Back is swallowed, so these two buttons are the
 * only way to leave.
 */
package com.lanleza.driving.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;

import com.lanleza.driving_simple.R;

public class Case_Prompt_1Activity extends BaseActivity implements
		OnTouchListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setWindow(true, true);
		setContentView(R.layout.case_prompt_1);
		// initDB has an empty body, so running it before initView changes nothing.
		initDB();
		initView();
	}

	@Override
	public void initView() {
		Button btn_prompt_confirm, btn_prompt_pass;
		btn_prompt_confirm = (Button) findViewById(R.id.btn_prompt_confirm);
		btn_prompt_pass = (Button) findViewById(R.id.btn_prompt_pass);

		btn_prompt_confirm.setOnClickListener(this);
		btn_prompt_pass.setOnClickListener(this);

		// Both buttons also get the press animation from onTouch.
		btn_prompt_confirm.setOnTouchListener(this);
		btn_prompt_pass.setOnTouchListener(this);
	}

	@Override
	public void initDB() {

	}

	@Override
	public void onClick(View v) {
		Intent intent_1, intent_2;
		switch (v.getId()) {
		case R.id.btn_prompt_confirm:
			intent_1 = new Intent(this, Mine_PersonInfoActivity.class);
			startActivity(intent_1);
			finish();
			break;
		case R.id.btn_prompt_pass:
			intent_2 = new Intent(this, MainActivity.class);
			startActivity(intent_2);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		doTouchAnim(v, event);
		// Returning false keeps the click handlers working after the animation.
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed with no action, forcing the user to choose one of the buttons.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

}
