/*
 * Shows the two parties of a traffic accident case, taken from a JSON "dutylist", lets each party
 * sign, and then moves on to a confirmation screen; the user can also reject the result instead.
 * The list comes either from the "json_str" intent extra or from an HTTP request built in
 * request_kcd. handleResult saves each entry as a PersonInfo row through FinalDb, and loadView
 * reads the rows back to fill the two view blocks. Signing starts Case_SignActivity for a result,
 * and onActivityResult marks a signed button by clearing its text, which is the state the submit
 * handler checks. Activities on the EventBus close one another by name through
 * FinishActivityEvent.
 */
package com.lanleza.driving.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanleza.driving.common.AsynStateChange;
import com.lanleza.driving.common.Constants;
import com.lanleza.driving.db.PersonInfo;
import com.lanleza.driving.dialog.MyDialog;
import com.lanleza.driving.event.FinishActivityEvent;
import com.lanleza.driving.util.AsyncHttpUtil;
import com.lanleza.driving.util.CipherUtil;
import com.lanleza.driving.util.ConfigManager;
import com.lanleza.driving_simple.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Case_Police_SignActivity extends ImitateBaseActivity{

	private LinearLayout layout_cfs_view1, layout_cfs_view2, layout_cfs_btns1;
	private TextView text_policepz_name1, text_policepz_name2, text_policepz_carno1,
	text_policepz_carno2, text_policepz_zeren1, text_policepz_zeren2,
	text_policepz_phone1, text_policepz_phone2, 
	text_policepz_company1, text_policepz_company2;
	private TextView txt_policepz_not;
	private EditText edit_policepz_auto1, edit_policepz_auto2;

	private ImageView iv_return;
	private Button btn_policepz_sign1, btn_policepz_sign2, btn_policepz_submit;

	private FinalDb db;
	/**
	 * Filled by loadView from the database. Slot localIndex is the local party and slot 1 -
	 * localIndex is the other party, which holds only while the list has exactly two entries.
	 */
	private List<PersonInfo> personInfos = new ArrayList<PersonInfo>();
	private ProgressDialog progressDialog;
	private String taskno;
	/**
	 * Index in personInfos of the entry whose localflag is "1"; it stays 0 if no entry has that
	 * flag.
	 */
	private int localIndex;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setWindow(true, true);
		setContentView(R.layout.case_police_form_sign);
		initView();
		initDB();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		String auto2;
		switch (v.getId()) {
		case R.id.iv_return:
			finish();
			break;
		// Index 0 in the extra tells onActivityResult to put the returned signature on the first
		// button.
		case R.id.btn_policepz_sign1:
			intent = new Intent(mActivity, Case_SignActivity.class);
			intent.putExtra("title", personInfos.get(localIndex).getCarperson());
			intent.putExtra("type", 1);
			intent.putExtra("index", 0);
			intent.putExtra("licenseno", personInfos.get(localIndex).getCarno());
			startActivityForResult(intent, Constants.CALL_REQUEST_SIGN);
			break;

		case R.id.btn_policepz_sign2:
			intent = new Intent(mActivity, Case_SignActivity.class);
			intent.putExtra("title", personInfos.get(1 - localIndex).getCarperson());
			intent.putExtra("index", 1);
			intent.putExtra("type", 1);
			intent.putExtra("licenseno", personInfos.get(1 - localIndex).getCarno());
			startActivityForResult(intent, Constants.CALL_REQUEST_SIGN);
			break;

		// Both buttons having empty text means both signatures came back, since onActivityResult
		// clears a button's text once it sets the image.
		case R.id.btn_policepz_submit:
			auto2 = edit_policepz_auto2.getText().toString();
			if(btn_policepz_sign1.getText().equals("") && btn_policepz_sign2.getText().equals("")){
				if(auto2 == null || auto2.equals("")){
					showToask("请对方驾驶员填写短信验证码");
				}else{
					intent = new Intent(mActivity, Case_Police_ConfirmActivity.class);
					intent.putExtra("auto2", auto2);
					intent.putExtra("isImitate", isImitate);
					startActivity(intent);
				}
			}else{
				showToask("请签名");
			}

			break;
		// Only the non-imitate branch posts a state change. The imitate branch's negative callback
		// just shows a progress dialog for 1000 ms and then finishes.
		case R.id.txt_policepz_not:
			if (!isImitate) {  //模拟流程跳过上传
				new MyDialog().creatDialog("您不认可交警远程责任认证结果", "否", "是",
						this, new MyDialog.DialogImp() {
	
							@Override
							public void setPosotive() {
	
							}
	
							@Override
							public void setNegative() {
								progressDialog = showProgress("正在提交案件状态信息...");
	
								// On success the activity finishes and dials the "phoneno" value
								// from the result bundle with ACTION_CALL; on failure only the
								// progress dialog is dismissed.
								AsynStateChange asynStateChange = new AsynStateChange(mActivity);
								asynStateChange.post_ChangeState(0, 1,
										new AsynStateChange.StateChangeInterface() {
											@Override
											public void onSuccess(Bundle bundle) {
												prodialogdis(progressDialog);
												finish();
												String phoneno = bundle.getString("phoneno");
												Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ phoneno));
												startActivity(intent);
											}
	
											@Override
											public void onFailure() {
												prodialogdis(progressDialog);
											}
										});
							}
	
							@Override
							public void onCancel() {
	
							}
						}).show();
			}else {   //模拟流程点击跳过，直接显示progressdialog 1s
				new MyDialog().creatDialog("您不认可交警远程责任认证结果", "否", "是",
						this, new MyDialog.DialogImp() {
	
							@Override
							public void setPosotive() {
	
							}
	
							@Override
							public void setNegative() {
								progressDialog = showProgress("正在提交案件状态信息...");
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										prodialogdis(progressDialog);
										finish();
									}
								}, 1000);
	
	
							}
							@Override
							public void onCancel() {
	
							}
						}).show();
			}
		default:
			break;
		}

	}

	@Override
	public void initView() {
		layout_cfs_view1 = (LinearLayout) findViewById(R.id.layout_cfs_view1);
		layout_cfs_view2 = (LinearLayout) findViewById(R.id.layout_cfs_view2);
		layout_cfs_btns1 = (LinearLayout) findViewById(R.id.layout_cfs_btns1);

		text_policepz_name1 = (TextView) findViewById(R.id.text_policepz_name1);
		text_policepz_name2 = (TextView) findViewById(R.id.text_policepz_name2);
		text_policepz_carno1 = (TextView) findViewById(R.id.text_policepz_carno1);
		text_policepz_carno2 = (TextView) findViewById(R.id.text_policepz_carno2);
		text_policepz_zeren1 = (TextView) findViewById(R.id.text_policepz_zeren1);
		text_policepz_zeren2 = (TextView) findViewById(R.id.text_policepz_zeren2);
		text_policepz_phone1 = (TextView) findViewById(R.id.text_policepz_phone1);
		text_policepz_phone2 = (TextView) findViewById(R.id.text_policepz_phone2);
		text_policepz_company1 = (TextView) findViewById(R.id.text_policepz_company1);
		text_policepz_company2 = (TextView) findViewById(R.id.text_policepz_company2);
		txt_policepz_not = (TextView) findViewById(R.id.txt_policepz_not);
		edit_policepz_auto1 = (EditText) findViewById(R.id.edit_policepz_auto1);
		edit_policepz_auto2 = (EditText) findViewById(R.id.edit_policepz_auto2);
		iv_return = (ImageView) findViewById(R.id.iv_return);
		btn_policepz_sign1 = (Button) findViewById(R.id.btn_policepz_sign1);
		btn_policepz_sign2 = (Button) findViewById(R.id.btn_policepz_sign2);
		btn_policepz_submit = (Button) findViewById(R.id.btn_policepz_submit);

		iv_return.setOnClickListener(this);
		btn_policepz_sign1.setOnClickListener(this);
		btn_policepz_sign2.setOnClickListener(this);
		btn_policepz_submit.setOnClickListener(this);
		txt_policepz_not.setOnClickListener(this);

		// The party blocks and the button row start hidden, and only loadView shows them once two
		// parties are known.
		setViewGone();
	}

	@Override
	public void initDB() {
		db = FinalDb.create(mActivity);
		// Clears rows left from any earlier case, so loadView reads only the parties saved for
		// this one.
		db.deleteAll(PersonInfo.class);
		taskno = ConfigManager.getString(mActivity, "accidentno", "");
		userid = ConfigManager.getString(mActivity, "userid","");
		// Posting this event closes the waiting screen if it is registered. The registration after
		// it binds events to finshActivity by method name, so renaming that method breaks
		// delivery.
		EventBus.getDefault().post(new FinishActivityEvent("Case_Police_WaitActivity"));
		EventBus.getDefault().register(this, "finshActivity", FinishActivityEvent.class);

		try {
			// A non-empty extra is parsed directly. A missing or empty extra, or any exception
			// while reading it, falls back to fetching the list over HTTP.
			String json_str = getIntent().getStringExtra("json_str");
			System.out.println("22222222="+json_str);
			if (json_str == null || json_str.equals("")) {
				request_kcd();
			} else {
				handleResult(json_str);
			}
		} catch (Exception e) {
			request_kcd();
			e.printStackTrace();
		}
	}

	/**
	 * Every registered activity receives the same event, so each compares the name and only the
	 * matching screen finishes.
	 */
	public void finshActivity(FinishActivityEvent event){
		if(event.activityname.equals("Case_Police_SignActivity")){
			finish();
		}
	}

	private void request_kcd() {
		// Clearing again matters for retries from loadError, because handleResult appends rows; a
		// second pass would otherwise leave four entries, which loadView would not show.
		db.deleteAll(PersonInfo.class);
		// sn is the MD5 signature of appkey, secret and userid
		String sn = "YOUR_APP_KEY" + "YOUR_APP_SECRET" + userid;

		// The query carries userid, appkey, CipherUtil.encodeByMD5 of sn, the accident number and
		// the current police paper number from ConfigManager, with empty strings when those
		// settings are missing.
		String url_str = Constants.URL + "processpaper" + "?userid=" + userid
				+ "&appkey=YOUR_APP_KEY&sn=" + CipherUtil.encodeByMD5(sn)
				+ "&accidentno=" + taskno + "&paperno="
				+ ConfigManager.getString(mActivity, "now_police_paperno", "");

		new AsyncHttpUtil(mActivity).get_RequestHttp(url_str,
				new AsyncHttpUtil.AsynyHttpInterface() {
					@Override
					public void onSuccess(Bundle bundle) {
						int resultcode = bundle.getInt("resultcode");
						String resdes = bundle.getString("resdes");

						String json_str = bundle.getString("json_str");
						System.out.println("获取快处单返回串="+json_str);

						// Only resultcode 1 counts as success, and any other value opens the
						// reload dialog. resdes is shown as a toast in both cases, and the
						// progress dialog is dismissed after.
						if (resultcode == 1) {
							handleResult(json_str);
						} else {
							loadError();
						}

						showToask(resdes);
						prodialogdis(progressDialog);
					}

					@Override
					public void onStart() {
						progressDialog = showProgress("正在加载快处单信息");
					}

					@Override
					public void onFailure() {
						prodialogdis(progressDialog);
						loadError();
					}
				});
	}

	/**
	 * Each dutylist entry becomes one saved PersonInfo. A dutytype of "0", "1" or "2" maps to the
	 * label for full, no or equal responsibility, and any other value sets no label. An empty
	 * array saves nothing and leaves the views hidden, while a JSON error, such as a missing
	 * "dutylist" key, opens the reload dialog.
	 */
	public void handleResult(String json_str) {
		try {
			JSONObject object = new JSONObject(json_str);
			JSONArray array_dutylist = object.getJSONArray("dutylist");
			if (array_dutylist.length() > 0) {
				for (int i = 0; i < array_dutylist.length(); i++) {
					JSONObject object_dutylist = array_dutylist.getJSONObject(i);
					PersonInfo personinfo = new PersonInfo();
					personinfo.setCarperson(object_dutylist.optString("carname"));
					personinfo.setCarno(object_dutylist.optString("carno"));
					personinfo.setCarphone(object_dutylist.optString("carphone"));
					personinfo.setDutytype(object_dutylist.optString("dutytype"));
					personinfo.setCompanycode(object_dutylist.optString("insurecode"));
					personinfo.setLocalflag(object_dutylist.optString("localflag"));
					personinfo.setCompanyname(object_dutylist.optString("insurename"));
					if (object_dutylist.optString("dutytype").equals("0")) {
						personinfo.setDutytypestr("全责");
					} else if (object_dutylist.optString("dutytype").equals("1")) {
						personinfo.setDutytypestr("无责");
					} else if (object_dutylist.optString("dutytype").equals("2")) {
						personinfo.setDutytypestr("同责");
					}
					db.save(personinfo);
				}
				loadView();
			}
		} catch (JSONException e) {
			loadError();
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case Constants.CALL_REQUEST_SIGN:
			try {
				// Returning from the signature screen without data leaves data null. The
				// NullPointerException that follows is caught, and the button keeps its text.
				Bundle bundle = data.getExtras();
				int index = bundle.getInt("index");
				String photoname = bundle.getString("photoname");
				// Example: photoname "abc" loads Constants.SIGNPATH + "abc.jpg" and sets it as the
				// button background.
				String filename = photoname+ ".jpg";
				Bitmap bitmap = BitmapFactory.decodeFile(Constants.SIGNPATH+ filename);
				// Any index other than 0 updates the second button.
				if (index == 0) {
					btn_policepz_sign1.setBackgroundDrawable(new BitmapDrawable(bitmap));
					btn_policepz_sign1.setText("");
				} else {
					btn_policepz_sign2.setBackgroundDrawable(new BitmapDrawable(bitmap));
					btn_policepz_sign2.setText("");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Choosing the load option hides the party views and repeats the request; the other two
	 * callbacks do nothing beyond closing the dialog.
	 */
	private void loadError() {
		new MyDialog().creatDialog("快处单加载失败请点击重新加载", "加载", "取消",
				mActivity, new MyDialog.DialogImp() {

					@Override
					public void setPosotive() {
						setViewGone();
						request_kcd();
					}

					@Override
					public void setNegative() {

					}

					@Override
					public void onCancel() {

					}
				}).show();
	}

	private void setViewGone() {
		layout_cfs_view1.setVisibility(View.GONE);
		layout_cfs_view2.setVisibility(View.GONE);
		layout_cfs_btns1.setVisibility(View.GONE);
	}

	private void loadView() {
		personInfos = db.findAll(PersonInfo.class);
		// Any count other than two leaves the views hidden. Example: if entry 1 has localflag "1",
		// localIndex becomes 1, so entry 1 fills the first block and backs the first sign button,
		// and entry 0 fills the second block.
		if (personInfos.size() == 2) {
			layout_cfs_view1.setVisibility(View.VISIBLE);
			layout_cfs_view2.setVisibility(View.VISIBLE);
			layout_cfs_btns1.setVisibility(View.VISIBLE);

			for (int i = 0; i < personInfos.size(); i++) {
				if (personInfos.get(i).getLocalflag().equals("1")) {
					localIndex = i;
					text_policepz_name1.setText(personInfos.get(i).getCarperson());
					text_policepz_carno1.setText(personInfos.get(i).getCarno());
					text_policepz_zeren1.setText(personInfos.get(i).getDutytypestr());
					text_policepz_phone1.setText(personInfos.get(i).getCarphone());
					text_policepz_company1.setText(personInfos.get(i).getCompanyname());
				} else {
					text_policepz_name2.setText(personInfos.get(i).getCarperson());
					text_policepz_carno2.setText(personInfos.get(i).getCarno());
					text_policepz_zeren2.setText(personInfos.get(i).getDutytypestr());
					text_policepz_phone2.setText(personInfos.get(i).getCarphone());
					text_policepz_company2.setText(personInfos.get(i).getCompanyname());
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering balances the register call in initDB, so finshActivity is no longer called
		// on this instance after it is destroyed.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * The back key is consumed without action, so only iv_return, the reject flow or a matching
	 * finish event closes this screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_BACK ? true : super.onKeyDown(
				keyCode, event);
	}

}
