/*
 * Second step of password recovery: asks the server to send a code to the phone number on open and
 * on each re-get tap, and keeps the code from the reply in verification. The user's entry is
 * compared locally with that value; on a match the phone number and code go on to
 * ReDefinePwdActivity. Back returns to FindPwdActivity.
 */
package com.lanleza.driving.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanleza.driving.util.AsyncHttpUtil;
import com.lanleza.driving.common.Constants;
import com.lanleza.driving_simple.R;

import java.net.URLEncoder;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class IdentifyCodeActivity extends BaseActivity {

	private ImageView iv_return;// 返回
	private Button btn_next;// 下一步
	private TextView btn_reget_identify_code;// 重新获取验证码
	private EditText et_identify_code;// 输入验证码的EditText
	private TextView tv_identify_return_to_phone;// 提示框

	private String phoneNum;// 接收传入过来的手机号
	/**
	 * Null until a reply with resultcode 1 arrives, so until then every entry is rejected as
	 * incorrect.
	 */
	private String verification;// 接收返回的验证码
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setWindow(true, true);
		setContentView(R.layout.identify_code_layout);
		initDB();
		initView();
		// Must follow initView, which reads phoneNum from the intent that this request sends.
		requireIdentifyCode();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_return:// 返回
			Intent intent = new Intent(IdentifyCodeActivity.this,
					FindPwdActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.btn_next:// 下一步
			String valicode = et_identify_code.getText().toString().trim();
			// Also guards the case where the reply lacked the key: optString then stores "", which
			// a non-empty entry can never equal.
			if (TextUtils.isEmpty(valicode)) {
				Toast.makeText(getApplicationContext(), "验证码不能为空",
						Toast.LENGTH_LONG).show();
			} else if (!valicode.equals(verification)) {
				Toast.makeText(getApplicationContext(), "验证码不正确",
						Toast.LENGTH_LONG).show();
			} else if (valicode.equals(verification)) {
				Intent nextIntent = new Intent(IdentifyCodeActivity.this,
						ReDefinePwdActivity.class);
				nextIntent.putExtra("phoneNum", ""+phoneNum);
				nextIntent.putExtra("valicode", valicode);
				startActivity(nextIntent);
				finish();
			}
			break;
		case R.id.btn_reget_identify_code:// 重新获取
			requireIdentifyCode();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			iv_return.performClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void initView() {
		phoneNum = getIntent().getStringExtra("phoneNum");
		tv_identify_return_to_phone = (TextView) findViewById(R.id.tv_identify_return_to_phone);
		if (!TextUtils.isEmpty(phoneNum))
			tv_identify_return_to_phone.setText("验证码已发送至此号码:" + phoneNum);
		btn_reget_identify_code = (TextView) findViewById(R.id.btn_reget_identify_code);
		et_identify_code = (EditText) findViewById(R.id.et_identify_code);
		btn_next = (Button) findViewById(R.id.btn_next);
		iv_return = (ImageView) findViewById(R.id.iv_return);
		iv_return.setOnClickListener(this);
		btn_reget_identify_code.setOnClickListener(this);
		btn_next.setOnClickListener(this);
	}

	@Override
	public void initDB() {

	}

	/**
	 * 获取验证码
	 */
	public void requireIdentifyCode() {
		StringEntity entity = null;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("phone", phoneNum);
			// The whole JSON text is URL-encoded as UTF-8 and sent as the body; if this throws,
			// entity stays null and the post still runs.
			entity = new StringEntity(URLEncoder.encode(jsonObject.toString(),"UTF-8"));
			System.out.println("发送登录请求串：" + jsonObject.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		new AsyncHttpUtil(mActivity).post_RequestHttp(
				Constants.URL
				+ "verification", entity,
				new AsyncHttpUtil.AsynyHttpInterface() {
					@Override
					public void onSuccess(Bundle returnData) {
						int resultcode = returnData.getInt("resultcode");
						String resdes = returnData.getString("resdes");
						String returnstr = returnData.getString("json_str");
						// Only resultcode 1 replaces the stored code; the progress dialog is
						// dismissed and the server's resdes is shown either way.
						if (resultcode == 1) {
							try {
								JSONObject json = new JSONObject(returnstr);
								verification = json.optString("verification");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						prodialogdis(progressDialog);
						showToask(resdes);
					}

					@Override
					public void onStart() {
						// Created here and dismissed in onSuccess or onFailure.
						progressDialog = showProgress("正在获取验证码...");
					}

					@Override
					public void onFailure() {
						prodialogdis(progressDialog);
						showToask("网络连接失败，请检查网络连接");
					}
				});
	}
}
