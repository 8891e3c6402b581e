/*
 * Collects the insured's name, ID number, bank account (typed twice) and bank, plus front and back
 * ID-card photos, and forwards them to Case_Insurance_InfoConfrimActivity. On creation it clears
 * any saved photo names, subscribes to finish and photo events, then fetches the bank-type
 * dictionary. A non-empty list is cached in ConfigManager, and the bank spinner is filled from
 * that cache whether or not the fetch succeeds. The photo buttons open TakePictureActivity with a
 * photo type, and setPhoto later shows the taken image on the matching button. The confirm screen
 * closes this one by posting a FinishActivityEvent that names it.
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

/**
 * 事故报案中->全责方账户信息接口
 *
 */
public class Case_Insurance_InfoActivity extends BaseActivity{
	private EditText edit_accountinfo_name,edit_accountinfo_idcard,edit_accountinfo_account1,edit_accountinfo_account2;
	private Spinner spi_accountinfo_bank;
	private Button btn_accountinfo_positive,btn_accountinfo_reverse,btn_accountinfo_sure;
	/**
	 * These are filled from the form only when the sure button is pressed; bank holds the
	 * spinner's display name, not its code.
	 */
	private String name,idcard,account1,account2,bank;
	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setWindow(true, true);
		setContentView(R.layout.case_insurance_info);
		// initDB runs first so photo names left from an earlier visit are gone before the user can
		// submit; initView must come before the dictionary request because both callbacks call
		// setAccodent, which needs the spinner.
		initDB();
		initView();
		progressDialog = showProgress("正在加载银行信息");
		AsyncDictionary asyncDictionary = new AsyncDictionary(mActivity);
		asyncDictionary.getDictionary("banktype", new AsyncDictionary.GetDictionaryInterface(){
			@Override
			public void onSuccess(String jsonstr) {
				try{
					JSONObject object = new JSONObject(jsonstr);
					JSONArray jsonArray=object.optJSONArray("list");
					// An empty or missing list leaves the earlier cache untouched, so a previously
					// loaded bank list can still fill the spinner.
					if(jsonArray != null && jsonArray.length() > 0){
						ConfigManager.put(mActivity, "banktype_list", jsonArray.toString());
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				// This runs even if parsing threw, so the spinner is built from whatever is
				// already cached.
				setAccodent();
				prodialogdis(progressDialog);
			}

			@Override
			public void onFailure() {
				// On failure, the list cached by an earlier run is the only source of bank names.
				setAccodent();
				prodialogdis(progressDialog);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.btn_accountinfo_positive: {
				//身份证正面照片，拍照
				Intent intent = new Intent(mActivity, TakePictureActivity.class);
				intent.putExtra("type", Constants.PHOTO_TYPE_IDCARD_POSITIVE);
				startActivity(intent);
				break;
			}
			case R.id.btn_accountinfo_reverse: {
				//身份证反面照片，拍照
				Intent intent = new Intent(mActivity, TakePictureActivity.class);
				intent.putExtra("type", Constants.PHOTO_TYPE_IDCARD_REVERSE);
				startActivity(intent);
				break;
			}
			// Checks run in a fixed order and stop at the first failure with a single toast: bank,
			// name, ID number, account, repeated account, match, front photo, back photo. For
			// example, account1 "6222" and account2 "6223" pass both empty checks but stop at the
			// mismatch toast.
			case R.id.btn_accountinfo_sure: {
				String positive = ConfigManager.getString(mActivity, "idcardpic_positive", "");
				String reverse = ConfigManager.getString(mActivity, "idcardpic_reverse", "");
				name = edit_accountinfo_name.getText().toString();
				idcard = edit_accountinfo_idcard.getText().toString();
				account1 = edit_accountinfo_account1.getText().toString();
				account2 = edit_accountinfo_account2.getText().toString();
				// The spinner has no selected item when no adapter or an empty list was set, so
				// this check catches a bank list that never loaded.
				if(spi_accountinfo_bank.getSelectedItem()==null){
					showToask("请选择开户银行");
					break;
				}
				bank = spi_accountinfo_bank.getSelectedItem().toString();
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
				Intent intent = new Intent(mActivity, Case_Insurance_InfoConfrimActivity.class);
				intent.putExtra("name", name);
				intent.putExtra("idcard", idcard);
				intent.putExtra("account", account1);
				intent.putExtra("bankname", bank);
				// The code is looked up by display name; if two banks share a name, the map holds
				// the code of the later entry.
				intent.putExtra("bankcode", banktypeMap.get(bank));
				intent.putExtra("positive", positive);
				intent.putExtra("reverse", reverse);
				startActivity(intent);
				break;
			}
		}
	}

	@Override
	public void initView() {
		edit_accountinfo_name = (EditText) findViewById(R.id.edit_accountinfo_name);
		edit_accountinfo_idcard = (EditText) findViewById(R.id.edit_accountinfo_idcard);
		edit_accountinfo_account1 = (EditText) findViewById(R.id.edit_accountinfo_account1);
		edit_accountinfo_account2 = (EditText) findViewById(R.id.edit_accountinfo_account2);
		spi_accountinfo_bank = (Spinner) findViewById(R.id.spi_accountinfo_bank);
		btn_accountinfo_positive = (Button) findViewById(R.id.btn_accountinfo_positive);
		btn_accountinfo_reverse = (Button) findViewById(R.id.btn_accountinfo_reverse);
		btn_accountinfo_sure = (Button) findViewById(R.id.btn_accountinfo_sure);
		btn_accountinfo_positive.setOnClickListener(this);
		btn_accountinfo_reverse.setOnClickListener(this);
		btn_accountinfo_sure.setOnClickListener(this);
	}

	@Override
	public void initDB() {
		// Clearing both keys means the sure button refuses to continue until new photos are taken
		// during this visit.
		ConfigManager.remove(mActivity, "idcardpic_positive");
		ConfigManager.remove(mActivity, "idcardpic_reverse");
		// These registrations name the handler methods as strings, so renaming finshActivity or
		// setPhoto stops the events from reaching them.
		EventBus.getDefault().register(this, "finshActivity", FinishActivityEvent.class);
		EventBus.getDefault().register(this, "setPhoto", PhotoEvent.class);
	}
	
	public void finshActivity(FinishActivityEvent event) {
		// Only an event naming this class finishes it; events meant for other activities are
		// ignored.
		if(event.activityname.equals("Case_Insurance_InfoActivity")) {
			finish();
		}
	}
	
	@SuppressWarnings("deprecation")
	public void setPhoto(PhotoEvent event) {
		// Index 0 is the front photo and 1 the back; any other index changes nothing. The file
		// name is read back from ConfigManager and decoded from Constants.PHOTOPATH, and the
		// button text is cleared so only the image shows.
		if(event.index == 0) {
			String positive = ConfigManager.getString(mActivity, "idcardpic_positive", "");
			btn_accountinfo_positive.setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeFile(Constants.PHOTOPATH + positive)));
			btn_accountinfo_positive.setText("");
		}
		else if(event.index == 1) {
			String reverse = ConfigManager.getString(mActivity, "idcardpic_reverse", "");
			btn_accountinfo_reverse.setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeFile(Constants.PHOTOPATH + reverse)));
			btn_accountinfo_reverse.setText("");
		}
	}
	
	/**
	 * Rebuilds the bank name list and the name-to-code map from the cached JSON array, reading
	 * name and code from each item, then sets a fresh adapter. Both collections are cleared first
	 * so repeated calls never duplicate entries. If the cached text does not parse as an array,
	 * the exception is caught after clearing and no new adapter is set.
	 */
	public void setAccodent(){
		banktypeList.clear();
		banktypeMap.clear();
		try {
			JSONArray jsonBankArray = new JSONArray(ConfigManager.getString(mActivity, "banktype_list", ""));
			for(int i = 0; i < jsonBankArray.length(); i ++){
				JSONObject itemObject = jsonBankArray.optJSONObject(i);
				banktypeList.add(itemObject.optString("name"));
				banktypeMap.put(itemObject.optString("name"), itemObject.optString("code"));
			}
			banktypeAdapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_item, banktypeList);
			banktypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spi_accountinfo_bank.setAdapter(banktypeAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
