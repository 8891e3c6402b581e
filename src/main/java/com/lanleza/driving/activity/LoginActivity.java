/*
 * Shows the login screen, checks the typed phone number and password, and posts them as a JSON
 * body to the server's login endpoint. onCreate builds the Handler first and then wires every
 * clickable view to onClick. A successful response goes through MyHandler, which stores the
 * returned userid and the phone with ConfigManager, opens MainActivity and closes this screen. The
 * other controls open the simulated walkthrough, password recovery, registration or the
 * description screen, or simply close this one; all of them except the walkthrough also finish
 * this activity.
 */
package com.lanleza.driving.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanleza.driving.util.AsyncHttpUtil;
import com.lanleza.driving.util.CipherUtil;
import com.lanleza.driving.util.ConfigManager;
import com.lanleza.driving.util.DeviceUtil;
import com.lanleza.driving.util.InputVerifyUtil;
import com.lanleza.driving.common.Constants;
import com.lanleza.driving_simple.R;

import java.net.URLEncoder;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 登陆界面
 *
 */
@SuppressLint("HandlerLeak")
public class LoginActivity extends BaseActivity {
	private EditText edit_login_phone, edit_login_pwd;
	private Button btn_login_login, btn_login_imitate,btn_login_register;
	private TextView tv_login_find_pwd,tv_login_describe;
	/**
	 * Filled from the trimmed inputs on each login click and read later by request_login and
	 * MyHandler, so the phone saved on success is the one that was sent.
	 */
	private String phone, password;	
	private ImageView iv_return;
	private Handler handler;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setWindow(true, true);
		setContentView(R.layout.login);
		// initDB goes first so the Handler exists before any click can lead to a login response.
		initDB();
		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_return:
			finish();
			break;
		// 模拟体验
		case R.id.btn_login_imitate:
			Intent intent = new Intent(mActivity, Case_Prompt_2Activity.class);
			intent.putExtra("isImitate", true);
			startActivity(intent);
			break;
		// 登录
		case R.id.btn_login_login:
			// Checks run in order: empty phone, empty password, then phone format and password
			// format. The first failure shows its toast and returns, so no request is sent.
			phone = edit_login_phone.getText().toString().trim();
			password = edit_login_pwd.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				showToask("请输入手机号");
				return;
			}
			if (TextUtils.isEmpty(password)) {
				showToask("请输入密码");
				return;
			}
			if (TextUtils.isEmpty(password)) {
				showToask("请输入密码");
				return;
			}
			if (!InputVerifyUtil.verifyPhoneno(phone)) {
				showToask("请正确输入11位手机号码");
				return;
			}
			if (!InputVerifyUtil.verifyPassword(password)) {
				showToask("密码必须为6-20位非中文字符");
				return;
			}
			request_login();
			break;
		// 忘记密码
		case R.id.tv_login_find_pwd:
			startActivity(new Intent(this, FindPwdActivity.class));
			finish();
			break;
		case R.id.btn_login_register:
			Intent intent_register = new Intent(mActivity, RegisterActivity.class);
			startActivity(intent_register);
			finish();
			break;
		case R.id.tv_login_describe:
			startActivity(new Intent(LoginActivity.this, Login_DescribeActivity.class));
			finish();
			break;
		}
	}

	@Override
	public void initView() {
		edit_login_phone = (EditText) findViewById(R.id.edit_login_phone);
		edit_login_pwd = (EditText) findViewById(R.id.edit_login_pwd);
		btn_login_login = (Button) findViewById(R.id.btn_login_login);
		btn_login_imitate = (Button) findViewById(R.id.btn_login_imitate);
		btn_login_register = (Button) findViewById(R.id.btn_login_register);
		tv_login_find_pwd = (TextView) findViewById(R.id.tv_login_find_pwd);	
		tv_login_describe = (TextView) findViewById(R.id.tv_login_describe);	
		// setFlags replaces the paint's existing flags with this single underline flag.
		tv_login_find_pwd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		iv_return = (ImageView) findViewById(R.id.iv_return);
		iv_return.setOnClickListener(this);
		tv_login_find_pwd.setOnClickListener(this);
		tv_login_describe.setOnClickListener(this);
		btn_login_login.setOnClickListener(this);
		btn_login_imitate.setOnClickListener(this);
		btn_login_register.setOnClickListener(this);
	}

	@Override
	public void initDB() {
		handler = new MyHandler();
	}

	// 申请登录
	public void request_login() {
		// If building the body throws, the trace is printed and entity stays null, and the post
		// below still runs with it.
		StringEntity entity = null;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("phone", phone);
			// Only the digest from CipherUtil.encodeByMD5 goes into the body, not the typed
			// password.
			jsonObject.put("password", CipherUtil.encodeByMD5(password));
			jsonObject.put("token", "Registid");
			jsonObject.put("devicetype", "1");
			jsonObject.put("vertype", "1");
			jsonObject.put("deviceid", DeviceUtil.getDeviceUUID(mActivity));
			Log.e("LOGIN", DeviceUtil.getDeviceUUID(mActivity).toString());
			// The whole JSON text is URL-encoded as UTF-8 before being wrapped, so the body the
			// server receives is percent-encoded rather than raw JSON.
			entity = new StringEntity(URLEncoder.encode(jsonObject.toString(), "UTF-8"));

		} catch (Exception e1) {
			e1.printStackTrace();
		}
		AsyncHttpUtil asyncHttp = new AsyncHttpUtil(mActivity);
		asyncHttp.post_RequestHttp(Constants.URL + "login", entity, new AsyncHttpUtil.AsynyHttpInterface() {

			@Override
			public void onSuccess(Bundle bundle) {
				int resultcode = bundle.getInt("resultcode");
				String resdes = bundle.getString("resdes");
				String json_str = bundle.getString("json_str");
				System.out.println("登录返回串:" + json_str);
				// Only resultcode 1 counts as success; any other code shows the server's resdes
				// text. The progress dialog created in onStart is dismissed on both branches.
				if (resultcode == 1) {
					Message msg = new Message();
					msg.obj = json_str;
					msg.what = Constants.HANDLER_SUCCESS;
					handler.sendMessage(msg);
				} else {
					showToask(resdes);

				}
				prodialogdis(progressDialog);
			}

			@Override
			public void onStart() {
				progressDialog = showProgress("正在提交登录请求...");
			}

			@Override
			public void onFailure() {
				prodialogdis(progressDialog);
				showToask("网络连接失败，请检查网络连接");
			}
		});

	}

	/**
	 * Created in initDB on the UI thread, so handleMessage runs on the main looper and may start
	 * activities and finish this one.
	 */
	public class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// 登录返回
			case Constants.HANDLER_SUCCESS:
				try {
					String json_str = (String) msg.obj;
					// Sets the userid field inherited from BaseActivity. If the response has no
					// userid, optString yields an empty string, which MainActivity then treats as
					// no user.
					userid = new JSONObject(json_str).optString("userid");
					// 存局部id
					ConfigManager.put(mActivity, "userid", userid);
					// MainActivity reads the userid key back on start, so it has to be written
					// before that activity is launched.
					ConfigManager.put(mActivity, "owner_phone", phone);
					Intent intent_main = new Intent(mActivity, MainActivity.class);
					startActivity(intent_main);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

}
