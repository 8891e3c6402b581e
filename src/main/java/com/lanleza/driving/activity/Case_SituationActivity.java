/*
 * Lets the user pick the accident situation from a list and then moves on to the photo step. The
 * list is requested from the dictionary service under "accidentdes". A non-empty "list" array in
 * the reply is cached in ConfigManager as "accidentdes_list". The shared
 * Constants.ACCIDENTDES_INFOS is then rebuilt from that cache and the adapter is refreshed.
 * Tapping a row stores its code, and the "其它" row also reveals a free-text reason field. Next
 * checks the input, stores the reason and opens TakePictureActivity, while back returns to
 * Case_TrafficeTypeActivity.
 */
package com.lanleza.driving.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.lanleza.driving.adapter.SituationAdapter;
import com.lanleza.driving.common.AsyncDictionary;
import com.lanleza.driving.common.Constants;
import com.lanleza.driving.entity.AccidentdesInfo;
import com.lanleza.driving.util.ConfigManager;
import com.lanleza.driving_simple.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 事故情况
 */
public class Case_SituationActivity extends ImitateBaseActivity {

	/**
	 * Declared as a ListView despite the grid name; each row's tag is a
	 * SituationAdapter.ViewHolder.
	 */
	private ListView grid_situation;
	private ImageView iv_return;
	private Button btn_situation_next;
	/**
	 * Radio button of the row tapped last; it stays null until the first tap, and onClick treats
	 * null as nothing chosen.
	 */
	private RadioButton radioButton;
	private SituationAdapter situationAdapter;
	/**
	 * True only while the selected row's name is exactly "其它"; it makes the reason text required
	 * before moving on.
	 */
	private boolean isOtherReason = false;
	private EditText et_other_reason;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setWindow(true, true);
		setContentView(R.layout.case_situation);
		// initView must run first because setAccodent, reached from the dictionary callbacks, uses
		// situationAdapter.
		initView();
		initDB();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_return:
			Intent intent_return = new Intent(mActivity,
					Case_TrafficeTypeActivity.class);
			// The flag is attached only when true, so the extra exists only in simulation mode.
			if (isImitate) {
				intent_return.putExtra("isImitate", isImitate);
			}
			startActivity(intent_return);
			finish();
			break;
		case R.id.btn_situation_next:
			if (radioButton == null) {
				Toast.makeText(getApplicationContext(), "请选择事故情况",
						Toast.LENGTH_SHORT).show();
				break;
			}
			if (isOtherReason) {
				if (TextUtils.isEmpty(et_other_reason.getText().toString()
						.trim())) {
					Toast.makeText(getApplicationContext(), "请输入原因",
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
			// Stored for every choice, not only "其它"; with another row selected the field is
			// hidden but its current text, possibly empty, is still saved.
			ConfigManager.put(mActivity, "accidentdes_name", et_other_reason
					.getText().toString().trim());
			Intent intent = new Intent(mActivity, TakePictureActivity.class);
			intent.putExtra("type", Constants.PHOTO_TYPE_POLICE_NORMAL);
			if (isImitate) {
				intent.putExtra("isImitate", isImitate);
			}
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void initView() {
		grid_situation = (ListView) findViewById(R.id.grid_situation);
		iv_return = (ImageView) findViewById(R.id.iv_return);
		btn_situation_next = (Button) findViewById(R.id.btn_situation_next);
		et_other_reason = (EditText) findViewById(R.id.et_other_reason);
		iv_return.setOnClickListener(this);
		btn_situation_next.setOnClickListener(this);
		// Starts on whatever the shared static list already holds; setAccodent later replaces its
		// contents.
		situationAdapter = new SituationAdapter(mActivity,
				Constants.ACCIDENTDES_INFOS);
		grid_situation.setAdapter(situationAdapter);
		grid_situation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Unchecks the previous row first so only one radio button appears checked at a
				// time.
				if (radioButton != null) {
					radioButton.setChecked(false);
				}
				SituationAdapter.ViewHolder vHollder = (SituationAdapter.ViewHolder) view.getTag();
				vHollder.rb_situation.setChecked(true);
				radioButton = vHollder.rb_situation;
				// The selected position is handed to the adapter before redrawing, so the
				// highlight can survive row recycling.
				situationAdapter.checkedPosition = position;
				situationAdapter.notifyDataSetChanged();
				if (Constants.ACCIDENTDES_INFOS.get(position).getName()
						.equals( "其它")) {
					isOtherReason = true;
					et_other_reason.setVisibility(View.VISIBLE);
				} else {
					isOtherReason = false;
					et_other_reason.setVisibility(View.INVISIBLE);
				}
				// Written on every tap, so the last selection wins.
				ConfigManager.put(
						mActivity,
						"accidentdes_code",
						Constants.ACCIDENTDES_INFOS.get(position)
								.getCode());
			}
		});
	}

	@Override
	public void initDB() {
		// The dialog is dismissed in both callbacks below.
		progressDialog=showProgress("正在加载事故情景信息");
		new AsyncDictionary(mActivity).getDictionary("accidentdes",
				 new AsyncDictionary.GetDictionaryInterface() {
					
					@Override
					public void onSuccess(String jsonstr) {
						try {
							JSONObject json=new JSONObject(jsonstr);
							JSONArray array=json.optJSONArray("list");
							// An empty or missing array leaves the earlier cache in place, so
							// setAccodent falls back to the last good list.
							if (array!=null&&array.length()>0) {
								ConfigManager.put(mActivity, "accidentdes_list", array.toString());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						setAccodent();
						prodialogdis(progressDialog);
					}
					
					@Override
					public void onFailure() {
						// On network failure the list is still rebuilt from whatever was cached
						// before.
						setAccodent();
						prodialogdis(progressDialog);
					}
				});
	}
	public void setAccodent(){
		// Cleared before parsing; if the cached text is not a valid JSON array, the exception is
		// caught here, the list stays empty and the adapter is not notified.
		Constants.ACCIDENTDES_INFOS.clear();
		try {
			JSONArray array=new JSONArray(ConfigManager.getString(mActivity, "accidentdes_list", ""));
			for (int i = 0; i < array.length(); i++) {
				JSONObject object=array.optJSONObject(i);
				AccidentdesInfo info=new AccidentdesInfo();
				// optString yields an empty string for a missing key, so malformed entries still
				// produce an item.
				info.setName(object.optString("name"));
				info.setCode(object.optString("code"));
				Constants.ACCIDENTDES_INFOS.add(info);
			}
			situationAdapter.setAccidentdesInfos(Constants.ACCIDENTDES_INFOS);
			situationAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key mirrors the return icon, and returning true consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent_return = new Intent(mActivity,
					Case_TrafficeTypeActivity.class);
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
}
