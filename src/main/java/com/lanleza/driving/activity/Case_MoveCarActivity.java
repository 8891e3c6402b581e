/*
 * Tells the user to move the car to safety, then routes to the next step. Creating the screen
 * closes Case_Uploading_Activity through EventBus. The OK button goes straight to the car-number
 * list in imitate mode. Otherwise it looks up stored CarInfo rows for the user in FinalDb: with
 * none, it opens personal-info capture first; with some, it opens the car list with type 0. The
 * back key is disabled.
 */
package com.lanleza.driving.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.lanleza.driving.db.CarInfo;
import com.lanleza.driving.event.FinishActivityEvent;
import com.lanleza.driving_simple.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import net.tsz.afinal.FinalDb;

/**
 * 把车移到安全地带界面
 */
public class Case_MoveCarActivity extends ImitateBaseActivity {

	private Button btn_movecar_ok;
	private TextView tv_movecar_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题
		setWindow(true, true);
		setContentView(R.layout.case_movecar);
		initDB();
		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_movecar_ok:
			if (isImitate) {
				Intent intent = new Intent(mActivity,
						Case_CarnoListActivity.class);
				// Passes the imitate flag on so the next screen stays in simulated mode.
				intent.putExtra("isImitate", isImitate);
				startActivity(intent);
				finish();
			} else {
				FinalDb db = FinalDb.create(mActivity);
				ArrayList<CarInfo> carInfos = null;
				try {
					// 转义单引号，防止拼接进查询条件
					carInfos = (ArrayList<CarInfo>) db.findAllByWhere(
							CarInfo.class, "userid='" + String.valueOf(userid).replace("'", "''") + "'");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A null result from a failed query is treated the same as having no cars on
				// record.
				if (carInfos == null || carInfos.size() == 0) {
					// 没有进行信息采集
					Intent intent = new Intent(mActivity,
							Case_Self_PersonInfoActivity.class);
					// An empty name starts the info form blank.
					intent.putExtra("name", "");
					startActivity(intent);
					finish();
				} else {
					Intent intent_traffice = new Intent(mActivity,
							Case_CarnoListActivity.class);
					// Type 0 tells Case_CarnoListActivity which flow it is in.
					intent_traffice.putExtra("type", 0);
					startActivity(intent_traffice);
					finish();
				}

			}
			break;
		default:
			break;
		}
	}

	@Override
	public void initView() {
		btn_movecar_ok = (Button) findViewById(R.id.btn_movecar_ok);
		tv_movecar_text = (TextView) findViewById(R.id.tv_movecar_text);
		SpannableString styledText = new SpannableString(
				"现场取证照片清晰，请立即将车辆挪至不影响交通的安全地点。双方协商确定事故责任。");
		// The spans follow fixed character indices: grey 0–10, red 10–12, grey 12–15, red 15–16,
		// grey 16–38. Changing the sentence requires updating these indices, because setSpan
		// throws if an end index exceeds the text length.
		styledText.setSpan(new TextAppearanceSpan(this,
				R.style.style_namepassorg_hui), 0, 10,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		styledText.setSpan(new TextAppearanceSpan(this,
				R.style.style_red_color_text), 10, 12,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		styledText.setSpan(new TextAppearanceSpan(this,
				R.style.style_namepassorg_hui), 12, 15,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		styledText.setSpan(new TextAppearanceSpan(this,
				R.style.style_red_color_text), 15, 16,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		styledText.setSpan(new TextAppearanceSpan(this,
				R.style.style_namepassorg_hui), 16, 38,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_movecar_text.setText(styledText, BufferType.SPANNABLE);
		btn_movecar_ok.setOnClickListener(this);
	}

	@Override
	public void initDB() {
		// 退出上传界面
		EventBus.getDefault().post(
				new FinishActivityEvent("Case_Uploading_Activity"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 不允许返回键
		boolean flag = true;
		switch (keyCode) {
		// Returning true without calling super swallows back, so the user can leave only through
		// the OK button.
		case KeyEvent.KEYCODE_BACK:
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}

		return flag;
	}
}
