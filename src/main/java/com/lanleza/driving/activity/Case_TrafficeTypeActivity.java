/*
 * Lets the user choose a two-party or a single-party accident. In simulation mode the choice
 * navigates at once: two-party opens Case_SituationActivity, and single-party opens
 * TakePictureActivity. Otherwise post_Accidentinfo sends the accident to the "accidentinfor"
 * endpoint. A resultcode of 1 stores the returned accidentno and posts a message to MyHandler,
 * which saves "accidenttype" and takes the same routes. The single-party route sets cartype to 101
 * if the user has any saved CarInfo rows and to 102 if not.
 */
package com.lanleza.driving.activity;

import android.annotation.SuppressLint;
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

import com.lanleza.driving.application.ExampleApplication;
import com.lanleza.driving.db.CarInfo;
import com.lanleza.driving.util.AsyncHttpUtil;
import com.lanleza.driving.util.CipherUtil;
import com.lanleza.driving.util.ConfigManager;
import com.lanleza.driving.util.DateUtil;
import com.lanleza.driving.common.Constants;
import com.lanleza.driving_simple.R;

import java.net.URLEncoder;
import java.util.ArrayList;

import net.tsz.afinal.FinalDb;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 案件模拟 选择交通类型
 */
public class Case_TrafficeTypeActivity extends ImitateBaseActivity {
	private Button btn_traffictype_double, btn_traffictype_single;
	private ImageView iv_return;
	/**
	 * Created in initDB on the main thread, so handleMessage also runs on the main thread.
	 */
	private Handler handler;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setWindow(true, true);
		setContentView(R.layout.case_trafficetype);
		// initDB must come first so userid is loaded before any button can be clicked.
		initDB();
		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_return:
			Intent intent_return = new Intent(mActivity,
					Case_PromptActivity.class);
			if (isImitate) {
				intent_return.putExtra("isImitate", isImitate);
			}
			startActivity(intent_return);
			finish();
			break;
		case R.id.btn_traffictype_double:
			if (isImitate) {
				Intent intent = new Intent(mActivity,
						Case_SituationActivity.class);
				intent.putExtra("isImitate", isImitate);
				startActivity(intent);
				finish();

				break;
			}
			// Type 1 stands for the two-party choice and is carried through to MyHandler.
			post_Accidentinfo(1);
			break;

		case R.id.btn_traffictype_single:
			if (isImitate) {
				Intent intent = new Intent(mActivity,
						TakePictureActivity.class);
				intent.putExtra("type", Constants.PHOTO_TYPE_POLICE_NORMAL_SINGEL);
				// Default that is overwritten below: for example, one saved CarInfo row gives 101,
				// and none, or a failed query, gives 102.
				intent.putExtra("cartype", 102);
				ArrayList<CarInfo> carInfos = null;
				try {
					FinalDb db = FinalDb.create(mActivity);
					carInfos = (ArrayList<CarInfo>) db.findAllByWhere(
							CarInfo.class, "userid='" + userid + "'");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (carInfos == null || carInfos.size() == 0) {
					intent.putExtra("cartype", 102);
				} else {
					intent.putExtra("cartype", 101);
				}
				intent.putExtra("isImitate", isImitate);
				startActivity(intent);
				finish();

				break;
			}
			// Type 0 stands for the single-party choice.
			post_Accidentinfo(0);
			break;

		default:
			break;
		}
	}

	@Override
	public void initView() {
		iv_return = (ImageView) findViewById(R.id.iv_return);
		btn_traffictype_double = (Button) findViewById(R.id.btn_traffictype_double);
		btn_traffictype_single = (Button) findViewById(R.id.btn_traffictype_single);
		iv_return.setOnClickListener(this);
		btn_traffictype_double.setOnClickListener(this);
		btn_traffictype_single.setOnClickListener(this);
	}

	@Override
	public void initDB() {
		handler = new MyHandler();
		// userid is declared outside this class and defaults to an empty string when nothing is
		// stored.
		userid = ConfigManager.getString(mActivity, "userid", "");
	}

	/**
	 * 提交事故信息
	 * 
	 * @param type
	 */
	public void post_Accidentinfo(final int type) {
		StringEntity strentity = null;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userid", userid);
			jsonObject.put("accidentdate", DateUtil.getDateTime());
			jsonObject.put("lon", ExampleApplication.application
					.getLongitude());
			jsonObject.put("lat", ExampleApplication.application
					.getLatitude());
			// Sent as the string "0" or "1" rather than a number.
			jsonObject.put("accidenttype", type + "");
			jsonObject.put("appkey", "YOUR_APP_KEY");
			// The signature is the MD5 of the app key, the sign key and the userid concatenated in
			// that order.
			jsonObject.put("sn", CipherUtil.encodeByMD5("YOUR_APP_KEY"
					+ "YOUR_SIGN_KEY" + userid));

			// The whole JSON text is URL-encoded as UTF-8 and sent as the request body.
			strentity = new StringEntity(URLEncoder.encode(
					jsonObject.toString(), "UTF-8"));
			System.out.println("提交事故信息请求串：" + jsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		new AsyncHttpUtil(mActivity).post_RequestHttp(Constants.URL + "accidentinfor",
				strentity, new AsyncHttpUtil.AsynyHttpInterface() {

					@Override
					public void onSuccess(Bundle bundle) {
						int resultcode = bundle.getInt("resultcode");
						@SuppressWarnings("unused")
						String resultdes = bundle.getString("resdes");
						String json_str = bundle.getString("json_str");
						System.out.println("提交事故信息返回串:" + json_str);
						// Only resultcode 1 leads to navigation; any other code just dismisses the
						// dialog, with no message to the user.
						switch (resultcode) {
						case 1:
							try {
								JSONObject object = new JSONObject(json_str);
								String accidentno = object
										.optString("accidentno");
								ConfigManager.put(mActivity, "accidentno",
										accidentno);
								Message message = new Message();
								// arg1 carries the type so the handler knows which screen to open.
								message.arg1 = type;
								message.what = Constants.HANDLER_SUCCESS;
								handler.sendMessage(message);
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;

						default:
							break;
						}
						prodialogdis(progressDialog);
					}

					@Override
					public void onStart() {
						// The dialog is assigned here, before the request, and dismissed in
						// onSuccess or onFailure.
						progressDialog = showProgress("正在提交事故信息...");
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
		// The hardware back key behaves like the return icon and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent_return = new Intent(mActivity,
					Case_PromptActivity.class);
			if (isImitate) {
				intent_return.putExtra("isImitate", isImitate);
			}
			startActivity(intent_return);
			finish();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * 处理事故信息提交成功后的跳转
	 */
	@SuppressLint("HandlerLeak")
	public class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Constants.HANDLER_SUCCESS:
				// Single-party (0) follows the same cartype rule as the simulation branch, with no
				// isImitate extra because this path runs only outside simulation.
				int type = msg.arg1;
				if (type == 0) {
					ConfigManager.put(mActivity, "accidenttype", 0 + "");
					Intent intent = new Intent(mActivity,
							TakePictureActivity.class);
					intent.putExtra("type", Constants.PHOTO_TYPE_POLICE_NORMAL_SINGEL);
					intent.putExtra("cartype", 102);

					ArrayList<CarInfo> carInfos = null;
					try {
						FinalDb db = FinalDb.create(mActivity);
						carInfos = (ArrayList<CarInfo>) db.findAllByWhere(
								CarInfo.class, "userid='" + userid + "'");
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (carInfos == null || carInfos.size() == 0) {
						intent.putExtra("cartype", 102);
					} else {
						intent.putExtra("cartype", 101);
					}

					startActivity(intent);
					finish();
				} else if (type == 1) {
					ConfigManager.put(mActivity, "accidenttype", 1 + "");
					Intent intent = new Intent(mActivity,
							Case_SituationActivity.class);
					startActivity(intent);
					finish();
				}
				break;

			default:
				break;
			}
		}
	}
}
