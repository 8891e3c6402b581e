/*
 * Shows a holding screen after the insured party's account details are submitted, with an exit
 * button that just finishes it. initView binds the views before initDB, which takes an optional
 * json_str extra and shows its result field in the prompt.
 */
package com.lanleza.driving.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lanleza.driving_simple.R;

import org.json.JSONException;
import org.json.JSONObject;

public class Case_Insurance_PayWaitActivity extends BaseActivity {
	private TextView txt_insend_promt;
	private Button btn_insend_exit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setWindow(true,true);
		setContentView(R.layout.case_insurance_paywait);
		
		//1.初始化组件
		initView();
		
		//2.初始化数据
		initDB();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_insend_exit:
			finish();
			break;
		
		}
	}

	@Override
	public void initView() {
		txt_insend_promt=(TextView)findViewById(R.id.txt_insend_promt);
		btn_insend_exit=(Button)findViewById(R.id.btn_insend_exit);
		
		btn_insend_exit.setOnClickListener(this);
		
	}

	@Override
	public void initDB() {
		String json_str=getIntent().getStringExtra("json_str");
		// the extra may be absent, e.g. when started from the confirm screen
		if(json_str==null){
			return;
		}
		try {
			JSONObject json_jsonobject=new JSONObject(json_str);
			// optString gives an empty string when result is absent. Malformed JSON is caught,
			// which leaves the layout's own text in place.
			String result=json_jsonobject.optString("result");
			txt_insend_promt.setText(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
