/*
 * Collects one vehicle's driver name, plate and phone plus its insurer, stores them as the only
 * PersonInfo row in the local FinalDb, and posts that row to the server. onCreate runs initDB
 * before initView because initView fills the name field from the intent extra that initDB reads.
 * The insurer spinner is filled from the "insure.txt" asset in imitate mode, or from
 * AsyncCompanyList otherwise. The next button runs makePersonInfo, which validates the input,
 * saves the row and the insurer settings, and then calls postPersonInfo. postPersonInfo reads
 * every stored row back, sends them, and on resultcode 1 opens Case_Insurance_ChooseActivity.
 */
package com.lanleza.driving.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.lanleza.driving.common.AsyncCompanyList;
import com.lanleza.driving.common.Constants;
import com.lanleza.driving.db.PersonInfo;
import com.lanleza.driving.util.AsyncHttpUtil;
import com.lanleza.driving.util.CipherUtil;
import com.lanleza.driving.util.ConfigManager;
import com.lanleza.driving.util.InputVerifyUtil;
import com.lanleza.driving.util.MyUtil;
import com.lanleza.driving_simple.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 提交乘客列表
 * @Class Name Case_Self_SinglePersonInfoActivity
 */
@SuppressLint("DefaultLocale")
public class Case_Self_SinglePersonInfoActivity extends ImitateBaseActivity
		implements View.OnTouchListener {

	private EditText edit_singlespispi_name1, edit_singlespispi_carno1,
			edit_singlespispi_phone1;
	private Button btn_singlespispi_next;

	/**
	 * The edit_ values are read on each submit; carno holds the prefix plus the typed plate so the
	 * success callback can store it under "carno".
	 */
	private String spi_company1, edit_name1, edit_carno1, edit_phone1, carno,
			car_simple1;

	private Spinner spi_singlespispi_company1, spi_singlespispi_carno1;
	private ProgressDialog progressDialog;

	private String name;
	private FinalDb db;
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, View> addviewmap = new HashMap<Integer, View>();
	/**
	 * The selected insurer position, used as an index into the parallel lists
	 * Constants.COMPANY_CODE and Constants.COMPANY_PHONE.
	 */
	private int index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setWindow(true, true);
		this.setContentView(R.layout.case_self_singleperson_info);

		initDB();
		initView();

		if (isImitate) {// 模拟测试
			progressDialog = showProgress("正在加载保险公司信息...");
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			String companyNameList = MyUtil.getFromAssets(mActivity,
					"insure.txt");
			try {
				JSONArray jsonArray = new JSONArray(companyNameList);
				// The array is one longer than the JSON list so slot 0 holds the prompt; three
				// insurers give four entries, and position 0 is the one that onClick rejects.
				String[] companyList = new String[jsonArray.length() + 1];
				companyList[0] = "请选择保险公司";
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = (JSONObject) jsonArray.get(i);
					companyList[i + 1] = object.optString("inscomname");
				}
				companyAdapter = new ArrayAdapter<String>(mActivity,
						android.R.layout.simple_spinner_item, companyList);
				companyAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spi_singlespispi_company1.setAdapter(companyAdapter);
				prodialogdis(progressDialog);
				spi_singlespispi_company1.setSelection(0);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			progressDialog = showProgress("正在加载保险公司信息...");
			new AsyncCompanyList(mActivity)
					.getCompanyList(
							"0",
							new AsyncCompanyList.GetCompanyListInterface() {

								@Override
								public void onFinish() {
									companyAdapter = new ArrayAdapter<String>(
											mActivity,
											android.R.layout.simple_spinner_item,
											Constants.COMPANY_NAME);
									companyAdapter
											.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
									spi_singlespispi_company1
											.setAdapter(companyAdapter);
									prodialogdis(progressDialog);

									try {
										// Preselects the insurer whose code matches the saved
										// "insurercode"; the loop keeps the last match, and with
										// no match index stays 0. This works only if COMPANY_NAME
										// and COMPANY_CODE line up position by position, which
										// makePersonInfo also relies on.
										String company_code = ConfigManager
												.getString(mActivity,
														"insurercode", "");
										// This local index shadows the field of the same name.
										int index = 0;
										for (int i = 0; i < Constants.COMPANY_CODE
												.size(); i++) {
											if (company_code
													.equals(Constants.COMPANY_CODE
															.get(i))) {
												index = i;
											}
										}
										spi_singlespispi_company1
												.setSelection(index);
									} catch (Exception e) {
										e.printStackTrace();
									}

								}
							});
		}
	}

	@Override
	public void initView() {
		edit_singlespispi_name1 = (EditText) findViewById(R.id.edit_singlespi_name1);
		edit_singlespispi_carno1 = (EditText) findViewById(R.id.edit_singlespi_carno1);
		edit_singlespispi_phone1 = (EditText) findViewById(R.id.edit_singlespi_phone1);
		btn_singlespispi_next = (Button) findViewById(R.id.btn_singlespi_next);
		spi_singlespispi_carno1 = (Spinner) findViewById(R.id.spi_singlespi_carno1);
		spi_singlespispi_carno1.setAdapter(carPreAdapter);
		spi_singlespispi_company1 = (Spinner) findViewById(R.id.spi_singlespi_company1);

		btn_singlespispi_next.setOnTouchListener(this);
		btn_singlespispi_next.setOnClickListener(this);

		if (isImitate) {
			edit_singlespispi_phone1.setText("18612345678");
		} else {
			edit_singlespispi_phone1.setText(ConfigManager.getString(mActivity,
					"owner_phone", ""));
		}
		// name is set in initDB, which onCreate calls before this method.
		edit_singlespispi_name1.setText(name);

		// Splits the saved plate. If its first character is an entry of carno_list, that entry is
		// selected and the remaining characters go into the text field.
		String carno = ConfigManager.getString(mActivity, "carno", "");
		if (carno == null || carno.equals("")) {

		} else {
			String middle = carno.substring(0, 2);
			String front = carno.substring(0, 1);
			String after = carno.substring(1);
			String after_m = carno.substring(2);
			boolean prefixFound = false;
			// The loop does not break, so if several entries match, the last one is selected.
			for (int i = 0; i < Constants.carno_list.size(); i++) {
				if (Constants.carno_list.get(i).equals(front)) {
					spi_singlespispi_carno1.setSelection(i);
					prefixFound = true;
				}
			}
			if (prefixFound) {
				edit_singlespispi_carno1.setText(after);
			} else {
				// A "WJ" prefix in any letter case selects a fixed spinner position and drops the
				// first two characters from the text.
				if (middle.equals("WJ") || middle.equals("wj")
						|| middle.equals("Wj") || middle.equals("wJ")) {
					spi_singlespispi_carno1.setSelection(31);
					edit_singlespispi_carno1.setText(after_m);
				} else {
					edit_singlespispi_carno1.setText(carno);
				}
			}
		}
	}

	@Override
	public void initDB() {
		db = FinalDb.create(mActivity);
		// Emptying the table on entry means no rows from an earlier case remain; getExtras()
		// expects the launching intent to carry a "name" extra.
		db.deleteAll(PersonInfo.class);
		name = this.getIntent().getExtras().getString("name");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_singlespi_next:
			// Imitate mode checks only that the fields are filled and the insurer is not at
			// position 0, then moves on without saving or posting. The break inside the if keeps
			// makePersonInfo from running.
			if (isImitate) {
				String edit_name2 = edit_singlespispi_name1.getText()
						.toString();
				String edit_carno2 = edit_singlespispi_carno1.getText()
						.toString().toUpperCase();
				String edit_phone2 = edit_singlespispi_phone1.getText()
						.toString();
				int index = spi_singlespispi_company1.getSelectedItemPosition();
				if (!TextUtils.isEmpty(edit_name2)
						&& !TextUtils.isEmpty(edit_phone2)
						&& !TextUtils.isEmpty(edit_carno2) && index != 0) {
					Intent intent = new Intent(mActivity,
							Case_Insurance_ChooseActivity.class);
					intent.putExtra("type", -2);
					intent.putExtra("isImitate", isImitate);
					startActivity(intent);
					finish();
				} else {
					Toast.makeText(mActivity, "本车驾驶员信息填写不完整", Toast.LENGTH_LONG)
							.show();
				}
				break;
			}

			makePersonInfo();
			break;

		default:
			break;
		}
	}

	/***
	 * 生成乘客列表的乘客
	 */
	private void makePersonInfo() {

		// The table is cleared again so that postPersonInfo, which sends every row, sends only the
		// row saved below.
		db.deleteAll(PersonInfo.class);
		edit_name1 = edit_singlespispi_name1.getText().toString();
		edit_carno1 = edit_singlespispi_carno1.getText().toString()
				.toUpperCase();
		edit_phone1 = edit_singlespispi_phone1.getText().toString();
		// The selected item is null while the spinner has no adapter or no entries, for example
		// before AsyncCompanyList finishes.
		if (spi_singlespispi_company1.getSelectedItem() == null) {
			showToask("请选择保险公司名称");
			return;
		}
		spi_company1 = spi_singlespispi_company1.getSelectedItem().toString();
		index = spi_singlespispi_company1.getSelectedItemPosition();
		// Checks run in this order: empty fields, then name, then phone, then insurer, then the
		// combined plate; only the first failure is shown.
		if (TextUtils.isEmpty(edit_name1) || TextUtils.isEmpty(edit_carno1)
				|| TextUtils.isEmpty(edit_phone1)) {
			Toast.makeText(mActivity, "本车驾驶员信息填写不完整", Toast.LENGTH_LONG)
					.show();
		} else {
			if (!InputVerifyUtil.verifyName(edit_name1)) {
				Toast.makeText(mActivity, "姓名只能为20位以内中文或英文字符",
						Toast.LENGTH_LONG).show();
			} else if (!InputVerifyUtil.verifyPhoneno(edit_phone1)) {
				Toast.makeText(mActivity, "请正确输入11位手机号码",
						Toast.LENGTH_LONG).show();
			} else if (index == 0) {
				showToask("请选择保险公司名称");
			} else {

				car_simple1 = spi_singlespispi_carno1.getSelectedItem()
						.toString();
				// The "军车" prefix adds no text, so the typed plate is used alone.
				if (car_simple1.equals("军车")) {
					car_simple1 = "";
				}

				// For example, a prefix "京" and a typed "A12345" give "京A12345", and that combined
				// string is what verifyCarno checks.
				carno = car_simple1 + edit_carno1;

				if (!InputVerifyUtil.verifyCarno(carno)) {
					Toast.makeText(mActivity, "车牌号只能为6位数字、英文字母或中文字符",
							Toast.LENGTH_LONG).show();
				} else {

					PersonInfo personInfo1 = new PersonInfo();
					// The row is tied to the current accident number held in ConfigManager.
					personInfo1.setAccidentno(ConfigManager.getString(
							mActivity, "accidentno", ""));
					personInfo1.setCarno(car_simple1 + edit_carno1);
					personInfo1.setCarperson(edit_name1);
					personInfo1.setCompanycode(Constants.COMPANY_CODE
							.get(index));
					personInfo1.setCarphone(edit_phone1);
					personInfo1.setDutytype("");
					personInfo1.setDutytypestr("");
					personInfo1.setLocalflag("1");

					db.save(personInfo1);

					// These settings persist the choice; onCreate reads "insurercode" on the next
					// visit to preselect this insurer.
					ConfigManager.put(mActivity, "insurercompany", spi_company1);
					ConfigManager.put(mActivity, "insurercode",
							Constants.COMPANY_CODE.get(index));
					ConfigManager.put(mActivity, "insurerphone",
							Constants.COMPANY_PHONE.get(index));

					postPersonInfo();
				}
			}
		}
	}

	public void verifyInput() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed, so this screen can be left only through the next button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		doTouchAnim(v, event);
		// Returning false lets the click listener still fire after the touch animation.
		return false;
	}

	public void postPersonInfo() {

		StringEntity entity = null;
		JSONObject object = new JSONObject();
		JSONObject personObject;
		JSONArray array = new JSONArray();
		List<PersonInfo> personInfos = new ArrayList<PersonInfo>();
		// Because makePersonInfo cleared the table before saving, this normally holds exactly the
		// row just saved.
		personInfos = db.findAll(PersonInfo.class);
		try {
			for (int i = 0; i < personInfos.size(); i++) {
				personObject = new JSONObject();
				personObject.put("caseperson", personInfos.get(i)
						.getCarperson());
				personObject.put("casecarno", personInfos.get(i).getCarno());
				personObject.put("casephone", personInfos.get(i).getCarphone());
				personObject.put("localflag", personInfos.get(i)
						.getLocalflag());
				personObject.put("companycode", personInfos.get(i)
						.getCompanycode());
				array.put(personObject);
			}
			object.put("casecarlist", array);
			object.put("userid",
					ConfigManager.getString(mActivity, "userid", ""));
			object.put("accidentno",
					ConfigManager.getString(mActivity, "accidentno", ""));
			object.put("accidentdes",
					ConfigManager.getString(mActivity, "accidentdes_code", ""));
			object.put("appkey", "YOUR_APP_KEY");
			// sn is the MD5 of app key, app secret and user id joined in that order.
			object.put("sn", CipherUtil.encodeByMD5("YOUR_APP_KEY"
					+ "YOUR_APP_SECRET"
					+ ConfigManager.getString(mActivity, "userid", "")));

			// The whole JSON text is URL-encoded and sent as the request body.
			entity = new StringEntity(URLEncoder.encode(object.toString(),
					"UTF-8"));

			System.out.println("提交车主信息请求串=" + object.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		new AsyncHttpUtil(mActivity).post_RequestHttp(
				Constants.URL + "accidentcarinfo",
				entity,
				new AsyncHttpUtil.AsynyHttpInterface() {

					@Override
					public void onSuccess(Bundle bundle) {
						int resultcode = bundle.getInt("resultcode");
						String resdes = bundle.getString("resdes");
						String json_str = bundle.getString("json_str");
						System.out.println("提交车主信息返回串:" + json_str);

						// On resultcode 1 the combined plate is saved under "carno", which
						// initView splits into prefix and text on the next visit.
						if (resultcode == 1) {
							ConfigManager.put(mActivity, "carno", carno);
							prodialogdis(progressDialog);
							Intent intent = new Intent(mActivity,
									Case_Insurance_ChooseActivity.class);
							intent.putExtra("type", -2);
							startActivity(intent);
							finish();
						} else {
							showToask(resdes);
						}
						// The dialog is dismissed in both branches, so on success prodialogdis
						// runs twice.
						prodialogdis(progressDialog);
					}

					@Override
					public void onStart() {
						// onStart replaces progressDialog, so the later dismiss calls act on this
						// submit dialog.
						progressDialog = showProgress("正在提交车主信息...");
					}

					@Override
					public void onFailure() {
						prodialogdis(progressDialog);
						showToask("网络连接失败，请检查网络连接");
					}
				});
	}

}
