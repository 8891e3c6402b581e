/*
 * Displays the case_insurance_self layout and attaches this activity as the click listener of
 * btn_insuranceself; onClick has only a default branch, so clicks have no effect, and initDB loads
 * nothing.
 */
package com.lanleza.driving.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lanleza.driving_simple.R;

public class Case_Insurance_SelfActivity extends BaseActivity {

	private Button btn_insuranceself;
	private ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.case_insurance_self);
		initDB();
		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	
		default:
			break;
		}
	}

	@Override
	public void initView() {
		btn_insuranceself = (Button) findViewById(R.id.btn_insuranceself);
		btn_insuranceself.setOnClickListener(this);
	}

	@Override
	public void initDB() {
		
	}

}
