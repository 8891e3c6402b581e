/*
 * Case menu screen with five buttons. onClick handles the return text, which closes the screen,
 * and the take-photo button, which opens Case_TrafficeTypeActivity and finishes. Clicks on the
 * other three buttons fall to the default case. casetype comes from the launching intent.
 */
package com.lanleza.driving.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanleza.driving_simple.R;

public class Case_ListActivity extends BaseActivity {

	private int casetype;

	private TextView txt_fast_return;
	private Button btn_fast_takepic;
	private Button btn_fast_police;
	private Button btn_fast_insurance;
	private Button btn_fast_select;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.case_caselist);
		// initDB must run first so casetype is set before initView switches on it.
		initDB();
		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_fast_return:
			finish();
			break;
		case R.id.btn_fast_takepic:
			Intent intent_taksepic = new Intent(mActivity,
					Case_TrafficeTypeActivity.class);
			startActivity(intent_taksepic);
			// Finishing here means going back from the traffic-type screen skips this menu.
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void initView() {
		txt_fast_return = (TextView) findViewById(R.id.txt_fast_return);
		btn_fast_takepic = (Button) findViewById(R.id.btn_fast_takepic);
		btn_fast_police = (Button) findViewById(R.id.btn_fast_police);
		btn_fast_insurance = (Button) findViewById(R.id.btn_fast_insurance);
		btn_fast_select = (Button) findViewById(R.id.btn_fast_select);

		txt_fast_return.setOnClickListener(this);
		btn_fast_takepic.setOnClickListener(this);
		btn_fast_police.setOnClickListener(this);
		btn_fast_insurance.setOnClickListener(this);
		btn_fast_select.setOnClickListener(this);

		switch (casetype) {
		case 1:
			break;
		case 2:
			break;
		default:
			break;
		}
	}

	@Override
	public void initDB() {
		// Defaults to 1 when the extra is absent.
		casetype = getIntent().getIntExtra("casetype", 1);
	}
}
