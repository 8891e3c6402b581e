/*
 * Shows the photos that came back unqualified, parsed from the "json_str" extra, and keeps their
 * types in Constants.REPHOTOMAP. initDB posts a FinishActivityEvent naming
 * Case_Uploading_Activity, clears the map, then refills it and the list from the "list" array.
 * Each time the screen restarts, an empty map sends the imitate flow to Case_MoveCarActivity, or
 * otherwise posts a state change and opens Case_Uploading_Activity on success. A non-empty map
 * only rebuilds the adapter. The back key is swallowed, and the map is cleared on destroy.
 */
package com.lanleza.driving.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ListView;

import com.lanleza.driving.adapter.UnqualifiedListAdapter;
import com.lanleza.driving.common.AsynStateChange;
import com.lanleza.driving.common.Constants;
import com.lanleza.driving.entity.PhotoResultInfo;
import com.lanleza.driving.event.FinishActivityEvent;
import com.lanleza.driving_simple.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnqualifiedImageListActivity extends ImitateBaseActivity {

	private ListView lv_unqualified;
	private UnqualifiedListAdapter unqualifiedListAdapter;
	/**
	 * Replaced by the parsed list in initDB, which runs before initView, so the adapter is built
	 * on the parsed list.
	 */
	private ArrayList<PhotoResultInfo> unqualifiedList = new ArrayList<PhotoResultInfo>();
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setWindow(true,true);
		setContentView(R.layout.unqualified_list_activity);
		initDB();
		initView();
	}

	@Override
	public void initView() {
		lv_unqualified = (ListView) findViewById(R.id.lv_unqualified);
		unqualifiedListAdapter = new UnqualifiedListAdapter(mActivity , unqualifiedList,isImitate);
		lv_unqualified.setAdapter(unqualifiedListAdapter);
	}

	@Override
	protected void onRestart() {
		// The map is refilled only in initDB, so it is empty here only if it was emptied elsewhere
		// while this screen was in the background.
		if (Constants.REPHOTOMAP.size()==0){
			if(isImitate){
				Intent intent = new Intent(mActivity,Case_MoveCarActivity.class);
				intent.putExtra("isImitate", isImitate);
				startActivity(intent);
				finish();
			} else {
				progressDialog = showProgress("正在提交数据，请稍后");
				// Posts the state change with the arguments 2 and 7; only a success callback moves
				// on to the upload screen.
				new AsynStateChange(mActivity).post_ChangeState(2, 7, new AsynStateChange.StateChangeInterface() {
					@Override
					public void onSuccess(Bundle bundle) {
						prodialogdis(progressDialog);
						Intent intent = new Intent(mActivity,Case_Uploading_Activity.class);
						intent.putExtra("isImitate", isImitate);
						startActivity(intent);
						finish();
					}
					@Override
					public void onFailure() {
						// On failure the dialog is closed and the screen stays, so the next
						// restart tries the state change again.
						prodialogdis(progressDialog);
					}
				});
			}
		}else{
			// A new adapter is built on the same list object, so the rows are redrawn from the
			// current data.
			unqualifiedListAdapter = new UnqualifiedListAdapter(mActivity , unqualifiedList,isImitate);
			lv_unqualified.setAdapter(unqualifiedListAdapter);
		}
		// super.onRestart runs last here, after any navigation started above.
		super.onRestart();
	}

	@Override
	public void initDB() {		
		EventBus.getDefault().post(new FinishActivityEvent("Case_Uploading_Activity"));
		// Cleared before parsing, so only the types from this response are left in the map.
		Constants.REPHOTOMAP.clear();
		try {
			String json_str = getIntent().getStringExtra("json_str");
			JSONObject jsObj_unquane = new JSONObject(json_str);
			JSONArray jsArr = jsObj_unquane.optJSONArray("list");
			unqualifiedList = new ArrayList<PhotoResultInfo>();        						
			// A missing "list" array gives no iterations, so the list and the map both end up
			// empty.
			for (int i = 0; jsArr != null && i < jsArr.length(); i++) {
				JSONObject zc_obj = jsArr.optJSONObject(i);
				PhotoResultInfo photoResultInfo = new PhotoResultInfo();
				photoResultInfo.setDex(zc_obj.optString("des"));
				photoResultInfo.setPhototype(zc_obj.optString("phototype"));
				unqualifiedList.add(photoResultInfo);
				// The phototype is both key and value, so duplicates collapse: two entries of the
				// same type add two rows but only one map entry.
				Constants.REPHOTOMAP.put(zc_obj.optString("phototype"), zc_obj.optString("phototype"));  
			}
			Log.e("ABCD", "unqualifiedList.size()"+unqualifiedList.size());
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean return_key;
		// Returning true without calling super makes the back key do nothing on this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {			
			return_key = true;
		} else {
			return_key = super.onKeyDown(keyCode, event);
		}
		return return_key;
	}

	@Override
	protected void onDestroy() {
		// Clears the shared map so later screens do not see this screen's pending types.
		Constants.REPHOTOMAP.clear(); 
		super.onDestroy();
	}

}
