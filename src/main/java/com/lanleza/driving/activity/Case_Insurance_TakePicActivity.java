/*
 * Prompts the user to take supplementary insurance photos and reacts to form and finish events
 * delivered over EventBus. Tapping the button starts TakePictureActivity with the
 * insurance-supplement photo type. Cancelling posts a case-state change and closes the screen on
 * success. Incoming form events either show a reminder toast, move on to the audit screen, or
 * close the screen.
 */
package com.lanleza.driving.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lanleza.driving.common.AsynStateChange;
import com.lanleza.driving.common.Constants;
import com.lanleza.driving.event.FinishActivityEvent;
import com.lanleza.driving.event.FormEvent;
import com.lanleza.driving_simple.R;

import de.greenrobot.event.EventBus;

public class Case_Insurance_TakePicActivity extends BaseActivity {

	private TextView txt_instakepic_cancle;
	private TextView txt_instakepic_text;
	
	private Button btn_instakepic_takepic;
	
	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature( Window.FEATURE_NO_TITLE);
    	setWindow(true, true);
		setContentView(R.layout.case_insurance_takepic);
		initDB();
		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_instakepic_cancle:
			progressDialog = showProgress("正在撤销案件...");
			// Cancel posts state change (1, 0); the screen closes only on success, and on failure
			// only the progress dialog goes away.
			new AsynStateChange(mActivity).post_ChangeState(1, 0, new AsynStateChange.StateChangeInterface() {
				
				@Override
				public void onSuccess(Bundle bundle) {
					prodialogdis(progressDialog);
					finish();
				}
				
				@Override
				public void onFailure() {
					prodialogdis(progressDialog);
				}
			});
			break;
		case R.id.btn_instakepic_takepic:
			Intent intent = new Intent(mActivity,TakePictureActivity.class);
			intent.putExtra("type", Constants.PHOTO_TYPE_INSURANCE_SUPPLEMENT);
			startActivity(intent);
			break;

		default:
			break;
		}
		
	}

	@Override
	public void initView() {
		txt_instakepic_cancle = (TextView) findViewById(R.id.txt_instakepic_cancle);
		txt_instakepic_text = (TextView) findViewById(R.id.txt_instakepic_text);
		btn_instakepic_takepic = (Button) findViewById(R.id.btn_instakepic_takepic);
		
		txt_instakepic_cancle.setOnClickListener(this);
		btn_instakepic_takepic.setOnClickListener(this);
	}

	@Override
	public void initDB() {
		
		// The handler method names are passed as strings and must match formevent and
		// finshActivity exactly, or events are not delivered to them. Registration happens before
		// the post below, so this activity also receives that event, and finshActivity ignores it
		// because the name differs.
		EventBus.getDefault().register(this, "formevent",FormEvent.class);
		EventBus.getDefault().register(this, "finshActivity",FinishActivityEvent.class);
		EventBus.getDefault().post(new FinishActivityEvent("Case_Insurance_WaitActivity"));
	}
	
	/**
	 * Finishes only when the event names this class by its literal string; events for other
	 * activity names are ignored.
	 */
	public void finshActivity(FinishActivityEvent event){
    	if(event.activityname.equals("Case_Insurance_TakePicActivity")){
    		finish();
    	}
    }
    
    /**
     * Types other than 2, 3 and 4 are ignored; type 3 finishes after starting the audit screen, so
     * going back does not return here.
     */
    public void formevent(FormEvent event){
    	if(event.type==2){//补拍
    		showToask("请拍摄补拍照片");
    		
    	}else if(event.type==3){//完成保险界面
    		Intent intent = new Intent(mActivity,Case_Insurance_AuditActivity.class);
    		startActivity(intent);
    		finish();
    	}else if(event.type==4){//退出案件
    		finish();
    	}
    }

}
