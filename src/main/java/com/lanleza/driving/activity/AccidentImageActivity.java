/*
 * Lists the images attached to one accident. initDB parses the accidentimagelist extra, a JSON
 * array string forwarded from AccidentDetailActivity, into AccidentImageInfo objects. Each object
 * carries the type, date, address and URL of one image, and the objects are bound to
 * AccidentImageListAdapter. Empty input shows a toast, and the return icon closes the screen.
 */
package com.lanleza.driving.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.lanleza.driving.adapter.AccidentImageListAdapter;
import com.lanleza.driving.entity.AccidentImageInfo;
import com.lanleza.driving_simple.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 功能描述：事故影像列表
 *
 */
public class AccidentImageActivity extends BaseActivity {
	private ImageView iv_return; //返回键
	private ListView lv_accident_image;//事故影像列表
	private AccidentImageListAdapter accidentImageListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setWindow(true, true);
		setContentView(R.layout.accident_image_list_activity);
		initView();
		// initView runs first so that lv_accident_image exists when initDB sets its adapter.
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
		lv_accident_image = (ListView) findViewById(R.id.lv_accident_image);
		iv_return = (ImageView) findViewById(R.id.iv_return);
		iv_return.setOnClickListener(this);
	}

	@Override
	public void initDB() {
		ArrayList<AccidentImageInfo> accidentImageInfos = new ArrayList<AccidentImageInfo>();
		String accidentimagelist = getIntent().getStringExtra("accidentimagelist");
		// A missing extra and an empty string both end here with a toast.
		if (TextUtils.isEmpty(accidentimagelist)) {
			Toast.makeText(getApplicationContext(), "没有事故影像信息", Toast.LENGTH_LONG).show();
		} else {
			try {
				JSONArray array = new JSONArray(accidentimagelist);
				if (array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject jsonObject = array.getJSONObject(i);
						AccidentImageInfo accidentImageInfo = new AccidentImageInfo();
						// getString throws when a key is missing, so one incomplete element sends
						// the whole loop to the catch below. No adapter is set then, not even for
						// the earlier elements.
						accidentImageInfo.setAccidentImageType(jsonObject.getString("imagetype"));
						accidentImageInfo.setAccidentImageTime(jsonObject.getString("imagedate"));
						accidentImageInfo.setAccidentImageLocation(jsonObject.getString("imageaddress"));
						accidentImageInfo.setAccidentImageURL(jsonObject.getString("imageurl"));
						accidentImageInfos.add(accidentImageInfo);
					}
					accidentImageListAdapter = new AccidentImageListAdapter(getApplicationContext(), accidentImageInfos);
					lv_accident_image.setAdapter(accidentImageListAdapter);
				} else {
					Toast.makeText(getApplicationContext(), "没有事故影像信息", Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				// A parse failure only prints the trace; the list stays empty and no toast is
				// shown.
				e.printStackTrace();
			}
		}
	}
}
