/*
 * Lets the user choose how to report to the insurer: in-app report, phone call, or not at all. The
 * isImitate flag inherited from ImitateBaseActivity is forwarded to the report screen and changes
 * what the phone and decline buttons do. fromhistory, read from the intent, decides whether the
 * return icon and back key may close the screen.
 */
package com.lanleza.driving.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.lanleza.driving.dialog.MyDialog;
import com.lanleza.driving.util.ConfigManager;
import com.lanleza.driving_simple.R;

/**
 * @Description	保险板选择
 */
public class Case_Insurance_ChooseActivity extends ImitateBaseActivity {
	private Button btn_inschoose_yes;
	private Button btn_inschoose_by_phone;
	private Button btn_inschoose_not;
	private ImageView iv_return;
	/**
	 * When false, the return icon stays hidden and the back key is swallowed, so the user must
	 * pick an option.
	 */
	boolean fromhistory = false;
	private String phone = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setWindow(true,true);
		setContentView(R.layout.case_insurance_choose);
		initView();
		initDB();
	}


	@Override
	public void initView() {
		btn_inschoose_yes = (Button) findViewById(R.id.btn_inschoose_yes);
		btn_inschoose_by_phone = (Button) findViewById(R.id.btn_inschoose_by_phone);
		btn_inschoose_not = (Button) findViewById(R.id.btn_inschoose_not);
		iv_return = (ImageView) findViewById(R.id.iv_return);		
		btn_inschoose_yes.setOnClickListener(this);
		btn_inschoose_by_phone.setOnClickListener(this);
		btn_inschoose_not.setOnClickListener(this);
		iv_return.setOnClickListener(this);
	}


	@Override
	public void initDB() {
		fromhistory = getIntent().getBooleanExtra("fromhistory", false);
		if (fromhistory) {
			iv_return.setVisibility(View.VISIBLE);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_return:
			if (fromhistory) {
				finish();
			}
			break;
		case R.id.btn_inschoose_yes:
			Intent intent = new Intent(mActivity,Insurance_ReportActivity.class);
			// Forwards imitate mode so the report screen follows the same behaviour.
			intent.putExtra("isImitate", isImitate);
			startActivity(intent);
			finish();
			break;
		case R.id.btn_inschoose_by_phone:
			// Imitate mode does not place calls; it shows a notice and closes.
			if (isImitate) {
				showToask("为了维护正常工作秩序，模拟案件中不支持拨打保险公司电话");
				finish();
			}else {
				// The number comes from the stored "insurerphone" value and is "" if none is
				// saved.
				phone = ConfigManager.getString(mActivity, "insurerphone", "");
				new MyDialog().creatDialog(phone + "", "取消","呼叫", mActivity,
						new MyDialog.DialogImp() {
							@Override
							public void setPosotive() {
							}
	
							@Override
							public void setNegative() {
								// The call is placed only from setNegative; setPosotive and
								// onCancel do nothing. ACTION_CALL dials directly rather than
								// opening the dialer.
								startActivity(new Intent(
										Intent.ACTION_CALL, Uri
												.parse("tel:" + phone)));
							}
	
							@Override
							public void onCancel() {
							}
						}).show();
			}
			break;
		case R.id.btn_inschoose_not:
			// Imitate mode routes by stored userid: empty goes to LoginActivity, otherwise to
			// MainActivity.
			if (isImitate) {
				String userid = ConfigManager.getString(this, "userid", "");
				if (TextUtils.isEmpty(userid)) {
					Intent intent2 = new Intent(mActivity,LoginActivity.class);
					startActivity(intent2);
					finish();
				}else {
					Intent intent2 = new Intent(mActivity,MainActivity.class);
					startActivity(intent2);
					finish();
				}
			}else {
				finish();
			}
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed; it closes the screen only when opened from history.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (fromhistory) {
				finish();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	};

}
