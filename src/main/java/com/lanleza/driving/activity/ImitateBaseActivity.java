/*
 * Base for screens with a demo mode: reads the "isImitate" extra in onCreate, default false, and
 * leaves initView, initDB and onClick empty.
 */
package com.lanleza.driving.activity;

import android.os.Bundle;
import android.view.View;

public class ImitateBaseActivity extends BaseActivity {
	protected boolean isImitate = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The field's current value, false, is the default when the extra is absent.
		isImitate = getIntent().getBooleanExtra("isImitate", isImitate);
	}
	@Override
	public void initView() {
		
	}

	@Override
	public void initDB() {
		
	}

	@Override
	public void onClick(View v) {
		
	}

}
