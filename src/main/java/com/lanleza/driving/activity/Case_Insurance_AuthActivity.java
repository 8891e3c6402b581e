/*
 * Asks whether to grant insurance authorization and reports the answer through a state change. Yes
 * posts post_ChangeState(1, 3) and no posts (1, 4), each under a progress dialog. Both answers
 * open Case_Insurance_InfoActivity and finish on success. Failure only dismisses the dialog,
 * leaving both buttons usable for another try.
 */
package com.lanleza.driving.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.lanleza.driving.common.AsynStateChange;
import com.lanleza.driving_simple.R;

/**
 * @Description 保险授权板
 */
public class Case_Insurance_AuthActivity extends BaseActivity {
	private ProgressDialog progressDialog;
	private Button btn_insauth_yes;
	private Button btn_insauth_no;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setWindow(true,true);
		setContentView(R.layout.case_insurance_auth);
		initDB();
		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_insauth_yes:
			progressDialog = showProgress("正在提交状态信息...");
			// Second argument 3 records acceptance; 4 in the other branch records refusal.
			new AsynStateChange(mActivity).post_ChangeState(1, 3, new AsynStateChange.StateChangeInterface() {
				
				@Override
				public void onSuccess(Bundle bundle) {
					prodialogdis(progressDialog);
					Intent intent = new Intent(mActivity,Case_Insurance_InfoActivity.class);
					startActivity(intent);
					finish();
				}
				
				@Override
				public void onFailure() {
					prodialogdis(progressDialog);
				}
			});
			break;
		case R.id.btn_insauth_no:
			progressDialog = showProgress("正在提交状态信息...");
			new AsynStateChange(mActivity).post_ChangeState(1, 4, new AsynStateChange.StateChangeInterface() {
				
				@Override
				public void onSuccess(Bundle bundle) {
					prodialogdis(progressDialog);
					Intent intent = new Intent(mActivity,Case_Insurance_InfoActivity.class);
					startActivity(intent);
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
		btn_insauth_yes = (Button) findViewById(R.id.btn_insauth_yes);
		btn_insauth_no = (Button) findViewById(R.id.btn_insauth_no);
		btn_insauth_yes.setOnClickListener(this);
		btn_insauth_no.setOnClickListener(this);
	}

	@Override
	public void initDB() {
	}
}
