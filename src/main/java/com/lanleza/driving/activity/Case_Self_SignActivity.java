/*
 * Shows a two-party signing page for a self-handled accident, where each party's name, plate,
 * company and duty text are loaded from the local PersonInfo table. initDB fills personMap before
 * initView reads it, and onCreate keeps that order. Each sign button opens Case_SignActivity, and
 * onActivityResult shows the returned signature image on the matching button and clears its text.
 * The next button continues only once both button texts are empty. In imitate mode it then goes
 * straight to insurance selection; otherwise postZeRen uploads each party's duty and signature
 * image first.
 */
package com.lanleza.driving.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanleza.driving.application.ExampleApplication;
import com.lanleza.driving.common.Constants;
import com.lanleza.driving.db.PersonInfo;
import com.lanleza.driving.event.FinishActivityEvent;
import com.lanleza.driving.util.AsyncHttpUtil;
import com.lanleza.driving.util.CipherUtil;
import com.lanleza.driving.util.ConfigManager;
import com.lanleza.driving.util.DateUtil;
import com.lanleza.driving.util.MyUtil;
import com.lanleza.driving_simple.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class Case_Self_SignActivity extends ImitateBaseActivity {
	
	/**
	 * Sent as appkey and, together with APP_SECRET and userid, hashed into the sn field of the
	 * duty upload.
	 */
	private static final String APP_KEY = "YOUR_APP_KEY";
	private static final String APP_SECRET = "YOUR_APP_SECRET";
	
	private TextView text_sfs_name1, text_sfs_name2;
	private TextView text_sfs_carno1, text_sfs_carno2;
	private TextView text_sfs_zeren1, text_sfs_zeren2;
	private TextView text_sfs_company1, text_sfs_company2;
	private ImageView iv_return;
	private Button btn_sfs_sign1, btn_sfs_sign2;
	private Button btn_sfs_next;
	private ProgressDialog progressDialog;
	private FinalDb db;
	/**
	 * Holds every PersonInfo row, while personMap keeps only the last row seen for each localflag
	 * value.
	 */
	private List<PersonInfo> infos = new ArrayList<PersonInfo>();
	private HashMap<String, PersonInfo> personMap = new HashMap<String, PersonInfo>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setWindow( true, true);
		setContentView(R.layout.case_self_form_sign);
		// Must run before initView, because initView reads the "1" and "0" entries of personMap.
		initDB();
		initView();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_return://回退
			finish();
			break;
		case R.id.btn_sfs_sign1:
			Intent intent = new Intent(mActivity,Case_SignActivity.class);
			// Party "1" signs with index 0, so the result updates btn_sfs_sign1; party "0" below
			// uses index 1 and btn_sfs_sign2.
			intent.putExtra("title", personMap.get("1").getCarperson());
			intent.putExtra("type", 1);
			intent.putExtra("index", 0);
			intent.putExtra("licenseno", personMap.get("1").getCarno());
			startActivityForResult(intent, Constants.CALL_REQUEST_SIGN);
			break;
		case R.id.btn_sfs_sign2:
			Intent intent1 = new Intent(mActivity,Case_SignActivity.class);
			intent1.putExtra("title", personMap.get("0").getCarperson());
			intent1.putExtra("index", 1);
			intent1.putExtra("type", 1);
			intent1.putExtra("licenseno", personMap.get("0").getCarno());
			startActivityForResult(intent1, Constants.CALL_REQUEST_SIGN);
			break;
		case R.id.btn_sfs_next://下一页
			// onActivityResult clears a button's text once its signature is shown, so any
			// non-empty text means that party has not signed yet.
			if (!btn_sfs_sign1.getText().equals("")
					|| !btn_sfs_sign2.getText().equals("")) {
				showToask("请签名!");
				break;
			}
			// Imitate mode skips the upload but still closes the same two earlier pages as a
			// successful upload does, and it passes the flag on.
			if(isImitate){//仿真模式
				EventBus.getDefault().post(new FinishActivityEvent("Case_Self_PersonInfoActivity"));//关闭事故责任信息填写
				EventBus.getDefault().post(new FinishActivityEvent("Case_Self_PanZeActivity"));//关闭自行处理判责页面
				Intent intent3 = new Intent(mActivity,Case_Insurance_ChooseActivity.class);
				intent3.putExtra("type", 0);
				intent3.putExtra("isImitate",isImitate);
				startActivity(intent3);
				finish();
			}else{
				postZeRen();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void initView() {
		text_sfs_name1 = (TextView) findViewById(R.id.text_sfs_name1);
		text_sfs_name2 = (TextView) findViewById(R.id.text_sfs_name2);
		text_sfs_carno1 = (TextView) findViewById(R.id.text_sfs_carno1);
		text_sfs_carno2 = (TextView) findViewById(R.id.text_sfs_carno2);
		text_sfs_zeren1 = (TextView) findViewById(R.id.text_sfs_zeren1);
		text_sfs_zeren2 = (TextView) findViewById(R.id.text_sfs_zeren2);
		text_sfs_company1 = (TextView) findViewById(R.id.text_sfs_company1);
		text_sfs_company2 = (TextView) findViewById(R.id.text_sfs_company2);
		iv_return = (ImageView) findViewById(R.id.iv_return);
		btn_sfs_sign1 = (Button) findViewById(R.id.btn_sfs_sign1);
		btn_sfs_sign2 = (Button) findViewById(R.id.btn_sfs_sign2);
		btn_sfs_next = (Button) findViewById(R.id.btn_sfs_next);
		iv_return.setOnClickListener(this);
		btn_sfs_next.setOnClickListener(this);
		btn_sfs_sign1.setOnClickListener(this);
		btn_sfs_sign2.setOnClickListener(this);
		
		// Card 1 shows the record whose localflag is "1", and card 2 the record whose flag is "0".
		text_sfs_name1.setText(personMap.get("1").getCarperson());
		text_sfs_carno1.setText(personMap.get("1").getCarno());
		text_sfs_company1.setText(personMap.get("1").getCompanyname());
		text_sfs_zeren1.setText(personMap.get("1").getDutytypestr());
		text_sfs_name2.setText(personMap.get("0").getCarperson());
		text_sfs_carno2.setText(personMap.get("0").getCarno());
		text_sfs_company2.setText(personMap.get("0").getCompanyname());
		text_sfs_zeren2.setText(personMap.get("0").getDutytypestr());
	}

	/**
	 * 初始化db
	 */
	@Override
	public void initDB() {
		db = FinalDb.create(mActivity);
		// Clears the map first so repeated calls cannot keep entries from an earlier read.
		personMap.clear();
		infos = db.findAll(PersonInfo.class);
		// Rows with other flags are skipped. If two rows share a flag, the later one replaces the
		// earlier in the map; for example, three rows flagged "1", "0", "1" leave the third row
		// under "1".
		for (int i = 0; i < infos.size(); i++) {
			if (infos.get(i).getLocalflag().equals("1")) {
				personMap.put("1", infos.get(i));
			} else if (infos.get(i).getLocalflag().equals("0")) {
				personMap.put("0", infos.get(i));
			}

		}
	}

	/**
	 * 提交自处责任信息
	 */
	private void postZeRen() {
		StringEntity entity = null;
		JSONObject jsonObject = new JSONObject();
		JSONArray array = new JSONArray();
		try {
			// Builds one dutylist entry per row in infos, not per map entry, so three stored rows
			// produce three entries.
			for (int i = 0; i < infos.size(); i++) {
				JSONObject object = new JSONObject();
				object.put("carno", infos.get(i).getCarno());
				object.put("dutytpe", infos.get(i).getDutytype());
				object.put("date", DateUtil.getDateTime());
				object.put("lon", ExampleApplication.application.getLongitude());
				object.put("lat", ExampleApplication.application.getLatitude());
				// Signature files are looked up by the party's name under Constants.SIGNPATH with
				// a .jpg suffix.
				File fileImage = new File(Constants.SIGNPATH, infos.get(i)
						.getCarperson()
						+ ".jpg");
				String content = MyUtil.getFileStr(mActivity, fileImage);
				// One missing signature stops the whole upload with a toast, and no request is
				// sent.
				if (content == null) {
					showToask("未能找到自行处理签名图片请重新拍摄");
					return;
				}
				object.put("content", content);
				array.put(object);
			}
			jsonObject.put("dutylist", array);
			jsonObject.put("userid", userid);
			jsonObject.put("accidentno", ConfigManager.getString(mActivity,
					"accidentno", ""));
			jsonObject.put("appkey", APP_KEY);
			jsonObject.put("sn", CipherUtil.encodeByMD5(APP_KEY
					+ APP_SECRET + userid));
			// The JSON text is URL-encoded as UTF-8 and the encoded string becomes the request
			// body.
			entity = new StringEntity(URLEncoder.encode(jsonObject.toString(),
					"UTF-8"));
			System.out.println("提交自处责任信息请求串："+jsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		AsyncHttpUtil aHttpUtil = new AsyncHttpUtil(mActivity);
		// Posts to the dutyinfo path of Constants.URL. The callbacks share progressDialog: onStart
		// creates it, and onSuccess or onFailure dismisses it.
		aHttpUtil.post_RequestHttp(Constants.URL + "dutyinfo", entity, new AsyncHttpUtil.AsynyHttpInterface() {
			@Override
			public void onSuccess(Bundle bundle) {
				int resultcode = bundle.getInt("resultcode");
				String resdes = bundle.getString("resdes");
				String json_str = bundle.getString("json_str");
				System.out.println("提交自处责任信息返回串:"+json_str);
				// A resultcode of 1 counts as success; any other value shows the server's resdes
				// message and keeps this page open.
				if (resultcode == 1) {
					EventBus.getDefault().post(new FinishActivityEvent("Case_Self_PersonInfoActivity"));//关闭事故责任信息填写
					EventBus.getDefault().post(new FinishActivityEvent("Case_Self_PanZeActivity"));//关闭自行处理判责页面
					Intent intent = new Intent(mActivity,Case_Insurance_ChooseActivity.class);
					intent.putExtra("type", 0);
					startActivity(intent);
					finish();
				} else {
					showToask(resdes);
				}
				prodialogdis(progressDialog);
			}

			@Override
			public void onStart() {
				progressDialog = showProgress("正在提交责任信息。。。");
			}

			@Override
			public void onFailure() {
				prodialogdis(progressDialog);
				showToask("网络连接失败，请检查网络连接");
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case Constants.CALL_REQUEST_SIGN:
			try {
				// If signing returns without data, the lookup throws, the catch below absorbs it,
				// and neither button changes.
				int index = data.getExtras().getInt("index");
				String photoname = data.getExtras().getString("photoname");
				Bitmap bitmap = BitmapFactory.decodeFile(
						Constants.SIGNPATH + photoname + ".jpg");
				// Index 0 was sent by the first sign button, so any other index updates the second
				// button.
				if (index == 0) {
					btn_sfs_sign1.setBackgroundDrawable(new BitmapDrawable(bitmap));
					btn_sfs_sign1.setText("");
				} else {
					btn_sfs_sign2.setBackgroundDrawable(new BitmapDrawable(bitmap));
					btn_sfs_sign2.setText("");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
		// Called after the signature handling for every request code.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
