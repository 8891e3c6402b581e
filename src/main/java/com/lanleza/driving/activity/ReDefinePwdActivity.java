/*
 * Lets the user set a new login password after a phone verification step. The phone number and
 * verification code arrive as intent extras, and the two typed passwords are checked. modifyPwd
 * then posts phoneno, valicode and an MD5 hash of the password to Constants.URL + "newpwd". A
 * result code of 1 opens LoginActivity; any other code shows the server's resdes text. Leaving by
 * the return icon or the back key reopens IdentifyCodeActivity with the same phone number.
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
import android.widget.Toast;

import com.lanleza.driving.util.AsyncHttpUtil;
import com.lanleza.driving.util.CipherUtil;
import com.lanleza.driving.util.InputVerifyUtil;
import com.lanleza.driving.common.Constants;
import com.lanleza.driving_simple.R;

import java.net.URLEncoder;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 重新设置登录密码
 * 
 */
public class ReDefinePwdActivity extends BaseActivity {

	private EditText et_redefine_pwd;// 密码输入框
	private EditText et_reconfirm_pwd;// 确认密码输入框

	private ImageView iv_return;// 返回按钮

	private Button btn_commit;// 确定

	private ProgressDialog progressDialog;

	private String phoneNum;
	private String valicode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setWindow(true, true);
		setContentView(R.layout.redefine_pwd_layout);
		// Both values come from the previous step. They are sent unchanged in the request, and
		// phoneNum is handed back when returning.
		phoneNum = getIntent().getStringExtra("phoneNum");
		valicode = getIntent().getStringExtra("valicode");
		initDB();
		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// phoneNum is passed back so the verification screen can reuse it. The back key also
		// reaches this branch through performClick.
		case R.id.iv_return:
			Intent intent = new Intent(ReDefinePwdActivity.this,
					IdentifyCodeActivity.class);
			intent.putExtra("phoneNum", phoneNum);
			ReDefinePwdActivity.this.startActivity(intent);
			ReDefinePwdActivity.this.finish();
			break;
		case R.id.btn_commit:
			// Both inputs are trimmed, so " abc123 " and "abc123" match. The checks run in order
			// (empty, mismatch, then verifyPassword), and the first one that fails shows its
			// message and returns.
			String pwd1 = et_redefine_pwd.getText().toString().trim();
			String pwd2 = et_reconfirm_pwd.getText().toString().trim();
			if (TextUtils.isEmpty(pwd1) || TextUtils.isEmpty(pwd2)) {
				Toast.makeText(getApplicationContext(), "密码不能为空",
						Toast.LENGTH_LONG).show();
				return;
			}else if(!pwd1.equals(pwd2)){
				Toast.makeText(getApplicationContext(), "两次密码不一致",
						Toast.LENGTH_LONG).show();
				return;
			}else if (!InputVerifyUtil.verifyPassword(pwd1)) {
				showToask("密码必须为6-20位非中文字符");
				return;
			} else if (et_reconfirm_pwd.equals(et_reconfirm_pwd))
				modifyPwd();
			break;
		default:
			break;
		}

	}

	@Override
	public void initView() {
		et_redefine_pwd = (EditText) findViewById(R.id.et_redefine_pwd);
		et_reconfirm_pwd = (EditText) findViewById(R.id.et_reconfirm_pwd);
		iv_return = (ImageView) findViewById(R.id.iv_return);
		btn_commit = (Button) findViewById(R.id.btn_commit);
		btn_commit.setOnClickListener(this);
		iv_return.setOnClickListener(this);

	}

	@Override
	public void initDB() {

	}

	/**
	 * 提交修改密码申请
	 */
	public void modifyPwd() {
		JSONObject jsonObject = new JSONObject();
		StringEntity entity = null;
		try {
			jsonObject.put("phoneno", phoneNum);
			jsonObject.put("valicode", valicode);
			// The hash is taken from the confirm field. After validation its trimmed text equals
			// the first field's.
			jsonObject.put("pwd", CipherUtil
					.encodeByMD5(et_reconfirm_pwd.getText().toString().trim()));
			// The whole JSON text is URL-encoded with UTF-8 and sent as the raw request body.
			entity = new StringEntity(URLEncoder.encode(jsonObject.toString(),
					"UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		new AsyncHttpUtil(mActivity).post_RequestHttp(
				Constants.URL + "newpwd", entity,
				new AsyncHttpUtil.AsynyHttpInterface() {

					@Override
					public void onSuccess(Bundle bundle) {
						int resultcode = bundle.getInt("resultcode");
						String resdes = bundle.getString("resdes");
						String json_str = bundle.getString("json_str");
						System.out.println("登录返回串:" + json_str);
						// Only a resultcode of 1 counts as success; the screen closes and login
						// starts over with the new password.
						if (resultcode == 1) {
							Intent intent = new Intent(ReDefinePwdActivity.this, LoginActivity.class);
							ReDefinePwdActivity.this.startActivity(intent);
							ReDefinePwdActivity.this.finish();
							prodialogdis(progressDialog);
						} else {
							Toast.makeText(getApplicationContext(), "密码变更失败:"+resdes,
									Toast.LENGTH_LONG).show();
							prodialogdis(progressDialog);
							showToask(resdes);
						}

					}

					@Override
					public void onStart() {
						// onStart creates the dialog that onSuccess and onFailure later dismiss
						// through the shared progressDialog field.
						progressDialog = showProgress("正在提交变更密码申请...");
					}

					@Override
					public void onFailure() {
						prodialogdis(progressDialog);
						showToask("网络连接失败，请检查网络连接");
					}
				});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Reuses the return icon's handler, so back and the icon lead to the same screen.
			iv_return.performClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
