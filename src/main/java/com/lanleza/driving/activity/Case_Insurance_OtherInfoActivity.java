/*
 * Collects the insured party's name, ID number, twice-entered bank account and bank choice, plus
 * front and back ID-card photos, and forwards them to Case_Insurance_OtherInfoConfrimActivity.
 * onCreate first clears the stored photo names and subscribes to EventBus, then binds the views,
 * then fetches the bank dictionary. The response is cached in ConfigManager under banktype_list,
 * and setAccodent fills the spinner from that cache. Photos are taken in TakePictureActivity, and
 * a PhotoEvent makes setPhoto show the stored picture on its button. The confirm screen closes
 * this one by posting a FinishActivityEvent that carries this class name.
 */
package com.lanleza.driving.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.lanleza.driving.common.AsyncDictionary;
import com.lanleza.driving.common.Constants;
import com.lanleza.driving.event.FinishActivityEvent;
import com.lanleza.driving.event.PhotoEvent;
import com.lanleza.driving.util.ConfigManager;
import com.lanleza.driving_simple.R;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;

public class Case_Insurance_OtherInfoActivity extends BaseActivity {
	private EditText edit_accountotherinfo_name;
	private EditText edit_accountotherinfo_idcard;
	private EditText edit_accountotherinfo_account1;
	private EditText edit_accountotherinfo_account2;
	private Spinner spi_accountotherinfo_bank;
	private Button btn_accountotherinfo_positive;
	private Button btn_accountotherinfo_reverse;
	private Button btn_accountotherinfo_sure;
	
	private String name;
	private String idcard;
	private String account1;
	private String account2;
	private String bank;
	private ProgressDialog progressDialog; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setWindow(true,true);
		setContentView(R.layout.case_insurance_otherinfo);
		
		//1.初始化数据
		initDB();
		//2.初始化组件
		initView();
		// initView must run before this fetch, because both callbacks call setAccodent, which sets
		// an adapter on the spinner bound there.
		progressDialog=showProgress("正在加载银行信息");
		new AsyncDictionary(mActivity).getDictionary("banktype", new AsyncDictionary.GetDictionaryInterface() {
			@Override
			public void onSuccess(String jsonstr) {
				try {
					JSONObject json_jsonobject=new JSONObject(jsonstr);
					JSONArray list=json_jsonobject.optJSONArray("list");
					// An empty or absent list leaves any earlier cached banktype_list in place, so
					// setAccodent still fills the spinner from the last good response.
					if(list!=null&&list.length()>0){
						ConfigManager.put(mActivity, "banktype_list", list.toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				setAccodent();
				prodialogdis(progressDialog);
			}
			
			@Override
			public void onFailure() {
				// On failure the spinner is still filled from whatever banktype_list was cached
				// earlier. With nothing cached the spinner stays empty, and the sure button then
				// reports that no bank is chosen.
				setAccodent();
				prodialogdis(progressDialog);
			}
		});
	}	

	@Override
	public void onClick(View v) {
		Intent intent_camera;
		switch(v.getId()){
		case R.id.btn_accountotherinfo_positive:
			intent_camera=new Intent(mActivity, TakePictureActivity.class);
			intent_camera.putExtra("type", Constants.PHOTO_TYPE_IDCARD_POSITIVE);
			startActivity(intent_camera);
			break;
		case R.id.btn_accountotherinfo_reverse:
			intent_camera=new Intent(mActivity, TakePictureActivity.class);
			intent_camera.putExtra("type", Constants.PHOTO_TYPE_IDCARD_REVERSE);
			startActivity(intent_camera);
			break;
		case R.id.btn_accountotherinfo_sure:
			// Photo names are read when the button is pressed, so a photo taken after the form
			// opened counts. initDB cleared both keys, so names left from an earlier visit do not
			// pass the checks below.
			String positive=ConfigManager.getString(mActivity, "idcardpic_positive", "");
			String reverse=ConfigManager.getString(mActivity, "idcardpic_reverse", "");
			name=edit_accountotherinfo_name.getText().toString();
			idcard=edit_accountotherinfo_idcard.getText().toString();
			account1=edit_accountotherinfo_account1.getText().toString();
			account2=edit_accountotherinfo_account2.getText().toString();
			// Checks run in a fixed order, and each failure shows one toast and stops. A null
			// selected item means the spinner got no adapter or an empty bank list.
			if(spi_accountotherinfo_bank.getSelectedItem()==null){
				showToask("请选择开户银行");
				break;
			}
			bank=spi_accountotherinfo_bank.getSelectedItem().toString();
			if(name==null||name.equals("")){
				showToask("请输入被保险人姓名");
				break;
			}
			if(idcard==null||idcard.equals("")){
				showToask("请输入被保险人身份证号");
				break;
			}
			if(account1==null||account1.equals("")){
				showToask("请输入被保险人账号");
				break;
			}
			if(account2==null||account2.equals("")){
				showToask("请再次输入被保险人账号");
				break;
			}
			// Both entries must match exactly, including spaces, and only account1 is passed on.
			if(!account1.equals(account2)){
				showToask("两次被保险人账号信息填写不一致");
				break;
			}
			if(positive==null||positive.equals("")){
				showToask("请拍摄身份证正面照片");
				break;
			}
			if(reverse==null||reverse.equals("")){
				showToask("请拍摄身份证反面照片");
				break;
			}
			intent_camera=new Intent(mActivity,Case_Insurance_OtherInfoConfrimActivity.class);
			intent_camera.putExtra("name", name);
			intent_camera.putExtra("idcard", idcard);
			intent_camera.putExtra("account", account1);
			intent_camera.putExtra("bankname", bank);
			// The code is looked up by display name. If two banks share a name the map holds the
			// code of the later one, and a name missing from the map sends null.
			intent_camera.putExtra("bankcode", banktypeMap.get(bank));
			intent_camera.putExtra("positive", positive);
			intent_camera.putExtra("reverse", reverse);
			startActivity(intent_camera);
			break;
		}
	}

	@Override
	public void initView() {
		edit_accountotherinfo_name=(EditText)findViewById(R.id.edit_accountotherinfo_name);
		edit_accountotherinfo_idcard=(EditText)findViewById(R.id.edit_accountotherinfo_idcard);
		edit_accountotherinfo_account1=(EditText)findViewById(R.id.edit_accountotherinfo_account1);
		edit_accountotherinfo_account2=(EditText)findViewById(R.id.edit_accountotherinfo_account2);
		spi_accountotherinfo_bank=(Spinner)findViewById(R.id.spi_accountotherinfo_bank);
		btn_accountotherinfo_positive=(Button)findViewById(R.id.btn_accountotherinfo_positive);
		btn_accountotherinfo_reverse=(Button)findViewById(R.id.btn_accountotherinfo_reverse);
		btn_accountotherinfo_sure=(Button)findViewById(R.id.btn_accountotherinfo_sure);
		
		btn_accountotherinfo_positive.setOnClickListener(this);
		btn_accountotherinfo_reverse.setOnClickListener(this);
		btn_accountotherinfo_sure.setOnClickListener(this);
	}

	@Override
	public void initDB() {
		// Clearing the photo keys before any PhotoEvent can arrive makes the sure button require
		// fresh photos on every visit.
		ConfigManager.remove(mActivity, "idcardpic_positive");
		ConfigManager.remove(mActivity, "idcardpic_reverse");
		ConfigManager.remove(mActivity, "idcardpic_positive");
		ConfigManager.remove(mActivity, "idcardpic_reverse");
		// Subscribes by method name, so renaming finshActivity or setPhoto stops those events from
		// being delivered.
		EventBus.getDefault().register(this, "finshActivity",FinishActivityEvent.class);
		EventBus.getDefault().register(this, "setPhoto",PhotoEvent.class);
	}
	
	public void finshActivity(FinishActivityEvent event){
		// Events reach every subscriber, and only the one naming this class closes it.
		if(event.activityname.equals("Case_Insurance_OtherInfoActivity")){
			finish();
		}
	}
	
	public void setPhoto(PhotoEvent event){
		// Index 0 is the front photo and 1 the back, and other values are ignored. The file is
		// PHOTOPATH plus the name stored under the matching key, and clearing the text lets the
		// picture replace the button label.
		if(event.index==0){
			String positive=ConfigManager.getString(mActivity, "idcardpic_positive", "");
			btn_accountotherinfo_positive.setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeFile(Constants.PHOTOPATH+positive)));
			btn_accountotherinfo_positive.setText("");
			
		}else if(event.index==1){
			String reverse=ConfigManager.getString(mActivity, "idcardpic_reverse", "");
			btn_accountotherinfo_reverse.setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeFile(Constants.PHOTOPATH+reverse)));
			btn_accountotherinfo_reverse.setText("");
		}
	}

	public void setAccodent(){
		// Clearing first keeps repeated calls from duplicating entries. For example, a cached
		// [{"name":"A","code":"01"}] gives a spinner showing A and a map from A to 01.
		banktypeList.clear();
		banktypeMap.clear();
		try {
			// An empty cache makes the JSONArray constructor throw, which skips the adapter step,
			// and the catch below swallows it.
			JSONArray list_array=new JSONArray(ConfigManager.getString(mActivity, "banktype_list", ""));
			for(int i=0;i<list_array.length();i++){
				JSONObject json=list_array.optJSONObject(i);
				banktypeList.add(json.optString("name"));
				banktypeMap.put(json.optString("name"), json.optString("code"));
			}
			banktypeAdapter = new ArrayAdapter<String>(
					mActivity, android.R.layout.simple_spinner_item , banktypeList);
			banktypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spi_accountotherinfo_bank.setAdapter(banktypeAdapter);
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
}
