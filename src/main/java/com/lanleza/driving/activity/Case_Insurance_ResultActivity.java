/*
 * Shows the loss-assessment fee instruction for the current accident and lets the user confirm or
 * exit. Each choice is reported to the server as a case-state change. On create, initDB reads the
 * accident number and user id from ConfigManager, initView wires both buttons and hides the
 * instruction text, and then request_kcd fetches the document. The URL is built from those fields,
 * so initDB must run before request_kcd. A failed load opens a retry dialog that hides the text
 * and calls request_kcd again.
 */
package com.lanleza.driving.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lanleza.driving.common.AsynStateChange;
import com.lanleza.driving.dialog.MyDialog;
import com.lanleza.driving.util.AsyncHttpUtil;
import com.lanleza.driving.util.CipherUtil;
import com.lanleza.driving.util.ConfigManager;
import com.lanleza.driving.common.Constants;
import com.lanleza.driving_simple.R;

import org.json.JSONObject;

public class Case_Insurance_ResultActivity extends BaseActivity{
	
	/**
	 * Shared by the load request and both button actions; each one replaces it with a new dialog,
	 * and that action's callbacks dismiss it.
	 */
	private ProgressDialog progressDialog;
	
	private TextView txt_insresult_amount_1;
	private TextView txt_insresult_amount_2;
	private TextView txt_insresult_text;
	private Button btn_insresult_confirm;
	private Button btn_insresult_exit;
	
	/**
	 * Read from the "accidentno" key; if the key is unset it is an empty string, which still goes
	 * into the request URL.
	 */
	private String taskno;
	private String userid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	requestWindowFeature( Window.FEATURE_NO_TITLE);
    	setWindow(true, true);
		setContentView(R.layout.case_insurance_result);
		initDB();
		initView();
		
		request_kcd();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_insresult_confirm:
			progressDialog  = showProgress("正在提交案件状态信息...");
			// Confirm posts state change (1, 5); only on success does it open
			// Case_Insurance_AuthActivity and close this screen, so on failure the user stays here
			// and can tap again.
			new AsynStateChange(mActivity).post_ChangeState(1, 5, new AsynStateChange.StateChangeInterface() {
				
				@Override
				public void onSuccess(Bundle bundle) {
					prodialogdis(progressDialog);
					
					Intent intent = new Intent(mActivity,Case_Insurance_AuthActivity.class);
					startActivity(intent);
					finish();
				}
				
				@Override
				public void onFailure() {
					prodialogdis(progressDialog);
				}
			});
			break;
		case R.id.btn_insresult_exit:
			progressDialog  = showProgress("正在提交案件状态信息...");
			// Exit posts state change (1, 6) and closes the screen only on success.
			new AsynStateChange(mActivity).post_ChangeState(1, 6, new AsynStateChange.StateChangeInterface() {
				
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
		txt_insresult_amount_1 = (TextView) findViewById(R.id.txt_insresult_amount_1);
		txt_insresult_amount_2 = (TextView) findViewById(R.id.txt_insresult_amount_2);
		txt_insresult_text = (TextView) findViewById(R.id.txt_insresult_text);
		btn_insresult_confirm  = (Button) findViewById(R.id.btn_insresult_confirm);
		btn_insresult_exit  = (Button) findViewById(R.id.btn_insresult_exit);
		btn_insresult_confirm.setOnClickListener(this);
		btn_insresult_exit.setOnClickListener(this);
		// Kept hidden until a successful load fills it, so the screen never shows empty or stale
		// instruction text.
		txt_insresult_text.setVisibility(View.GONE);
	}

	@Override
	public void initDB() {
		taskno = ConfigManager.getString(mActivity, "accidentno", "");
		userid = ConfigManager.getString(mActivity, "userid", "");
	}
	
	/**
	 * The paperno is read from config at each call, so a retry uses whatever value is stored at
	 * that moment.
	 */
	private void request_kcd(){
		// sn is the MD5 of appkey + secret + userid
		String url_str = Constants.URL + "losspaper?userid="
				+ userid + "&appkey=APP_KEY_PLACEHOLDER&sn="
				+ CipherUtil.encodeByMD5("APP_KEY_PLACEHOLDER" + "APP_SECRET_PLACEHOLDER" + userid)
				+ "&accidentno=" + taskno + "&paperno="
				+ ConfigManager.getString(mActivity, "now_insurance_paperno", "");
		
		AsyncHttpUtil util = new AsyncHttpUtil(mActivity);
		util.get_RequestHttp(url_str, new AsyncHttpUtil.AsynyHttpInterface() {
			
			@Override
			public void onSuccess(Bundle bundle) {
            	int resultcode = bundle.getInt("resultcode");
            	String resdes = bundle.getString("resdes");
            	String json_str = bundle.getString("json_str");
        		System.out.println("获取估损单返回串=" + json_str);
            	
            	String result = "";
            	
            	// Only resultcode 1 is parsed; any other code opens the retry dialog and toasts
            	// the server's resdes.
            	if(resultcode==1){
            		try{
            			JSONObject jobj = new JSONObject(json_str);
						// optString yields an empty string when feeinstruction is absent, so such
						// a reply shows an empty visible text instead of an error.
						result = jobj.optString("feeinstruction");
						
						txt_insresult_text.setVisibility(View.VISIBLE);
						txt_insresult_text.setText(result);
            		}catch(Exception e){
            			loadError();
            			showToask("json字符串解析异常");
            			e.printStackTrace();
            		}
                	
            	}else{
    				loadError();
            		showToask(resdes);
            	}
            	
				// Reached on both the success and the error branch, so the loading dialog is
				// always dismissed after the reply is handled.
				prodialogdis(progressDialog);
			}
			
			@Override
			public void onStart() {

				// Assigned in onStart so the dialog already exists when onSuccess or onFailure
				// dismisses it.
				progressDialog = showProgress("正在加载估损单信息");
			}
			
			@Override
			public void onFailure() {

				prodialogdis(progressDialog);
				loadError();
				
			}
		});
	}
	
	private void loadError(){
		
		MyDialog mydialog = new MyDialog();
		// The negative and cancel callbacks do nothing, so declining leaves the screen without the
		// instruction and with both buttons still usable.
		mydialog.creatDialog("估损单加载失败请点击重新加载", "加载", "取消", mActivity, new MyDialog.DialogImp() {
			
			@Override
			public void setPosotive() {
				
				// Hidden before reloading so the previous text is not shown while the new request
				// runs.
				txt_insresult_text.setVisibility(View.GONE);
				request_kcd();
			}
			
			@Override
			public void setNegative() {

			}
			
			@Override
			public void onCancel() {

			}
		}).show();
	}
	
}
