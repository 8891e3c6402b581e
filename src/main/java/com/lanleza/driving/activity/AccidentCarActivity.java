/*
 * Shows the vehicles involved in one accident. It reads the casecarlist extra, a JSON array string
 * passed in by AccidentDetailActivity, and turns each element into a PersonInfo holding plate
 * number, owner name and owner phone. The list then goes to AccidentCarListAdapter, and the return
 * icon closes the screen.
 */
package com.lanleza.driving.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.lanleza.driving.adapter.AccidentCarListAdapter;
import com.lanleza.driving.db.PersonInfo;
import com.lanleza.driving_simple.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 功能描述：事故车辆列表
 *
 */
public class AccidentCarActivity extends BaseActivity {
	private ImageView iv_return;
	private ListView lv_accident_car;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setWindow(true, true);
		setContentView(R.layout.accident_car_detail);
		// initView must run before initDB, because initDB sets the adapter on lv_accident_car,
		// which is only looked up in initView.
		initView();
		initDB();
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_return:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void initView() {
		lv_accident_car = (ListView) findViewById(R.id.lv_accident_car);
		iv_return = (ImageView) findViewById(R.id.iv_return);
		iv_return.setOnClickListener(this);
	}

	@Override
	public void initDB() {
		ArrayList<PersonInfo> personInfos = new ArrayList<PersonInfo>();
		String casecarlist = getIntent().getStringExtra("casecarlist");
		// A missing extra (null) and an empty string both end here, with a toast and an empty
		// list.
		if (TextUtils.isEmpty(casecarlist)) {
			Toast.makeText(getApplicationContext(), "没有事故车辆信息", Toast.LENGTH_LONG).show();
		} else {
			try {
				JSONArray array = new JSONArray(casecarlist);
				if (array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject jsonObject = array.getJSONObject(i);
						PersonInfo personInfo = new PersonInfo();
						// optString yields an empty string for a missing key, so an element that
						// lacks any of these fields still produces a row.
						personInfo.setCarno(jsonObject.optString("casecarno"));
						personInfo.setCarperson(jsonObject.optString("carownname"));
						personInfo.setCarphone(jsonObject.optString("carownphone"));
						personInfos.add(personInfo);
					}
					AccidentCarListAdapter adapter = new AccidentCarListAdapter(AccidentCarActivity.this, personInfos);
					lv_accident_car.setAdapter(adapter);
				} else {
					Toast.makeText(getApplicationContext(), "没有事故车辆信息", Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				// A string that is not a JSON array, or an element that is not an object, lands
				// here: the stack trace is printed and the list stays empty with no toast.
				e.printStackTrace();
			}
		}
	}
}
