/*
 * Shows the two parties of an accident and sends their signatures. initDB reads every PersonInfo
 * from the local FinalDb and keys them by local flag "1" or "0", and initView fills names, plates,
 * duty types and signature images from those two records. The images are jpg files under
 * Constants.SIGNPATH named after each person. On submit in imitate mode it skips the network,
 * closes the sign screen through an EventBus event and opens the insurance choice screen with type
 * 0. Otherwise postZeRen posts one signature entry per stored record to "signprocesspaper" and, on
 * result code 1, takes the same navigation.
 */
package com.lanleza.driving.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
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
import com.lanleza.driving_simple.R;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 确认责任信息Activity
 */
public class Case_Police_ConfirmActivity extends ImitateBaseActivity
{

	/**
	 * FinalDb handle, opened in initDB, that supplies the PersonInfo records.
	 */
	private FinalDb db;
	/** 车辆1姓名 */
	private TextView text_policeconfirm_name1;
	/** 车辆2姓名 */
	private TextView text_policeconfirm_name2;
	/** 车辆1车牌号 */
	private TextView text_policeconfirm_carno1;
	/** 车辆2车牌号 */
	private TextView text_policeconfirm_carno2;
	/** 车辆1责任类型 */
	private TextView text_policeconfirm_zeren1;
	/** 车辆2责任类型 */
	private TextView text_policeconfirm_zeren2;
	/** 返回按钮 */
	private ImageView iv_return;
	/** 提交快处单签名按钮 */
	private Button btn_policeconfirm_submit;
	/** 车辆1签名图片 */
	private ImageView img_policeconfirm_sign1;
	/** 车辆2签名图片 */
	private ImageView img_policeconfirm_sign2;
	/**
	 * All stored PersonInfo rows; postZeRen sends one entry for each row, including rows whose
	 * flag is neither "1" nor "0".
	 */
	private List<PersonInfo> infos = new ArrayList<PersonInfo>();
	/**
	 * Keyed by localflag "1" or "0"; a later row with the same flag overwrites an earlier one.
	 */
	private HashMap<String, PersonInfo> personMap = new HashMap<String, PersonInfo>();
	private ProgressDialog progressDialog;
	/**
	 * Read from the "auto2" intent extra and sent as valicode for every party whose flag is not
	 * "1".
	 */
	private String auto2;

	/**
	 * @Title: onCreate
	 * @Description: overide onCreate
	 * @param savedInstanceState
	 * @return void
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);  
		this.setWindow(true, true);
		this.setContentView(R.layout.case_police_form_confirm);
		// initDB must come first, because initView reads personMap.
		this.initDB();
		this.initView();
	}

	/**
	 * @Title: onClick
	 * @Description: overide onClick
	 * @param v
	 * @return void
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.iv_return:
			this.finish();

			break;
		case R.id.btn_policeconfirm_submit:
		// 提交快处单签名
			if(isImitate){
				// Posted on the default EventBus, naming Case_Police_SignActivity, for whichever
				// subscriber handles FinishActivityEvent.
				EventBus.getDefault().post(new FinishActivityEvent("Case_Police_SignActivity"));
				Intent intent = new Intent(mActivity,Case_Insurance_ChooseActivity.class);
				intent.putExtra("isImitate", isImitate);
				intent.putExtra("type", 0);
				startActivity(intent);
				this.finish();
				return;
				}
			this.postZeRen();
			break;
		}
	}

	/**
	 * @Title: initView
	 * @Description: overide initView
	 * @return void
	 */
	@Override
	public void initView() {
		text_policeconfirm_name1 = (TextView) this.findViewById(R.id.text_policeconfirm_name1);
		text_policeconfirm_name2 = (TextView) this.findViewById(R.id.text_policeconfirm_name2);
		text_policeconfirm_carno1 = (TextView) this.findViewById(R.id.text_policeconfirm_carno1);
		text_policeconfirm_carno2 = (TextView) this.findViewById(R.id.text_policeconfirm_carno2);
		text_policeconfirm_zeren1 = (TextView) this.findViewById(R.id.text_policeconfirm_zeren1);
		text_policeconfirm_zeren2 = (TextView) this.findViewById(R.id.text_policeconfirm_zeren2);
		iv_return = (ImageView) this.findViewById(R.id.iv_return);
		btn_policeconfirm_submit = (Button) this.findViewById(R.id.btn_policeconfirm_submit);
		img_policeconfirm_sign1 = (ImageView) this.findViewById(R.id.img_policeconfirm_sign1);
		img_policeconfirm_sign2 = (ImageView) this.findViewById(R.id.img_policeconfirm_sign2);

		iv_return.setOnClickListener(this);
		btn_policeconfirm_submit.setOnClickListener(this);
		
		// Side 1 shows the flag "1" record and side 2 the flag "0" record; both keys must be
		// present, or get returns null and these calls throw.
		text_policeconfirm_name1.setText(personMap.get("1").getCarperson());
		text_policeconfirm_carno1.setText(personMap.get("1").getCarno());
		text_policeconfirm_zeren1.setText(personMap.get("1").getDutytypestr());
		text_policeconfirm_name2.setText(personMap.get("0").getCarperson());
		text_policeconfirm_carno2.setText(personMap.get("0").getCarno());
		text_policeconfirm_zeren2.setText(personMap.get("0").getDutytypestr());
		
		// The file name is carperson plus ".jpg", the same file postZeRen uploads; decodeFile
		// returns null when the file cannot be decoded, leaving the image empty.
		img_policeconfirm_sign1.setImageBitmap(BitmapFactory.decodeFile(Constants.SIGNPATH + personMap.get("1").getCarperson() + ".jpg"));
		img_policeconfirm_sign2.setImageBitmap(BitmapFactory.decodeFile(Constants.SIGNPATH + personMap.get("0").getCarperson() + ".jpg"));
	}

	/**
	 * @Title: initDB
	 * @Description: overide initDB
	 * @return void
	 */
	@Override
	public void initDB() {
		
		// The intent must carry extras, since getExtras is used without a check.
		auto2 = this.getIntent().getExtras().getString("auto2");
		db = FinalDb.create(mActivity);
		// Both collections are cleared and infos is then replaced, so repeated calls do not pile
		// up entries.
		personMap.clear();
		infos.clear();
		infos = db.findAll(PersonInfo.class);
		for(int i = 0; i < infos.size(); i++){
			// equals is called on localflag, so every stored record needs a non-null flag.
			if(infos.get(i).getLocalflag().equals("1")){
				personMap.put("1", infos.get(i));
			}else if(infos.get(i).getLocalflag().equals("0")){
				personMap.put("0", infos.get(i));
			}
		}
		
	}
	/**
	 * Builds the signature JSON for all records in infos and posts it, URL-encoded, to the server.
	 */
	private void postZeRen(){
		StringEntity entity = null;
		JSONObject jsonObject = new JSONObject();
		JSONArray array = new JSONArray();
		try {
			for(int i = 0; i < infos.size(); i++){
				JSONObject object =new JSONObject();
				object.put("licenseno", infos.get(i).getCarno());
				// Each entry's sign time is taken when that entry is built.
				object.put("signtime", DateUtil.getDateTime());
				object.put("phoneno",infos.get(i).getCarphone());
				// The flag "1" party sends an empty valicode, and every other party sends auto2.
				if(infos.get(i).getLocalflag().equals("1")){
					object.put("valicode","");
				}else{
					object.put("valicode",auto2);
				}
				object.put("latx",ExampleApplication.application.getLatitude());
				object.put("lngy",ExampleApplication.application.getLongitude());
				File fileImage = new File(Constants.SIGNPATH, infos.get(i).getCarperson() + ".jpg");
				if (fileImage.exists()) {
					try (ByteArrayOutputStream baos = new ByteArrayOutputStream();
							RandomAccessFile randFile = new RandomAccessFile(fileImage, "rw")) {
						// Reads in 2048-byte chunks and writes only the c bytes actually read,
						// e.g. a 5000-byte file yields 2048, 2048 and 904, then -1 ends the loop.
						randFile.seek(0);
						byte[] bb = new byte[2048];
						while (true) {
							int c = randFile.read(bb, 0, 2048);
							if (c == -1) break;
							baos.write(bb, 0, c);
						}
						// Base64.DEFAULT wraps the encoded text with line breaks.
						object.put("content", Base64.encodeToString(baos.toByteArray(),Base64.DEFAULT));
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					System.out.println("快处单签名图片文件不存在");
				}
				array.put(object);
			}
			jsonObject.put("signlist", array);
			// userid, accidentno and paperno come from ConfigManager and default to "".
			jsonObject.put("userid", ConfigManager.getString(mActivity, "userid", ""));
			jsonObject.put("accidentno", ConfigManager.getString(mActivity, "accidentno", ""));
			jsonObject.put("paperno", ConfigManager.getString(mActivity, "now_police_paperno", ""));
			jsonObject.put("appkey", "YOUR_APP_KEY");
			// sn is the MD5 of the app key, the app secret and userid, concatenated in that order.
			jsonObject.put("sn", CipherUtil.encodeByMD5("YOUR_APP_KEY" + "YOUR_APP_SECRET" + ConfigManager.getString(mActivity, "userid", "")));
			// The whole JSON text is URL-encoded before it goes into the entity, so the body is
			// percent-encoded rather than raw JSON.
			entity = new StringEntity(URLEncoder.encode(jsonObject.toString(),"UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		new AsyncHttpUtil(mActivity).post_RequestHttp(Constants.URL + "signprocesspaper", entity, new AsyncHttpUtil.AsynyHttpInterface() {

			@Override
			public void onSuccess(Bundle bundle) {
				int resultcode = bundle.getInt("resultcode");
				String resdes = bundle.getString("resdes");
				String json_str = bundle.getString("json_str");
				System.out.println("提交快处单签名返回串:" + json_str);
				// Only result code 1 moves on; unlike imitate mode, the intent carries no
				// isImitate extra.
				if (resultcode == 1) {
					EventBus.getDefault().post(new FinishActivityEvent("Case_Police_SignActivity"));
					Intent intent = new Intent(mActivity,Case_Insurance_ChooseActivity.class);
					intent.putExtra("type", 0);
					startActivity(intent);
					Case_Police_ConfirmActivity.this.finish();
				} else {
					showToask(resdes);
				}
				// The progress dialog is dismissed in both branches.
				prodialogdis(progressDialog);
			}

			@Override
			public void onStart() {
				progressDialog = showProgress("正在快处单签名信息。。。");
			}

			@Override
			public void onFailure() {
				prodialogdis(progressDialog);
				showToask("网络连接失败，请检查网络连接");
			}
		});
	}
}
