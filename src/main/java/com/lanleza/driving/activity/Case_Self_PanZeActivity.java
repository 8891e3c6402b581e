/*
 * Screen where the user assigns liability for a self-handled accident between two parties, records
 * the choice on each party's locally stored PersonInfo row, then moves on to the signing screen or
 * files a police report instead. onCreate runs initDB before initView because initView fills the
 * name and plate fields from personMap, which initDB builds. initDB also registers the activity on
 * EventBus so another screen can close it through finshActivity, and onDestroy removes that
 * registration.
 */
package com.lanleza.driving.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lanleza.driving.common.AsynReport;
import com.lanleza.driving.db.PersonInfo;
import com.lanleza.driving.event.FinishActivityEvent;
import com.lanleza.driving_simple.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * ClassName:Case_Self_PanZeActivity<br/>
 * Function: 判责<br/>
 */
public class Case_Self_PanZeActivity extends ImitateBaseActivity {

	private TextView text_selfdz_name1, text_selfdz_name2, text_selfdz_carno1,
			text_selfdz_carno2;
	private RadioGroup radio_selfdz_gp1, radio_selfdz_gp2;
	private RadioButton radio_ok1, radio_ok2, radio_no1, radio_no2, radio_is1,
			radio_is2;
	private ImageView iv_return;
	private Button btn_selfdz_confirm, btn_selfdz_police;
	private FinalDb db;
	private List<PersonInfo> infos = new ArrayList<PersonInfo>();
	/**
	 * Keyed only by the localflag values "1" and "0", so it holds at most two parties; if several
	 * rows share a flag, the last one read wins.
	 */
	private HashMap<String, PersonInfo> personMap = new HashMap<String, PersonInfo>();
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setWindow(true, true);
		setContentView(R.layout.case_self_panze_info);
		initDB();
		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_return:
			finish();
			break;
		case R.id.btn_selfdz_confirm:
			// Passes when any one of the six buttons is checked; the group listeners normally
			// check the matching button on the other side, so both parties usually have a choice.
			if (!radio_ok1.isChecked() && !radio_ok2.isChecked()
					&& !radio_is1.isChecked() && !radio_is2.isChecked()
					&& !radio_no1.isChecked() && !radio_no2.isChecked()) {
				Toast.makeText(mActivity, "请勾选完选项！",
						Toast.LENGTH_LONG).show();
			} else {
				// Only the duty fields are set: code "0" is full liability, "1" no liability, "2"
				// equal liability, each with its text label.
				PersonInfo info = new PersonInfo();
				if (radio_ok1.isChecked()) {
					info.setDutytype("0");
					info.setDutytypestr("全责");
				} else if (radio_no1.isChecked()) {
					info.setDutytype("1");
					info.setDutytypestr("无责");
				} else if (radio_is1.isChecked()) {
					info.setDutytype("2");
					info.setDutytypestr("同责");
				}
				// 单引号转义，防止车牌号破坏 SQL 条件
				db.update(info, "carno='"
						+ text_selfdz_carno1.getText().toString().replace("'", "''") + "'");
				PersonInfo info1 = new PersonInfo();
				if (radio_ok2.isChecked()) {
					info1.setDutytype("0");
					info1.setDutytypestr("全责");
				} else if (radio_no2.isChecked()) {
					info1.setDutytype("1");
					info1.setDutytypestr("无责");
				} else if (radio_is2.isChecked()) {
					info1.setDutytype("2");
					info1.setDutytypestr("同责");
				}
				// Matches the second party by the plate shown on screen, which initView took from
				// the localflag "0" record.
				db.update(info1, "carno='"
						+ text_selfdz_carno2.getText().toString().replace("'", "''") + "'");
				Intent intent = new Intent(mActivity,
						Case_Self_SignActivity.class);
				// Passes the imitation flag on so the signing screen runs in the same mode.
				intent.putExtra("isImitate", isImitate);
				startActivity(intent);
			}
			break;
		case R.id.btn_selfdz_police:
			// In imitation mode no report is sent: the person info screen is closed by event and
			// the waiting screen opens at once.
			if (isImitate) {
				EventBus.getDefault().post(
						new FinishActivityEvent(
								"Case_Self_PersonInfoActivity"));
				Intent intent = new Intent(mActivity,
						Case_Police_WaitActivity.class);
				intent.putExtra("isImitate", isImitate);
				startActivity(intent);
				finish();
			} else {
				progressDialog = showProgress("正在提交交警报案信息...");
				AsynReport report = new AsynReport(mActivity);
				// The real report is asynchronous; on success it closes the person info screen and
				// opens the waiting screen without the isImitate extra, and on failure it only
				// dismisses the dialog so the user stays here.
				report.post_PoliceReport(0, new AsynReport.ReportInterface() {

					@Override
					public void onSuccess() {
						prodialogdis(progressDialog);
						EventBus.getDefault().post(
								new FinishActivityEvent(
										"Case_Self_PersonInfoActivity"));
						Intent intent = new Intent(mActivity,
								Case_Police_WaitActivity.class);
						startActivity(intent);
						finish();
					}

					@Override
					public void onFailure() {
						prodialogdis(progressDialog);
					}
				});
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void initView() {

		text_selfdz_name1 = (TextView) findViewById(R.id.text_selfdz_name1);
		text_selfdz_name2 = (TextView) findViewById(R.id.text_selfdz_name2);
		text_selfdz_carno1 = (TextView) findViewById(R.id.text_selfdz_carno1);
		text_selfdz_carno2 = (TextView) findViewById(R.id.text_selfdz_carno2);
		radio_selfdz_gp1 = (RadioGroup) findViewById(R.id.radio_selfdz_gp1);
		radio_selfdz_gp2 = (RadioGroup) findViewById(R.id.radio_selfdz_gp2);
		radio_ok1 = (RadioButton) findViewById(R.id.radio_ok1);
		radio_ok2 = (RadioButton) findViewById(R.id.radio_ok2);
		radio_no1 = (RadioButton) findViewById(R.id.radio_no1);
		radio_no2 = (RadioButton) findViewById(R.id.radio_no2);
		radio_is1 = (RadioButton) findViewById(R.id.radio_is1);
		radio_is2 = (RadioButton) findViewById(R.id.radio_is2);
		iv_return = (ImageView) findViewById(R.id.iv_return);
		btn_selfdz_confirm = (Button) findViewById(R.id.btn_selfdz_confirm);
		btn_selfdz_police = (Button) findViewById(R.id.btn_selfdz_police);

		iv_return.setOnClickListener(this);
		btn_selfdz_confirm.setOnClickListener(this);
		btn_selfdz_police.setOnClickListener(this);

		// 一方的责任选择后，另一方自动选对应的责任
		radio_selfdz_gp1
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Keeps the two sides consistent: equal on side 1 sets equal on side 2,
						// full sets none, none sets full. Setting a button in the other group
						// fires that group's listener, which re-checks the button already checked
						// here, so the chain stops there.
						if (radio_is1.isChecked()) {
							radio_is2.setChecked(true);
						}
						if (radio_ok1.isChecked()) {
							radio_no2.setChecked(true);
						}
						if (radio_no1.isChecked()) {
							radio_ok2.setChecked(true);
						}
					}
				});
		radio_selfdz_gp2
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Mirror of the first listener, driven by the second party's choice.
						if (radio_is2.isChecked()) {
							radio_is1.setChecked(true);
						}
						if (radio_ok2.isChecked()) {
							radio_no1.setChecked(true);
						}
						if (radio_no2.isChecked()) {
							radio_ok1.setChecked(true);
						}
					}
				});

		// Side 1 of the form shows the localflag "1" record and side 2 the "0" record, so both
		// keys must be in personMap by this point.
		text_selfdz_name1.setText(personMap.get("1").getCarperson());
		text_selfdz_carno1.setText(personMap.get("1").getCarno());
		text_selfdz_name2.setText(personMap.get("0").getCarperson());
		text_selfdz_carno2.setText(personMap.get("0").getCarno());

	}

	@Override
	public void initDB() {
		db = FinalDb.create(mActivity);
		// Subscribes finshActivity by method name for FinishActivityEvent; the subscription is
		// removed in onDestroy.
		EventBus.getDefault().register(this, "finshActivity",
				FinishActivityEvent.class);
		// Cleared before reloading so the map reflects only the rows read now.
		personMap.clear();
		infos = db.findAll(PersonInfo.class);
		for (int i = 0; i < infos.size(); i++) {
			if (infos.get(i).getLocalflag().equals("1")) {
				personMap.put("1", infos.get(i));
			} else if (infos.get(i).getLocalflag().equals("0")) {
				personMap.put("0", infos.get(i));
			}
		}
	}

	/**
	 * 收到结束本界面的事件时关闭界面
	 * @param event
	 */
	public void finshActivity(FinishActivityEvent event) {
		// Events name a target screen; only events naming this activity close it, and all others
		// are ignored.
		if (event.activityname.equals("Case_Self_PanZeActivity")) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering stops events from reaching the activity after it is destroyed.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
