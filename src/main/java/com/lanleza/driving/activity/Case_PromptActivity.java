/*
 * Shows the investigation prompt in the accident flow and sends the user forward to
 * Case_TrafficeTypeActivity or back to Case_SpecialTrafficeActivity, passing isImitate along
 * either way. On creation it looks up the current user's CarInfo rows in FinalDb. If none are
 * found or the lookup throws, it shows a progress dialog while AsynCarInfo fetches them. Both
 * views get the press animation through onTouch, and the lifecycle overrides only log under the
 * BCD tag.
 */
package com.lanleza.driving.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.lanleza.driving.common.AsynCarInfo;
import com.lanleza.driving.db.CarInfo;
import com.lanleza.driving_simple.R;

import java.util.ArrayList;

import net.tsz.afinal.FinalDb;

/**
 * 采集事故信息：调查提示界面
 */
public class Case_PromptActivity extends ImitateBaseActivity implements
		OnTouchListener {
	private ImageView iv_return;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setWindow(true, true);
		setContentView(R.layout.case_prompt);
		initView();
		initDB();

	}

	@Override
	public void initView() {
		Button btn_prompt_iknow = (Button) findViewById(R.id.btn_prompt_iknow);
		iv_return = (ImageView) findViewById(R.id.iv_return);
		btn_prompt_iknow.setOnClickListener(this);
		iv_return.setOnClickListener(this);
		btn_prompt_iknow.setOnTouchListener(this);
		iv_return.setOnTouchListener(this);
	}

	@Override
	public void initDB() {
		// Stays null if creating the database or running the query throws, and the check below
		// treats that the same as an empty result.
		ArrayList<CarInfo> carInfos = null;
		try {
			FinalDb db = FinalDb.create(mActivity);
			// 转义单引号，防止 SQL 注入
			carInfos = (ArrayList<CarInfo>) db.findAllByWhere(CarInfo.class, "userid='"
					+ String.valueOf(userid).replace("'", "''") + "'");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (carInfos == null || carInfos.size() == 0) {
			// The dialog is kept in a field so every AsynCarInfo callback can close it.
			progressDialog = showProgress("正在加载信息请稍后...");
			new AsynCarInfo(mActivity)
					.getCarInfo(new AsynCarInfo.CarInfoInterface() {

						@Override
						public void onSuccess() {
							// Each callback closes the same dialog, so it goes away whichever one
							// arrives.
							prodialogdis(progressDialog);
						}

						@Override
						public void onFailure() {
							prodialogdis(progressDialog);
						}

						@Override
						public void onFinish() {
							prodialogdis(progressDialog);
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent, intent_return;
		switch (v.getId()) {
		case R.id.iv_return:
			// Same path as the back key: reopen the special-traffic screen with isImitate and
			// finish this one.
			intent_return = new Intent(mActivity,
					Case_SpecialTrafficeActivity.class);
			intent_return.putExtra("isImitate", isImitate);
			startActivity(intent_return);
			finish();
			break;
		case R.id.btn_prompt_iknow:
			intent = new Intent(mActivity, Case_TrafficeTypeActivity.class);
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
		doTouchAnim(v, event);
		// Returning false lets the click listener still fire after the press animation.
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed and routed to the special-traffic screen, the same as the return
		// icon.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent_return = new Intent(mActivity,
					Case_SpecialTrafficeActivity.class);
			intent_return.putExtra("isImitate", isImitate);
			startActivity(intent_return);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.e("BCD", "3_onStart");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.e("BCD", "3_onRestart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("BCD", "3_onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e("BCD", "3_onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.e("BCD", "3_onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("BCD", "3_onDestroy");
	}
}
