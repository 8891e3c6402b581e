/*
 * Collects name, plate, phone and insurer for both parties of an accident, validates them and
 * passes them on. onCreate runs initDB, then initView, which prefill the own-side fields from the
 * "name" extra and stored settings; the company spinners are filled only when the async company
 * list finishes. Pressing next runs makePersonInfo, which replaces all PersonInfo rows with one
 * row per side. In imitate mode it opens the next screen directly; otherwise postPersonInfo
 * uploads those rows and opens it on a success code. A FinishActivityEvent naming this activity
 * closes it.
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
import com.lanleza.driving.event.FinishActivityEvent;
import com.lanleza.driving.util.AsyncHttpUtil;
import com.lanleza.driving.util.CipherUtil;
import com.lanleza.driving.util.ConfigManager;
import com.lanleza.driving.util.InputVerifyUtil;
import com.lanleza.driving_simple.R;

import de.greenrobot.event.EventBus;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class Case_Self_PersonInfoActivity extends ImitateBaseActivity implements View.OnTouchListener{
	private Button btn_spi_next;
	private Spinner spi_spi_carno1,spi_spi_carno2,spi_spi_company2,spi_spi_company1;
	private EditText edit_spi_name1,edit_spi_name2,edit_spi_carno1,edit_spi_carno2,edit_spi_phone1,edit_spi_phone2;
	private ProgressDialog progressDialog;
	/**
	 * name comes from the launching intent; carno1 and carno2 are set in makePersonInfo before
	 * postPersonInfo runs, and its success callback stores them.
	 */
	private String name,carno1,carno2;
	private FinalDb db;
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, View> addviewmap = new HashMap<Integer, View>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setWindow(true,true);
		setContentView(R.layout.case_self_person_info);
		initDB();
		initView();
		// The company spinners stay without an adapter until onFinish runs, so getSelectedItem can
		// return null until then, which makePersonInfo checks.
		new AsyncCompanyList(mActivity).getCompanyList("0", new AsyncCompanyList.GetCompanyListInterface(){

			@Override
			public void onFinish() {
				companyAdapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_item, Constants.COMPANY_NAME);
				companyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spi_spi_company1.setAdapter(companyAdapter);
				spi_spi_company2.setAdapter(companyAdapter);
				try {
					// Preselects the own-side insurer saved by a previous submit; with no stored
					// or matching code the index stays 0, a position makePersonInfo rejects as
					// unchosen.
					String company_code = ConfigManager.getString(mActivity, "insurercode", "");
					int index = 0;
					// No break, so if a code appears more than once the last match is selected.
					for(int i=0;i<Constants.COMPANY_CODE.size();i++)
						if(company_code.equals(Constants.COMPANY_CODE.get(i)))
							index = i;
					spi_spi_company1.setSelection(index);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		});
	}

	@Override
	public void initView() {  
		edit_spi_name1 = (EditText) findViewById(R.id.edit_spi_name1);
		edit_spi_name2 = (EditText) findViewById(R.id.edit_spi_name2);
		edit_spi_carno1 = (EditText) findViewById(R.id.edit_spi_carno1);
		edit_spi_carno2 = (EditText) findViewById(R.id.edit_spi_carno2);
		edit_spi_phone1 = (EditText) findViewById(R.id.edit_spi_phone1);
		edit_spi_phone2 = (EditText) findViewById(R.id.edit_spi_phone2);
		btn_spi_next = (Button) findViewById(R.id.btn_spi_next);
		spi_spi_carno1 = (Spinner) findViewById(R.id.spi_spi_carno1);
		spi_spi_carno2 = (Spinner) findViewById(R.id.spi_spi_carno2);
		spi_spi_carno1.setAdapter(carPreAdapter);
		spi_spi_carno2.setAdapter(carPreAdapter);
		spi_spi_company1 = (Spinner) findViewById(R.id.spi_spi_company1);
		spi_spi_company2 = (Spinner) findViewById(R.id.spi_spi_company2);
		
		// The touch listener only plays the press animation and returns false, so the click
		// listener still fires.
		btn_spi_next.setOnTouchListener(this);
		btn_spi_next.setOnClickListener(this);
	
		edit_spi_name1.setText(name);
		// Imitate mode fills a fixed phone number instead of the stored owner phone.
		if(isImitate){
			edit_spi_phone1.setText("18612345678");
		}else{
			edit_spi_phone1.setText(ConfigManager.getString(mActivity, "owner_phone", ""));
		}
		
		// Splits a stored plate into spinner prefix and text. For "京A12345", front "京" is looked
		// up in carno_list; if found, the spinner selects it and the field gets "A12345".
		String carno=ConfigManager.getString(mActivity, "carno","");
		if(carno!=null && !carno.equals("")){
			String middle = carno.substring(0, 2);
			String front = carno.substring(0,1);
			String after = carno.substring(1);
			String after_m = carno.substring(2);
			boolean prefixFound = false;
			// No break, so the last matching prefix in carno_list wins.
			for (int i=0;i<Constants.carno_list.size();i++) {
				if(Constants.carno_list.get(i).equals(front)){
					spi_spi_carno1.setSelection(i);
					prefixFound = true;
				}	
			}

			if(prefixFound){
				edit_spi_carno1.setText(after);
			}else if(middle.equals("WJ")||middle.equals("wj")||middle.equals("Wj")||middle.equals("wJ")){
				spi_spi_carno1.setSelection(31);
				edit_spi_carno1.setText(after_m);
			}else{
				edit_spi_carno1.setText(carno);
			}
		}
	}

	@Override
	public void initDB() {
		Bundle b = getIntent().getExtras();
		name = b.getString("name");

		db = FinalDb.create(mActivity);
		// Clears rows left by an earlier case so that only rows saved on this screen are uploaded.
		db.deleteAll(PersonInfo.class);

		// Subscribes by method name, so the string must match the spelling of finshActivity
		// exactly; onDestroy unregisters.
		EventBus.getDefault().register(this, "finshActivity", FinishActivityEvent.class);
	}

	public void finshActivity(FinishActivityEvent event) {
		// Several activities can receive the same event type, so only an event naming this class
		// closes it.
		if (event.activityname.equals("Case_Self_PersonInfoActivity")) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_spi_next:
			makePersonInfo();
			break;
		}
	}

	private void makePersonInfo(){
		// Rows are deleted before validation, so a submit that fails a check leaves the table
		// empty until a later submit passes.
		db.deleteAll(PersonInfo.class);
		
		String edit_name1 = edit_spi_name1.getText().toString();
		String edit_name2 = edit_spi_name2.getText().toString();
		// Plate text is uppercased, so "a123" and "A123" give the same plate for validation and
		// for the equality check below.
		String edit_carno1 = edit_spi_carno1.getText().toString().toUpperCase();
		String edit_carno2 = edit_spi_carno2.getText().toString().toUpperCase();
		String edit_phone1 = edit_spi_phone1.getText().toString();
		String edit_phone2 = edit_spi_phone2.getText().toString();
		
		if (spi_spi_company1.getSelectedItem() == null || spi_spi_company2.getSelectedItem() == null) {
			Toast.makeText(mActivity, "请选择保险公司名称", Toast.LENGTH_LONG).show();
			return;
		}
		String spi_company1 = spi_spi_company1.getSelectedItem().toString();
		String spi_company2 = spi_spi_company2.getSelectedItem().toString();
		
		int index1 = spi_spi_company1.getSelectedItemPosition();
		int index2 = spi_spi_company2.getSelectedItemPosition();
		
		// Checks run in a fixed order and only the first failure shows a toast: own side complete,
		// other side complete, names, phones, then both insurers chosen.
		if(TextUtils.isEmpty(edit_name1)||TextUtils.isEmpty(edit_carno1)||TextUtils.isEmpty(edit_phone1)){
			Toast.makeText(mActivity, "本车驾驶员信息填写不完整", Toast.LENGTH_LONG).show();
		}else if(TextUtils.isEmpty(edit_name2)||TextUtils.isEmpty(edit_carno2)||TextUtils.isEmpty(edit_phone2)){
			Toast.makeText(mActivity, "对方驾驶员信息填写不完整", Toast.LENGTH_LONG).show();
		}else if(!InputVerifyUtil.verifyName(edit_name1) || !InputVerifyUtil.verifyName(edit_name2)){
			Toast.makeText(mActivity, "姓名只能为20位以内中文或英文字符", Toast.LENGTH_LONG).show();
		}else if(!InputVerifyUtil.verifyPhoneno(edit_phone1)||!InputVerifyUtil.verifyPhoneno(edit_phone2)){
			Toast.makeText(mActivity, "请正确输入11位手机号码", Toast.LENGTH_LONG).show();
		}else if(index1 == 0 || index2 == 0){
			Toast.makeText(mActivity, "请选择保险公司名称", Toast.LENGTH_LONG).show();
		}else{
			String car_simple1=spi_spi_carno1.getSelectedItem().toString();
			// The "军车" prefix item contributes no characters to the plate.
			if(car_simple1.equals("军车"))
				car_simple1 = "";
			String car_simple2=spi_spi_carno2.getSelectedItem().toString();
			if(car_simple2.equals("军车"))
				car_simple2 = "";
			// The plate is the spinner prefix plus the uppercased text, e.g. "京" and "A123" give
			// "京A123".
			carno1 = car_simple1+edit_carno1;
			if(!InputVerifyUtil.verifyCarno(carno1)){
				Toast.makeText(mActivity, "车牌号只能为数字、英文字母或中文字符", Toast.LENGTH_LONG).show();
			}else{
				carno2 = car_simple2+edit_carno2;
				if(!InputVerifyUtil.verifyCarno(carno2)){
					Toast.makeText(mActivity, "车牌号只能为数字、英文字母或中文字符", Toast.LENGTH_LONG).show();
				}else if(carno1.equals(carno2)){
					Toast.makeText(mActivity, "车主双方车牌号不能相同", Toast.LENGTH_LONG).show();
				}else if(edit_phone1.equals(edit_phone2)){
					Toast.makeText(mActivity, "车主双方手机号不能相同", Toast.LENGTH_LONG).show();
				}else{
					PersonInfo personInfo1 = new PersonInfo();
					personInfo1.setAccidentno(ConfigManager.getString(mActivity, "accidentno", ""));
					personInfo1.setCarno(carno1);
					personInfo1.setCarperson(edit_name1);
					// The spinner position indexes COMPANY_CODE and COMPANY_PHONE, while the
					// adapter was built from COMPANY_NAME, so all three lists must keep the same
					// order.
					personInfo1.setCompanycode(Constants.COMPANY_CODE.get(index1));
					personInfo1.setCompanyname(spi_company1);
					personInfo1.setCarphone(edit_phone1);
					personInfo1.setDutytype("");
					personInfo1.setDutytypestr("");
					// localflag marks this row as the own side ("1"); the other party's row gets
					// "0".
					personInfo1.setLocalflag("1");
					
					db.save(personInfo1);
					// Only the own side's insurer is stored, and onCreate reads "insurercode" back
					// to preselect it next time.
					ConfigManager.put(mActivity, "insurercompany", spi_company1);
					ConfigManager.put(mActivity, "insurercode", Constants.COMPANY_CODE.get(index1));
					ConfigManager.put(mActivity, "insurerphone", Constants.COMPANY_PHONE.get(index1));

					PersonInfo personInfo2 = new PersonInfo();
					personInfo2.setAccidentno(ConfigManager.getString(mActivity, "accidentno", ""));
					personInfo2.setCarno(carno2);
					personInfo2.setCarperson(edit_name2);
					personInfo2.setCarphone(edit_phone2);
					personInfo2.setCompanycode(Constants.COMPANY_CODE.get(index2));
					personInfo2.setCompanyname(spi_company2);
					personInfo2.setDutytype("");
					personInfo2.setDutytypestr("");
					personInfo2.setLocalflag("0");
					
					db.save(personInfo2);
					// Imitate mode stops after the local save and sends nothing to the server.
					if(isImitate){
						Intent intent = new Intent(mActivity,Case_Self_PanZeActivity.class);
						intent.putExtra("isImitate", isImitate);
						startActivity(intent);
						return;
					}
					postPersonInfo();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so this screen cannot be left with it.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		doTouchAnim(v, event);
		return false;
	}

	public void postPersonInfo() {
		StringEntity entity = null;
		JSONObject jsonObj = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

		// findAll returns the rows saved by makePersonInfo, one per party, each becoming one entry
		// of casecarlist.
		List<PersonInfo> infos = db.findAll(PersonInfo.class);
		try {
			for (int i = 0; i < infos.size(); i++) {
				JSONObject jsObj = new JSONObject();
				jsObj.put("caseperson", infos.get(i).getCarperson());
				jsObj.put("casecarno", infos.get(i).getCarno());
				jsObj.put("casephone", infos.get(i).getCarphone());
				jsObj.put("localflag", infos.get(i).getLocalflag());
				jsObj.put("companycode", infos.get(i).getCompanycode());
				jsObj.put("companyname", infos.get(i).getCompanyname());

				jsonArray.put(jsObj);
			}

			jsonObj.put("casecarlist", jsonArray);
			jsonObj.put("userid", userid);
			jsonObj.put("accidentno",ConfigManager.getString(mActivity, "accidentno", ""));
			jsonObj.put("accidentdes", ConfigManager.getString(mActivity, "accidentdes_code", ""));
			jsonObj.put("accidentother", ConfigManager.getString(mActivity, "accidentdes_name", ""));
			jsonObj.put("appkey", "YOUR_APP_KEY");
			// request signature: MD5 of app key, secret and user id
			jsonObj.put("sn", CipherUtil.encodeByMD5("YOUR_APP_KEY" + "YOUR_SECRET_KEY" + userid));
			
			// The whole JSON text is URL-encoded and sent as the raw request body. If anything in
			// the try block throws, entity stays null and the post is still made.
			entity = new StringEntity(URLEncoder.encode(jsonObj.toString(), "UTF-8"));
			System.out.println("提交车主信息请求串=" + jsonObj.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		new AsyncHttpUtil(mActivity).post_RequestHttp(Constants.URL + "accidentcarinfo", entity, new AsyncHttpUtil.AsynyHttpInterface(){

			@Override
			public void onSuccess(Bundle bundle) {
				int resultcode = bundle.getInt("resultcode");
				String resdes = bundle.getString("resdes");
				String json_str = bundle.getString("json_str");
				System.out.println("提交车主信息返回串:" + json_str);
				// Only result code 1 counts as success; then the plates are stored as "carno" and
				// "carno_other" and the next screen opens. Other codes show the server's resdes
				// text.
				if (resultcode == 1) {
					ConfigManager.put(mActivity, "carno", carno1);
					ConfigManager.put(mActivity, "carno_other", carno2);
					prodialogdis(progressDialog);
					
					Intent intent = new Intent(mActivity,Case_Self_PanZeActivity.class);
					intent.putExtra("isImitate", isImitate);
					startActivity(intent);
				} else {
					showToask(resdes);
				}
				prodialogdis(progressDialog);
			}

			@Override
			public void onStart() {
				// The dialog opened here is dismissed in onSuccess or onFailure.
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
