/*
 * Shows the payout outcome of a claim and leads on to Case_EvaluationActivity. In imitate mode it
 * shows fixed sample text. Otherwise it closes Case_Insurance_WaitActivity over EventBus and shows
 * the result extra. initView must run before initDB, which writes into the prompt view.
 */
package com.lanleza.driving.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lanleza.driving.event.FinishActivityEvent;
import com.lanleza.driving_simple.R;

import de.greenrobot.event.EventBus;

public class Case_Insurance_PayResultActivity extends ImitateBaseActivity {
	private TextView txt_inspayresult_promt;
	private Button btn_inspayresult_evaluation;
	private String result="";
	private String accidentno;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		setWindow(true,true);
		setContentView(R.layout.case_insurance_payresult);
		//1.初始化组件
		initView();
		//2.初始化数据
		initDB();
		
		// Resets the statics of Case_Insurance_WaitActivity to empty values only after initDB has
		// read this screen's own extras.
		Case_Insurance_WaitActivity.success=false;
		Case_Insurance_WaitActivity.result1="";
		Case_Insurance_WaitActivity.accidentno1="";
				
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_inspayresult_evaluation:
			Intent intent_evaluation=new Intent(mActivity, Case_EvaluationActivity.class);
			intent_evaluation.putExtra("isImitate", isImitate);
			// Imitate runs pass an empty accidentno.
			if(!isImitate){
				intent_evaluation.putExtra("accidentno", accidentno);
			}else {
				intent_evaluation.putExtra("accidentno", "");
				
			}
			startActivity(intent_evaluation);
			finish();
			break;
		}
	}

	@Override
	public void initView() {
		txt_inspayresult_promt=(TextView)findViewById(R.id.txt_inspayresult_promt);
		btn_inspayresult_evaluation=(Button)findViewById(R.id.btn_inspayresult_evaluation);
		
		btn_inspayresult_evaluation.setOnClickListener(this);
	}

	@Override
	public void initDB() {
		if(isImitate){
			txt_inspayresult_promt.setText("XXXX年XX月XX日\n保险公司已将XXXX元理赔金额转入车牌号为XXXX的被保险人账户。请查收！实际到账时间以银行为准！");
		}else{
			EventBus.getDefault().post(new FinishActivityEvent("Case_Insurance_WaitActivity"));
			// If the intent has no extras the call throws, and the catch leaves the prompt
			// unchanged. An absent key alone yields null rather than an exception.
			try {
				accidentno=getIntent().getExtras().getString("accidentno");
				result=getIntent().getExtras().getString("result");
				txt_inspayresult_promt.setText(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void finshActivity(FinishActivityEvent event){
		if(event.activityname.equals("Case_Insurance_PayResultActivity")){
			finish();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Posts the close request for Case_Insurance_WaitActivity again each time this screen
		// stops.
		EventBus.getDefault().post(new FinishActivityEvent("Case_Insurance_WaitActivity"));
	}
	
}
