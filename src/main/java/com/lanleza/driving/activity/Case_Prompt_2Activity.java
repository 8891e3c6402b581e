/*
 * Shows a second accident prompt: the return icon only closes it, while the acknowledge button
 * opens Case_SpecialTrafficeActivity with the isImitate flag and then finishes this screen.
 */
package com.lanleza.driving.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.lanleza.driving_simple.R;

public class Case_Prompt_2Activity extends ImitateBaseActivity implements
		OnTouchListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setWindow(true, true);
		setContentView(R.layout.case_prompt_2);
		initDB();
		initView();

	}

	@Override
	public void initView() {
		ImageView iv_return;
		Button btn_prompt_ikonow;
		btn_prompt_ikonow = (Button) findViewById(R.id.btn_prompt_ikonow);

		iv_return = (ImageView) findViewById(R.id.iv_return);

		btn_prompt_ikonow.setOnClickListener(this);
		iv_return.setOnClickListener(this);
	}

	@Override
	public void initDB() {

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// Return just finishes, falling back to whatever screen launched this one.
		case R.id.iv_return:
			finish();
			break;

		case R.id.btn_prompt_ikonow:
			intent = new Intent(this, Case_SpecialTrafficeActivity.class);
			// isImitate is forwarded so the next screen stays in the same mode.
			intent.putExtra("isImitate", isImitate);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false lets any click listener on the view still run after the animation.
		doTouchAnim(v, event);
		return false;
	}

}
