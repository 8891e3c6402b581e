/*
 * Shows the insurance details passed in as a JSON string and, on submit, posts the car-info
 * request body to the server's carinfo endpoint. The JSON string and request body both come from
 * the launching intent, which initDB reads before initView displays the first policy group (jqx
 * keys) and the second (syx keys). When the server returns resultcode 1, the HTTP callback sends
 * HANDLER_SUCCESS to Myhandler. Myhandler replaces the local CarInfo row for this car number with
 * one built from the intent extras and that JSON, then navigates according to type. Both back
 * paths return index 1 to the caller.
 */
package com.lanleza.driving.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanleza.driving.db.CarInfo;
import com.lanleza.driving.dialog.MyDialog;
import com.lanleza.driving.event.FinishActivityEvent;
import com.lanleza.driving.util.AsyncHttpUtil;
import com.lanleza.driving.util.ConfigManager;
import com.lanleza.driving.common.Constants;
import com.lanleza.driving_simple.R;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;

import net.tsz.afinal.FinalDb;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 车辆信息录入
 */
public class InsuranceInfoActivity extends BaseActivity {
	private ImageView iv_return;
	/**
	 * result_str is the JSON shown in the views and copied into the saved row; carinfo_str is
	 * posted unchanged as the request body.
	 */
	private String result_str, carinfo_str, carno,engineno;
	private Button btn_register_submit;
	/**
	 * Chooses where to go after a successful save; it falls back to Constants.CARINFO_SET when the
	 * extra is absent.
	 */
	private int type;
	private FinalDb db;
	private Handler handler;
	private String person;
	// 保险公司，保险单号，保险期，指定驾驶人
	private TextView txt_insurinfo_company_1, txt_insurinfo_form_1, txt_insurinfo_time_1, txt_insurinfo_person_1,
			txt_insurinfo_company_2, txt_insurinfo_form_2, txt_insurinfo_time_2, txt_insurinfo_person_2;
	private ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setWindow(true, true);
		setContentView(R.layout.insuranceinfo);
		// initDB must run first, because initView parses result_str, which initDB reads from the
		// intent; in the reverse order the parse fails inside its try and every field stays blank.
		initDB();
		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_return:
			// Hands index 1 back under CALL_REQUEST_CAR, the same result the back key produces in
			// onKeyDown.
			Intent intent = new Intent(mActivity, CarInfo.class);
			intent.putExtra("index", 1);
			mActivity.setResult(Constants.CALL_REQUEST_CAR, intent);
			finish();
			break;
		case R.id.btn_register_submit:
			// Nothing is read back from the views; the body sent is carinfo_str exactly as
			// received.
			request_Driveinfo();
			break;

		default:
			break;
		}
	}

	@Override
	public void initView() {
		txt_insurinfo_company_1 = (TextView) findViewById(R.id.txt_insurinfo_company_1);
		txt_insurinfo_form_1 = (TextView) findViewById(R.id.txt_insurinfo_form_1);
		txt_insurinfo_time_1 = (TextView) findViewById(R.id.txt_insurinfo_time_1);
		txt_insurinfo_person_1 = (TextView) findViewById(R.id.txt_insurinfo_person_1);

		txt_insurinfo_company_2 = (TextView) findViewById(R.id.txt_insurinfo_company_2);
		txt_insurinfo_form_2 = (TextView) findViewById(R.id.txt_insurinfo_form_2);
		txt_insurinfo_time_2 = (TextView) findViewById(R.id.txt_insurinfo_time_2);
		txt_insurinfo_person_2 = (TextView) findViewById(R.id.txt_insurinfo_person_2);

		iv_return = (ImageView) findViewById(R.id.iv_return);
		btn_register_submit = (Button) findViewById(R.id.btn_register_submit);
		iv_return.setOnClickListener(this);
		btn_register_submit.setOnClickListener(this);

		// optString yields "" for a missing key, so an absent field shows empty. A period reads
		// "从start到end", and both person views show the same insureperson value.
		try {
			JSONObject object = new JSONObject(result_str);
			txt_insurinfo_company_1.setText(object.optString("jqxname"));
			txt_insurinfo_form_1.setText(object.optString("jqpaperno"));
			txt_insurinfo_time_1.setText("从" + object.optString("jqxstart") + "到" + object.optString("jqxend"));
			txt_insurinfo_person_1.setText(object.optString("insureperson"));

			txt_insurinfo_company_2.setText(object.optString("syxname"));
			txt_insurinfo_form_2.setText(object.optString("sypaperno"));
			txt_insurinfo_time_2.setText("从" + object.optString("syxstart") + "到" + object.optString("syxend"));
			txt_insurinfo_person_2.setText(object.optString("insureperson"));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void initDB() {
		db = FinalDb.create(mActivity);
		handler = new Myhandler();
		result_str = getIntent().getStringExtra("result_str");
		carinfo_str = getIntent().getStringExtra("entity");
		engineno = getIntent().getStringExtra("engineno");
		person=getIntent().getStringExtra("person");
		type = getIntent().getExtras().getInt("type", Constants.CARINFO_SET);
		// carno defaults to "" and doubles as the id whose old row is deleted before saving.
		carno = getIntent().getExtras().getString("carno", "");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed (true) after setting the same result as the return icon.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(mActivity, CarInfo.class);
			intent.putExtra("index", 1);
			mActivity.setResult(Constants.CALL_REQUEST_CAR, intent);
			finish();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Created in initDB on the main thread, so the HTTP callback's sendEmptyMessage moves the
	 * database work and navigation onto that thread.
	 */
	public class Myhandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.HANDLER_SUCCESS:
				try {
					JSONObject object = new JSONObject(result_str);
					// The delete has its own try so that a missing row or a failed delete does not
					// stop the new row from being saved, which keeps one record per car number.
					try {
						db.deleteById(CarInfo.class, carno);
					} catch (Exception e) {
						e.printStackTrace();
					}
					CarInfo carInfo = new CarInfo();
					carInfo.setCarno(carno);
					carInfo.setEnginno(engineno);
					carInfo.setOwnername(person);
					carInfo.setInsureperson(object.optString("insureperson"));

					carInfo.setJqxcode(object.optString("jqxcode"));
					carInfo.setJqxname(object.optString("jqxname"));
					carInfo.setJqxstart(object.optString("jqxstart"));
					carInfo.setJqxend(object.optString("jqxend"));
					carInfo.setJqpaperno(object.optString("jqpaperno"));

					carInfo.setSyxcode(object.optString("syxcode"));
					carInfo.setSyxname(object.optString("syxname"));
					// userid comes from stored settings and defaults to "" when none is saved.
					carInfo.setUserid(ConfigManager.getString(mActivity, "userid", ""));

					carInfo.setSyxstart(object.optString("syxstart"));
					carInfo.setSyxend(object.optString("syxend"));
					carInfo.setSypaperno(object.optString("sypaperno"));
					// A parse or save failure is only printed; the navigation below still runs.
					db.save(carInfo);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// For CARINFO_MAIN the user is asked whether to bind another car: "是" returns
				// index 0 to the caller, while "否" closes the car-info screen and opens
				// MainActivity.
				if (type == Constants.CARINFO_MAIN) {
					new MyDialog().creatDialog("是否有其它车辆需要绑定", "是", "否", mActivity, new MyDialog.DialogImp() {
						@Override
						public void setPosotive() {
							Intent intent = new Intent(mActivity, CarInfo.class);
							intent.putExtra("index", 0);
							mActivity.setResult(Constants.CALL_REQUEST_CAR, intent);
							finish();
						}

						@Override
						public void setNegative() {
	                        // Tells the screen registered as "CarInfoActivity" to finish, so going
	                        // back from MainActivity does not land on it.
	                        EventBus.getDefault().post(new FinishActivityEvent("CarInfoActivity"));

							Intent intent_main = new Intent(mActivity,
									MainActivity.class);
							startActivity(intent_main);
							finish();
						}

						@Override
						public void onCancel() {
						}
					}).show();
				} else {
                    // Every other type skips the dialog, closes the car-info screen and shows the
                    // car-number list.
                    EventBus.getDefault().post(new FinishActivityEvent("CarInfoActivity"));

                    startActivity(new Intent(mActivity, Mine_CarnoActivity.class));
					finish();
				}
				break;
			}
			super.handleMessage(msg);
		}
	}

	public void request_Driveinfo() {
		StringEntity entity = null;
		try {
			entity = new StringEntity(carinfo_str);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		AsyncHttpUtil asyncHttpUtil = new AsyncHttpUtil(mActivity);
		asyncHttpUtil.post_RequestHttp(Constants.URL + "carinfo", entity,
				new AsyncHttpUtil.AsynyHttpInterface() {
					@Override
					public void onSuccess(Bundle bu) {
						int resultcode = bu.getInt("resultcode");
						String resdes = bu.getString("resdes");
						String json_str = bu.getString("json_str");
						// Only resultcode 1 triggers the save; any other code shows the server's
						// resdes. The progress dialog is dismissed in both cases.
						if (resultcode == 1) {
							handler.sendEmptyMessage(Constants.HANDLER_SUCCESS);
						} else {
							showToask(resdes);
						}
						System.out.println("提交车辆信息返回串:" + json_str);
						prodialogdis(progressDialog);
					}

					@Override
					public void onStart() {
						// progressDialog is assigned here and dismissed in onSuccess or onFailure.
						progressDialog = showProgress("正在提交车辆信息...");
					}

					@Override
					public void onFailure() {
						prodialogdis(progressDialog);
						showToask("网络连接失败，请检查网络连接");
					}
				});
	}
}
