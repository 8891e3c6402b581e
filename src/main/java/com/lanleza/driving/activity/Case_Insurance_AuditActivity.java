/*
 * Shows the underwriting wait screen and moves on when the server's form event arrives. On
 * creation it posts finish events for the wait and take-picture screens and registers formevent
 * for FormEvent. initDB runs before initView. Cancel posts state change (1, 0) under a progress
 * dialog and closes on success; failure only hides the dialog.
 */
package com.lanleza.driving.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lanleza.driving.common.AsynStateChange;
import com.lanleza.driving.event.FinishActivityEvent;
import com.lanleza.driving.event.FormEvent;
import com.lanleza.driving_simple.R;

import de.greenrobot.event.EventBus;

/**
 * 功能：核保页面
 */
public class Case_Insurance_AuditActivity extends BaseActivity {
	private ProgressDialog progressDialog;
	private TextView txt_insuranceaudit_cancle;
	private TextView txt_insuranceaudit_text;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setWindow(true,true);
		setContentView(R.layout.case_insurance_audit);
		initDB();
		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_insuranceaudit_cancle:
			progressDialog = showProgress("正在撤销案件信息...");
			new AsynStateChange(mActivity).post_ChangeState(1, 0, new AsynStateChange.StateChangeInterface() {
				
				@Override
				public void onSuccess(Bundle bundle) {
					prodialogdis(progressDialog);
					finish();
				}
				
				@Override
				public void onFailure() {
					prodialogdis(progressDialog);
				}
			});
			break;
		default:
			break;
		}
	}

	@Override
	public void initView() {
		txt_insuranceaudit_cancle = (TextView) findViewById(R.id.txt_insuranceaudit_cancle);
		txt_insuranceaudit_text = (TextView) findViewById(R.id.txt_insuranceaudit_text);
		txt_insuranceaudit_cancle.setOnClickListener(this);
	}

	@Override
	public void initDB() {
		EventBus.getDefault().post(new FinishActivityEvent("Case_Insurance_WaitActivity"));
		EventBus.getDefault().post(new FinishActivityEvent("Case_Insurance_TakePicActivity"));
		// Registers this activity with formevent as the handler method, so FormEvent posts arrive
		// there.
		EventBus.getDefault().register(this,"formevent",FormEvent.class);
	}
	
	public void formevent(FormEvent event){
		// Only type 1 acts: it opens Case_Insurance_ResultActivity and closes this screen; other
		// types are ignored.
		if (event.type == 1) {
			Intent intent = new Intent(mActivity,Case_Insurance_ResultActivity.class);
			startActivity(intent);
			finish();
		}
	}

	
}
