/*
 * Lets the user pick an insurance company for a report and submit it. In imitate mode the company
 * list comes from the insure.txt asset, with a prompt entry at position 0. Otherwise
 * AsyncCompanyList fills Constants.COMPANY_NAME, and the spinner preselects the last saved
 * insurercode. Confirm rejects position 0. In imitate mode it then goes straight to the wait
 * screen; otherwise it posts the report and, on success, stores the company's name, code and
 * phone. onResume clears the wait screen's static result fields, and the back key acts like the
 * return icon.
 */
package com.lanleza.driving.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import com.lanleza.driving.common.AsynReport;
import com.lanleza.driving.common.AsyncCompanyList;
import com.lanleza.driving.common.Constants;
import com.lanleza.driving.util.ConfigManager;
import com.lanleza.driving.util.MyUtil;
import com.lanleza.driving_simple.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 保险报案
 */
public class Insurance_ReportActivity extends ImitateBaseActivity {
	private ImageView iv_return;
	private Spinner spinner_ir_phone;
	private Button btn_insconfirm_confirm;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setWindow(true, true);
		setContentView(R.layout.case_insurance_report);
		initDB();
		initView();
		if (isImitate) {
			progressDialog = showProgress("正在加载保险公司信息...");
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// 模拟，加载配置文件的保险公司信息
			String companyNameList = MyUtil.getFromAssets(mActivity, "insure.txt");
			try {
				JSONArray jsonArray = new JSONArray(companyNameList);
				// One slot more than the asset has entries makes room for the prompt; for three
				// companies the array has four slots, with names at 1 to 3.
				String[] companyList = new String[jsonArray.length() + 1];
				// 首项为提示项，点击确认时如果仍为默认选项，提示选择
				companyList[0] = "请选择保险公司";

				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = (JSONObject) jsonArray.get(i);
					companyList[i + 1] = object.optString("inscomname");
				}
				companyAdapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_item,
						companyList);
				companyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner_ir_phone.setAdapter(companyAdapter);
				prodialogdis(progressDialog);
				spinner_ir_phone.setSelection(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			progressDialog = showProgress("正在获取保险公司列表...");
			Log.v("CCC", "showProgress(正在获取保险公司列表...);");
			new AsyncCompanyList(mActivity).getCompanyList("0", new AsyncCompanyList.GetCompanyListInterface() {
				@Override
				public void onFinish() {
					prodialogdis(progressDialog);
					Log.v("CCC", "prodialogdis(progressDialog);");
					// 设置保险公司列表
					companyAdapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_item,
							Constants.COMPANY_NAME);
					companyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinner_ir_phone.setAdapter(companyAdapter);
					Log.v("CCC", "spinner_ir_phone.setAdapter(companyAdapter);");
					try {
						// Reads the code that a previous successful report stored, even though the
						// variable is called company_name.
						String company_name = ConfigManager.getString(mActivity, "insurercode", "");
						int index = 0;
						// The last matching position wins, and no match leaves 0; for codes [a, b,
						// c] and a saved "c", index becomes 2.
						for (int i = 0; i < Constants.COMPANY_CODE.size(); i++) {
							if (company_name.equals(Constants.COMPANY_CODE.get(i))) {
								index = i;
							}
						}
						Log.v("CCC", "for");
						spinner_ir_phone.setSelection(index);
					} catch (Exception e) {
						Log.v("CCC", "Exception");
						prodialogdis(progressDialog);
						e.printStackTrace();
					}
				}
			});
		}
	}

	@Override
	public void initView() {
		spinner_ir_phone = (Spinner) findViewById(R.id.spi_insconfirm_company);
		btn_insconfirm_confirm = (Button) findViewById(R.id.btn_insconfirm_confirm);
		iv_return = (ImageView) findViewById(R.id.iv_return);
		btn_insconfirm_confirm.setOnClickListener(this);
		iv_return.setOnClickListener(this);
	}

	@Override
	public void initDB() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_return:
			// 这是返回上一步，不是最终的返回
			Intent intent = new Intent(this, Case_Insurance_ChooseActivity.class);
			// Passes the mode back so the choose screen stays in imitate mode or real mode.
			intent.putExtra("isImitate", isImitate);
			startActivity(intent);
			finish();
			break;
		case R.id.btn_insconfirm_confirm:
			int index = spinner_ir_phone.getSelectedItemPosition();
			// 如果没选择，直接报错
			if (index == 0) {
				showToask("请选择保险公司名称");
			} else if (isImitate) {
				Intent intent1 = new Intent(mActivity, Case_Insurance_WaitActivity.class);
				intent1.putExtra("isImitate", isImitate);
				startActivity(intent1);
				finish();
			} else {
				// The spinner position indexes COMPANY_CODE and COMPANY_PHONE directly, so those
				// lists must line up with COMPANY_NAME; position 2 picks COMPANY_CODE.get(2).
				final String code = Constants.COMPANY_CODE.get(index);
				progressDialog = showProgress("正在提交保险报案信息...");
				new AsynReport(mActivity).post_InsuranceReport(code, new AsynReport.ReportInterface() {

					@Override
					public void onSuccess() {
						prodialogdis(progressDialog);
						// These keys are read on the next load: insurercode drives the
						// preselection above.
						ConfigManager.put(mActivity, "insurercompany", spinner_ir_phone.getSelectedItem().toString());
						ConfigManager.put(mActivity, "insurercode", code);
						ConfigManager.put(mActivity, "insurerphone", Constants.COMPANY_PHONE.get(index));
						Intent intent = new Intent(mActivity, Case_Insurance_WaitActivity.class);
						startActivity(intent);
						finish();
					}

					@Override
					public void onFailure() {
						// A failure only hides the dialog and leaves the user on this screen to
						// try again.
						prodialogdis(progressDialog);
					}
				});
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resets static state so that a new report does not see a previous accident number, result
		// or success flag.
		Case_Insurance_WaitActivity.accidentno1 = "";
		Case_Insurance_WaitActivity.result1 = "";
		Case_Insurance_WaitActivity.success = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Sends the back key through the same path as the return icon, going back to the
			// choose screen instead of simply closing.
			iv_return.performClick();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
