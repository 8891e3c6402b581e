/*
 * Looks up illegal-driving records either by vehicle (plate prefix, rest of the plate and engine
 * number) or by driver (name, licence number and an optional first date), then opens
 * BreakRuleListActivity with the server's raw JSON reply. initView finds the widgets and wires
 * every listener, and initData refills the fields from values kept in ConfigManager when the
 * remember toggles were on. Submit picks the mode from the checked radio button, checks the
 * required fields and calls postVehicleillegalInfo or postDriverillegalInfo. Each of these first
 * stores or clears the remembered values, then posts a signed, URL-encoded JSON body. A vehicle
 * can also be picked from the user's list fetched by getCarList, and onActivityResult applies the
 * picked vehicle.
 */
package com.lanleza.driving_simple.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lanleza.driving_simple.R;
import com.lanleza.driving_simple.bean.CarInfo;
import com.lanleza.driving_simple.customeview.MyDialog;
import com.lanleza.driving_simple.util.AsyncHttpUtil;
import com.lanleza.driving_simple.util.AsyncHttpUtil.AsynyHttpInterface;
import com.lanleza.driving_simple.util.CipherUtil;
import com.lanleza.driving_simple.util.ConfigManager;
import com.lanleza.driving_simple.util.Constants;

import java.net.URLEncoder;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 违法查询界面
 */
public class BreakRuleSearch extends BaseActivity {
	private static final String APP_KEY = "YOUR_APP_KEY";
	private static final String APP_SECRET = "YOUR_APP_SECRET";

	/**
	 * Vehicle-mode and driver-mode selectors; the click listeners keep at most one checked and
	 * show the matching input panel.
	 */
	private RadioButton app_rb_accx, app_rb_ancx;

	private EditText et_carnum_end, et_carengine_num, et_driver_num, et_driver_name, et_date;

	/**
	 * Remember toggles, flipped by their icons and read at submit time to decide whether the
	 * entered values are saved or removed.
	 */
	private boolean remeberCarInfo = false, remeberPersionInfo = false;
	/**
	 * Holds the most recently shown plate-prefix popup so that the item click handler can dismiss
	 * it.
	 */
	private PopupWindow popupWindow;
	private ImageView app_iv_dialog, app_iv_dialog1, app_iv_remeber_car, app_iv_remeber_persion, iv_return;

	private LinearLayout wfcx_ll_accx, wfcx_ll_arcx, app_ll_carnum, app_ll_select_car;

	/**
	 * Request code passed with the car picker intent and matched in onActivityResult.
	 */
	protected static final int SELECT_CAR = 601;

	private TextView tv_carnum_head;
	private Button app_btn_submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires the no-title feature to be requested before setContentView, so these
		// two calls keep this order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.breakrule_activity_layout);
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void initData() {
		// Depends on the views found in initView; if one were still null, the exception would be
		// swallowed by the catch below and no field would be filled.
		try {
			// The flag and the saved JSON are both written by postVehicleillegalInfo, so a stored
			// flag of true comes with the last submitted plate and engine number.
			remeberCarInfo = ConfigManager.getBoolean(mActivity, "info_remeber_car_info_flag", false);

			if (remeberCarInfo) {
				app_iv_remeber_car.setImageResource(R.drawable.wfcx_on_icon);
				String carInfoJsonStr = ConfigManager.getString(mActivity, "info_remeber_car_info", "");
				JSONObject jsonObject = new JSONObject(carInfoJsonStr);
				// The saved plate is split after its first character, e.g. "A12345" gives prefix
				// "A" and "12345" in the edit box. An empty plate makes substring throw, which
				// skips the rest of this method, including the driver fields.
				tv_carnum_head.setText(jsonObject.optString("licenseno").substring(0, 1));
				et_carnum_end.setText(jsonObject.optString("licenseno").substring(1));
				// Places the cursor after the restored text so that typing continues at the end.
				et_carnum_end.setSelection((jsonObject.optString("licenseno").substring(1)).length());

				et_carengine_num.setText(jsonObject.optString("engineno"));
				et_carengine_num.setSelection((jsonObject.optString("engineno")).length());

			} else {
				app_iv_remeber_car.setImageResource(R.drawable.wfcx_off_icon);

			}

			// Read separately from the car flag, so either group can be restored alone; both are
			// written in postDriverillegalInfo.
			remeberPersionInfo = ConfigManager.getBoolean(mActivity, "info_remeber_persion_info_flag", false);

			if (remeberPersionInfo) {
				app_iv_remeber_persion.setImageResource(R.drawable.wfcx_on_icon);
				String persionInfoJsonStr = ConfigManager.getString(mActivity, "info_remeber_persion_info", "");
				JSONObject jsonObject = new JSONObject(persionInfoJsonStr);
				et_driver_name.setText(jsonObject.optString("drivername"));
				et_driver_name.setSelection((jsonObject.optString("drivername")).length());

				et_driver_num.setText(jsonObject.optString("driverlicenseno"));
				et_driver_num.setSelection((jsonObject.optString("driverlicenseno")).length());

				et_date.setText(jsonObject.optString("firstdate"));
				et_date.setSelection((jsonObject.optString("firstdate")).length());

			} else {
				app_iv_remeber_persion.setImageResource(R.drawable.wfcx_off_icon);

			}

		} catch (Exception e) {
		}
	}

	@Override
	protected void initView() {
		iv_return = (ImageView) findViewById(R.id.iv_return);
		app_btn_submit = (Button) findViewById(R.id.app_btn_submit);
		wfcx_ll_arcx = (LinearLayout) findViewById(R.id.wfcx_ll_arcx);
		wfcx_ll_accx = (LinearLayout) findViewById(R.id.wfcx_ll_accx);

		app_rb_accx = (RadioButton) findViewById(R.id.app_rb_accx);
		app_rb_ancx = (RadioButton) findViewById(R.id.app_rb_ancx);
		app_iv_dialog = (ImageView) findViewById(R.id.app_iv_dialog);
		app_iv_dialog1 = (ImageView) findViewById(R.id.app_iv_dialog1);

		app_iv_remeber_persion = (ImageView) findViewById(R.id.app_iv_remeber_persion);
		app_iv_remeber_car = (ImageView) findViewById(R.id.app_iv_remeber_car);

		app_ll_carnum = (LinearLayout) findViewById(R.id.app_ll_carnum);
		tv_carnum_head = (TextView) findViewById(R.id.tv_carnum_head);
		et_carnum_end = (EditText) findViewById(R.id.et_carnum_end);
		et_carengine_num = (EditText) findViewById(R.id.et_carengine_num);

		et_driver_num = (EditText) findViewById(R.id.et_driver_num);
		et_driver_name = (EditText) findViewById(R.id.et_driver_name);

		et_date = (EditText) findViewById(R.id.et_date);
		// Auto-inserts dashes while the first-registration date is typed, e.g. "2015" becomes
		// "2015-" and "2015-06" becomes "2015-06-"; deleting back to such a length adds none.
		et_date.addTextChangedListener(new TextWatcher() {
			private int lengthBefore;

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				lengthBefore = arg0.length();
			}

			// Calling setText here fires this watcher again: with "2015" the text becomes "2015-",
			// before-length 4 and new length 5, and 5 is neither 4 nor 7, so the recursion stops
			// after one step.
			@Override
			public void afterTextChanged(Editable arg0) {
				// 输入年份或月份后自动补上分隔符（删除时不补）
				if (arg0.length() > lengthBefore && (et_date.getText().toString().trim().length() == 4 || et_date.getText().toString().trim().length() == 7)) {
					et_date.setText(et_date.getText().toString().trim() + "-");
					et_date.setSelection(et_date.getText().toString().trim().length());
				}

			}
		});
		app_ll_select_car = (LinearLayout) findViewById(R.id.app_ll_select_car);

		app_ll_select_car.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only fetches the list; the picker opens from the request callback when the list
				// is not empty.
				getCarList();
			}
		});

		iv_return.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		app_btn_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Vehicle mode is tested first; if neither radio button is checked, submit does
				// nothing.
				if (app_rb_accx.isChecked()) {

					String carnum_head = tv_carnum_head.getText().toString().trim();
					String carnum_end = et_carnum_end.getText().toString().trim();
					String carnum = carnum_head + carnum_end;
					String carengine_num = et_carengine_num.getText().toString().trim();

					// In vehicle mode the prefix, the rest of the plate and the engine number must
					// all be non-empty after trimming.
					if (!TextUtils.isEmpty(carnum_head) && !TextUtils.isEmpty(carnum_end) && !TextUtils.isEmpty(carengine_num)) {

						postVehicleillegalInfo(carnum, carengine_num);
					} else {

						Toast.makeText(mActivity, "请输入完成信息后提交", Toast.LENGTH_SHORT).show();
					}

				} else if (app_rb_ancx.isChecked()) {

					String driver_name = et_driver_name.getText().toString().trim();
					String driver_num = et_driver_num.getText().toString().trim();
					String date = et_date.getText().toString().trim();

					// In driver mode only name and licence number are required; the date is sent
					// even when empty.
					if (!TextUtils.isEmpty(driver_name) && !TextUtils.isEmpty(driver_num)) {
						postDriverillegalInfo(driver_name, driver_num, date);
					} else {

						Toast.makeText(mActivity, "请输入完成信息后提交", Toast.LENGTH_SHORT).show();
					}

				}

			}

		});

		app_rb_accx.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The other selector is unchecked by hand, so exactly one stays checked and only
				// its input panel is visible.
				app_rb_ancx.setChecked(false);
				wfcx_ll_accx.setVisibility(View.VISIBLE);
				wfcx_ll_arcx.setVisibility(View.GONE);

			}
		});

		app_rb_ancx.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				app_rb_accx.setChecked(false);
				wfcx_ll_arcx.setVisibility(View.VISIBLE);
				wfcx_ll_accx.setVisibility(View.GONE);
			}
		});

		app_iv_dialog.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MyDialog.creatImageDialog(mActivity, R.drawable.prompt_engine);

			}
		});

		app_iv_dialog1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MyDialog.creatImageDialog(mActivity, R.drawable.image_jsz);

			}
		});

		app_iv_remeber_car.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the flag and icon change here; nothing is written until a query is
				// submitted.
				remeberCarInfo = !remeberCarInfo;
				if (remeberCarInfo) {
					app_iv_remeber_car.setImageResource(R.drawable.wfcx_on_icon);
				} else {
					app_iv_remeber_car.setImageResource(R.drawable.wfcx_off_icon);

				}
			}
		});

		app_iv_remeber_persion.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				remeberPersionInfo = !remeberPersionInfo;
				if (remeberPersionInfo) {
					app_iv_remeber_persion.setImageResource(R.drawable.wfcx_on_icon);
				} else {
					app_iv_remeber_persion.setImageResource(R.drawable.wfcx_off_icon);

				}
			}
		});

		app_ll_carnum.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Type 2 is used, and every handled type writes the picked value into the plate
				// prefix.
				showSelectPopup(v, Constants.carno_list, 2);
			}
		});
	}

	private void getCarList() {
		//请求服务器，得到车辆列表
		String userid = ConfigManager.getString(mActivity, "userid", "");
		// The sn parameter is the MD5 of APP_KEY, APP_SECRET and the stored user id joined
		// together; with no stored id the empty string is used.
		new AsyncHttpUtil(mActivity).get_RequestHttp(Constants.URL + "getusercarlist" + "?appkey=" + APP_KEY + "&sn=" + CipherUtil.encodeByMD5(APP_KEY + APP_SECRET + userid)
				+ "&userid=" + userid, new AsynyHttpInterface() {
			// Set in onStart and dismissed in both onFailure and onSuccess.
			private ProgressDialog progressDialog;

			@Override
			public void onFailure() {
				Toast.makeText(mActivity, "网络不给力，请稍后重试", Toast.LENGTH_LONG).show();
				prodialogdis(progressDialog);
			}

			@Override
			public void onStart() {
				progressDialog = showProgress("正在获取车辆，请稍后！");
			}

			@Override
			public void onSuccess(Bundle bundle) {
				int resultcode = bundle.getInt("resultcode");
				String resdes = bundle.getString("resdes");
				String json_str = bundle.getString("json_str");
				System.out.println("获取绑定车辆信息" + json_str.toString());

				// Any resultcode other than 1, or an empty or missing "list" array, only dismisses
				// the dialog, with no message shown.
				if (resultcode == 1) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(json_str);
						JSONArray array = jsonObject.optJSONArray("list");
						// The array is also passed on as its raw JSON text, which the picker
						// receives as "list_jsonstr" together with type "SELECT_CAR".
						String list_jsonstr = jsonObject.optString("list");
						if (array != null && array.length() > 0) {
							Intent intent = new Intent(mActivity, Case_CarnoListActivity.class);
							intent.putExtra("list_jsonstr", list_jsonstr);
							intent.putExtra("type", "SELECT_CAR");
							startActivityForResult(intent, SELECT_CAR);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Runs after the try block, so the dialog is also dismissed when the reply fails
				// to parse.
				prodialogdis(progressDialog);
			}

		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SELECT_CAR:
			// On cancel nothing changes; on success the picked plate is split after its first
			// character, the same way initData does.
			if (resultCode == Activity.RESULT_OK) {

				CarInfo carInfo = (CarInfo) data.getSerializableExtra("carInfo");
				tv_carnum_head.setText(carInfo.carno.substring(0, 1));
				et_carnum_end.setText(carInfo.carno.substring(1));
				et_carengine_num.setText(carInfo.engineno);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * carnum is final because the success callback uses it as the title of the result screen.
	 */
	public void postVehicleillegalInfo(final String carnum, String enginenum) {
		try {
			// The flag and the remembered values are saved before the request is sent, so they
			// persist even if the request then fails.
			ConfigManager.put(mActivity, "info_remeber_car_info_flag", remeberCarInfo);
			if (remeberCarInfo) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("licenseno", carnum);
				jsonObject.put("engineno", enginenum);
				ConfigManager.put(mActivity, "info_remeber_car_info", jsonObject.toString());
			} else {
				ConfigManager.remove(mActivity, "info_remeber_car_info");
			}

			JSONObject object = new JSONObject();
			object.put("licenseno", carnum);
			object.put("engineno", enginenum);
			object.put("userid", ConfigManager.getString(mActivity, "userid", ""));
			object.put("appkey", APP_KEY);
			// Same signature as in getCarList, computed from the key, the secret and the stored
			// user id.
			object.put("sn", CipherUtil.encodeByMD5(APP_KEY + APP_SECRET + ConfigManager.getString(mActivity, "userid", "")));

			// The whole JSON text is URL-encoded as UTF-8 and sent as the body, not as form
			// fields.
			StringEntity entity = new StringEntity(URLEncoder.encode(object.toString(), "UTF-8"));
			System.out.println("获取车辆违章信息列表请求串=" + object.toString());

			new AsyncHttpUtil(mActivity).post_RequestHttp(Constants.URL + "vehicleillegalinfo", entity, new AsynyHttpInterface() {
				private ProgressDialog progressDialog;

				@Override
				public void onFailure() {
					prodialogdis(progressDialog);
					showToask("网络连接失败，请检查网络连接");
				}

				@Override
				public void onStart() {
					progressDialog = showProgress("正在获取车辆违章信息...");
				}

				@Override
				public void onSuccess(Bundle bundle) {

					int resultcode = bundle.getInt("resultcode");
					String resdes = bundle.getString("resdes");
					String json_str = bundle.getString("json_str");

					System.out.println("获取车辆违章信息列表返回串:" + json_str);

					// resultcode 1 passes the reply unparsed to BreakRuleListActivity; any other
					// code shows the server's resdes text.
					if (resultcode == 1) {

						Intent intent = new Intent(mActivity, BreakRuleListActivity.class);
						intent.putExtra("jsonStr", json_str);
						intent.putExtra("title", carnum);
						startActivity(intent);

					} else {
						showToask(resdes);
					}
					prodialogdis(progressDialog);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @param view
	 * @param list
	 *            需要显示的数据
	 * @param type
	 *            类型
	 */
	public void showSelectPopup(View view, List<String> list, final int type) {
		// Builds a drop-down list of the given strings under the anchor view.
		View pv = View.inflate(mActivity, R.layout.popup_car_num, null);
		// 显示选项的列表view
		ListView lv_car_num = (ListView) pv.findViewById(R.id.lv_car_num);

		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1, list);
		lv_car_num.setAdapter(adapter);

		lv_car_num.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				String selectCarNum = adapter.getItem(arg2);
				// The type selects the branch, and all three branches write to the plate prefix;
				// any other type only dismisses the popup.
				if (type == 1) {
					tv_carnum_head.setText(selectCarNum);
				} else if (type == 2) {
					tv_carnum_head.setText(selectCarNum);
				} else if (type == 3) {
					tv_carnum_head.setText(selectCarNum);
				}
				popupWindow.dismiss();
			}
		});

		// The popup's width is the anchor's current width, so it lines up under the clicked row.
		popupWindow = new PopupWindow(pv, view.getWidth(), LayoutParams.WRAP_CONTENT);

		// A background drawable together with focusability lets a touch outside the popup, or the
		// back key, dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);

		popupWindow.showAsDropDown(view);
	}

	public void postDriverillegalInfo(final String driverName, String driverNum, final String date) {

		// Written outside the try block, so the flag is stored even if building the JSON below
		// fails.
		ConfigManager.put(mActivity, "info_remeber_persion_info_flag", remeberPersionInfo);

		try {
			if (remeberPersionInfo) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("drivername", driverName);
				jsonObject.put("driverlicenseno", driverNum);
				jsonObject.put("firstdate", date);
				ConfigManager.put(mActivity, "info_remeber_persion_info", jsonObject.toString());
			} else {
				ConfigManager.remove(mActivity, "info_remeber_persion_info");
			}

			JSONObject object = new JSONObject();
			object.put("drivername", driverName);
			object.put("driverlicenseno", driverNum);
			object.put("firstdate", date);
			// Unlike the vehicle query, this body also carries the stored owner phone, or an empty
			// string if none is stored.
			object.put("phoneno", ConfigManager.getString(mActivity, "owner_phone", ""));
			object.put("userid", ConfigManager.getString(mActivity, "userid", ""));
			object.put("appkey", APP_KEY);
			object.put("sn", CipherUtil.encodeByMD5(APP_KEY + APP_SECRET + ConfigManager.getString(mActivity, "userid", "")));

			// Encoded and sent in the same way as the vehicle query.
			StringEntity entity = new StringEntity(URLEncoder.encode(object.toString(), "UTF-8"));
			System.out.println("获取驾驶人违章信息列表请求串=" + object.toString());

			new AsyncHttpUtil(mActivity).post_RequestHttp(Constants.URL + "driverillegalinfo", entity, new AsynyHttpInterface() {
				private ProgressDialog progressDialog;

				@Override
				public void onFailure() {
					prodialogdis(progressDialog);
					showToask("网络连接失败，请检查网络连接");
				}

				@Override
				public void onStart() {
					progressDialog = showProgress("正在获取驾驶人违章信息...");
				}

				@Override
				public void onSuccess(Bundle bundle) {

					int resultcode = bundle.getInt("resultcode");
					String resdes = bundle.getString("resdes");
					String json_str = bundle.getString("json_str");

					System.out.println("获取驾驶人违章信息列表返回串:" + json_str);

					// On success the driver's name is the title of the result screen; otherwise
					// the server's resdes is shown.
					if (resultcode == 1) {

						Intent intent = new Intent(mActivity, BreakRuleListActivity.class);
						intent.putExtra("jsonStr", json_str);
						intent.putExtra("title", driverName);
						startActivity(intent);

					} else {
						showToask(resdes);
					}
					prodialogdis(progressDialog);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
