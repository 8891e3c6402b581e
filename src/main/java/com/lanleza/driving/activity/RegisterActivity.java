/*
 * Runs the phone sign-up screen. Tapping the code button starts a 30-second countdown, posts the
 * phone number to the "verification" endpoint and keeps the returned code in validcode; an
 * SMSEvent delivered through EventBus can also fill the code field. Tapping register checks every
 * input locally, including that the typed code equals validcode, then posts the registration JSON
 * to "regist". A success result is passed as a Message to MyHandler, which stores userid, phone
 * and password through ConfigManager and opens Case_Prompt_1Activity. The back key and the return
 * icon both open LoginActivity and finish this screen.
 */
package com.lanleza.driving.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanleza.driving.event.SMSEvent;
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

import de.greenrobot.event.EventBus;

public class RegisterActivity extends BaseActivity {

	private EditText edit_register_phone, edit_register_code, 
			edit_register_pwd1, edit_register_pwd2;
	private TextView btn_register_code, txt_psw_agree;
	private CheckBox check_psw_agree;
	private Button btn_register_register;
	private ImageView btn_register_return,iv_psw_visi,iv_psw_visi2;
	/**
	 * Stays empty until a verification response with resultcode 1 arrives; an empty typed code is
	 * rejected before the comparison, so nothing can match it before then.
	 */
	private String validcode = "";
	private ProgressDialog progressDialog;
	/**
	 * phoneno, auto and password are captured when a button is tapped, because request_regist and
	 * MyHandler read them later, after the network call returns.
	 */
	private String phoneno;
	private String auto;
	private String password;
	private TimeCount time;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setWindow(true,true);
		setContentView(R.layout.register);
		initDB();
		initView();
		// 30000 ms in total with a tick every 1000 ms; a tick with 29500 ms left shows 29500 /
		// 1000 = 29 seconds on the button.
		time = new TimeCount(30000, 1000);// 构造CountDownTimer对象
		// Ticked by default, so the agreement check in the register branch passes unless the user
		// unticks it.
		check_psw_agree.setChecked(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_return:
			Intent intent = new Intent(mActivity,LoginActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.btn_register_code:
			phoneno = edit_register_phone.getText().toString();
			// getText().toString() never returns null here, so only the empty check matters; the
			// number's format is not checked before requesting a code, only before registering.
			if (phoneno != null&&!phoneno.equals("")) {
				request_validcode();
			}else{
				showToask("请输入手机号码");
			}
			break;
		case R.id.iv_psw_visi:
			// isHidden starts true, so the first tap shows the password as plain text and swaps
			// the icon; the flag then flips, so the next tap masks it again.
			if(isHidden){
				//设为明文  
				edit_register_pwd1.setTransformationMethod(HideReturnsTransformationMethod.getInstance()); 
				iv_psw_visi.setBackgroundResource(R.drawable.iv_password_visible);
			}else{  
		         //设为密文  
				edit_register_pwd1.setTransformationMethod(PasswordTransformationMethod.getInstance()); 
				iv_psw_visi.setBackgroundResource(R.drawable.iv_password_invisible);
			} 
			isHidden = !isHidden  ;  
			break;
		case R.id.iv_psw_visi2:
			// Same toggle as above, for the confirmation field and its own flag.
			if(isHidden2){
				//设为明文  
				edit_register_pwd2.setTransformationMethod(HideReturnsTransformationMethod.getInstance()); 
				iv_psw_visi2.setBackgroundResource(R.drawable.iv_password_visible);
			}else{  
		         //设为密文  
				edit_register_pwd2.setTransformationMethod(PasswordTransformationMethod.getInstance()); 
				iv_psw_visi2.setBackgroundResource(R.drawable.iv_password_invisible);
			} 
			isHidden2 = !isHidden2  ;  
			break;
		case R.id.txt_psw_agree:
			startActivity(new Intent(mActivity,AgreementActivity.class));
			break;
		case R.id.btn_register_register:
			phoneno = edit_register_phone.getText().toString();
			auto = edit_register_code.getText().toString();
			password = edit_register_pwd1.getText().toString();
			String password2 = edit_register_pwd2.getText().toString();
			
			// The checks run in this order, and the first one that fails shows its prompt and
			// breaks, so each tap shows at most one message.
			if (phoneno == null||phoneno.equals("")) {
				showToask("请输入手机号码");
				break;
			}
			if (password == null||password.equals("")) {
				showToask("请输入密码");
				break;
			}
			if (password2 == null||password2.equals("")) {
				showToask("请再次输入密码");
				break;
			}
			if (!password.equals(password2)) {
				showToask("两次密码输入不一致");
				break;
			}	
			
			if(TextUtils.isEmpty(auto)){
				showToask("请输入验证码");
				break;
			}
			// The typed code must equal the code taken from the last successful verification
			// response; this comparison is done locally.
			if (!validcode.equals(auto)) {
				showToask("验证码输入不匹配");
				break;
			}			
			// The phone and password format checks run only after the code has matched.
			if (!InputVerifyUtil.verifyPhoneno(phoneno)) {
				showToask("请输入11位手机号码");
				break;
			}
			
			if (!InputVerifyUtil.verifyPassword(password)) {
				showToask("密码必须为6-20位非中文字符");
				break;
			}
			if (!check_psw_agree.isChecked()) {
				showToask("请阅读事故e处理使用协议");
				break;
			}
			// All checks passed; the values captured above are sent.
			request_regist();
			break;
		}
	}
	
	@Override
	public void initView() {
		edit_register_phone = (EditText) findViewById(R.id.edit_register_phone);
		edit_register_code = (EditText) findViewById(R.id.edit_register_code);
		edit_register_pwd1 = (EditText) findViewById(R.id.edit_register_pwd1);
		edit_register_pwd2 = (EditText) findViewById(R.id.edit_register_pwd2);
		
		btn_register_code = (TextView) findViewById(R.id.btn_register_code);
		txt_psw_agree = (TextView) findViewById(R.id.txt_psw_agree);
		check_psw_agree = (CheckBox) findViewById(R.id.check_psw_agree);
		
		btn_register_register = (Button) findViewById(R.id.btn_register_register);
		btn_register_return = (ImageView) findViewById(R.id.iv_return);

		iv_psw_visi = (ImageView) findViewById(R.id.iv_psw_visi);
		iv_psw_visi2 = (ImageView) findViewById(R.id.iv_psw_visi2);
		
		btn_register_code.setOnClickListener(this);
		btn_register_register.setOnClickListener(this);
		btn_register_return.setOnClickListener(this);
		iv_psw_visi.setOnClickListener(this);
		iv_psw_visi2.setOnClickListener(this);
		txt_psw_agree.setOnClickListener(this);
	}

	
	/* 
	 * 计时器
	 * */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			btn_register_code.setText("再次获取验证码");
			btn_register_code.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// The button stays unclickable on each tick, so no second code request can start until
			// onFinish makes it clickable again.
			btn_register_code.setClickable(false);
			btn_register_code.setText(millisUntilFinished / 1000 + "秒");
		}
	}
	
	/* 
	 * handler异步处理
	 * */
	public class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Only HANDLER_SUCCESS is handled; if json_str fails to parse, the error is printed
			// and the user stays on this screen.
			switch (msg.what) {
			case Constants.HANDLER_SUCCESS:
				String json_str = (String) msg.obj;
				try {				
					// optString returns an empty string when "userid" is missing, so an empty id
					// can be stored.
					userid = new JSONObject(json_str).optString("userid");

					ConfigManager.put(mActivity,"userid", userid);
					ConfigManager.put(mActivity,"owner_phone", phoneno);
					ConfigManager.put(mActivity,"password", password);

					// The plain password, not its hash, is what was stored just above; the next
					// screen opens only after all three values are saved.
					Intent intent = new Intent(mActivity,Case_Prompt_1Activity.class);
					startActivity(intent);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			super.handleMessage(msg);
		}
	}
	
	@Override
	public void initDB() {
		// The Handler is created on the main thread here, so messages sent from the HTTP callback
		// are processed on that thread.
		handler = new MyHandler();
		// Registers getSms to receive SMSEvent objects; initDB runs before initView, so events can
		// arrive before the views are looked up.
		EventBus.getDefault().register(this, "getSms", SMSEvent.class);
	}

	/* 
	 * 获取短信验证码
	 * */
	public void getSms(SMSEvent event){
		// The null check covers an SMS event arriving before initView has assigned the field.
		if(edit_register_code != null){
			edit_register_code.setText(event.sms);
		}
	}
	
	/* 
	 * 注册网络请求
	 * */
	public void request_regist() {
		// If building the JSON or the entity throws, entity stays null and the post below is still
		// sent with it.
		StringEntity entity = null;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("phone", phoneno);
			jsonObject.put("verification", auto);
			// Only the CipherUtil.encodeByMD5 result goes into the request; the field itself keeps
			// the typed text for MyHandler.
			jsonObject.put("password", CipherUtil.encodeByMD5(password));			
			jsonObject.put("token", "Registid");
			jsonObject.put("devicetype", "1");
			jsonObject.put("deviceid", DeviceUtil.getDeviceUUID(mActivity).toString());
			Log.i("LOGIN", DeviceUtil.getDeviceUUID(mActivity).toString());
			// The whole JSON text is URL-encoded as UTF-8 and sent as the request body.
			entity = new StringEntity(URLEncoder.encode(jsonObject.toString(), "UTF-8"));			
		} catch (Exception e) {
            e.printStackTrace();
        }
		new AsyncHttpUtil(mActivity).post_RequestHttp(Constants.URL + "regist", entity,new AsyncHttpUtil.AsynyHttpInterface() {
			@Override
			public void onSuccess(Bundle bundle) {
				int resultcode = bundle.getInt("resultcode");
				String resdes = bundle.getString("resdes");
				String json_str = bundle.getString("json_str");
				System.out.println("注册返回串:"+json_str);
				// A resultcode of 1 means success; any other code shows the server's resdes text.
				if (resultcode == 1) {
					Message msg = new Message();
					msg.obj = json_str;
					msg.what = Constants.HANDLER_SUCCESS;
					handler.sendMessage(msg);
				}else{
					showToask(resdes);
				}
				// prodialogdis runs on both branches, after the success message has been queued.
				prodialogdis(progressDialog);
			}
			
			@Override
			public void onStart() {
				progressDialog = showProgress("正在提交注册请求...");							
			}
			
			@Override
			public void onFailure() {
				prodialogdis(progressDialog);
				showToask("网络连接失败，请检查网络连接");
			}
		});				
	}

	/* 
	 * 验证码操作
	 * */
	public void request_validcode() {
		// The countdown starts before the request is sent, so the button is locked for 30 seconds
		// even if the request then fails.
		time.start();
		StringEntity entity = null;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("phone", phoneno);
			entity = new StringEntity(URLEncoder.encode(jsonObject.toString(), "UTF-8"));			
			System.out.println("发送验证码请求串："+jsonObject.toString());
		} catch (Exception e) {
            e.printStackTrace();
        }
		new AsyncHttpUtil(mActivity).post_RequestHttp(Constants.URL + "verification", entity,new AsyncHttpUtil.AsynyHttpInterface() {
			@Override
			public void onSuccess(Bundle bundle) {
				int resultcode = bundle.getInt("resultcode");
				String resdes = bundle.getString("resdes");
				String json_str = bundle.getString("json_str");
				if (resultcode == 1) {
					try {
						// validcode changes only on resultcode 1; on any other code the previous
						// value is kept.
						validcode = new JSONObject(json_str).optString("verification");
					} catch (Exception e) {
			            e.printStackTrace();
			        }
				}
				System.out.println("验证码返回串:"+json_str);
				// resdes is shown whatever the result code is.
				showToask(resdes);
				prodialogdis(progressDialog);
			}
			
			@Override
			public void onStart() {
				progressDialog = showProgress("正在提交验证码请求...");							
			}
			
			@Override
			public void onFailure() {
				prodialogdis(progressDialog);
				showToask("网络连接失败，请检查网络连接");
			}
		});				
	}

	@Override
	protected void onDestroy() {
		// Stops further ticks from touching the button after the screen is gone.
		time.cancel();// 离开页面后倒计时不再更新按钮
		super.onDestroy();
	}

	/* 
	 * 重写返回键
	 * */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean return_key;
		// Back does not just close this screen; it opens LoginActivity explicitly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(mActivity,LoginActivity.class);
			startActivity(intent);
			finish();
			return_key = true;
		} else {
			return_key = super.onKeyDown(keyCode, event);
		}
		return return_key;
	}


	/**
	 * true means the field is currently masked; each flag drives the matching visibility icon in
	 * onClick.
	 */
	boolean isHidden = true;
	boolean isHidden2 = true;
	
}
