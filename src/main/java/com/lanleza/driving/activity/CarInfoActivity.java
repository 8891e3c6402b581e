/*
 * Collects a plate number, engine number, owner name and a photo of the vehicle licence, checks
 * them, and asks the server for the car's insurance information. The camera button has the camera
 * write a full-size image to camera.jpg. onActivityResult shrinks that image, saves it under a
 * time-based name and records the name in drivecardpath, which the confirm handler reads back as
 * the photo content. When the server returns resultcode 1, InsuranceInfoActivity opens for a
 * result, and an index of 0 coming back clears the form. The type extra, read in initDB, hides the
 * skip button and decides whether Back closes the page.
 */
package com.lanleza.driving.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.lanleza.driving.common.Constants;
import com.lanleza.driving.dialog.MyDialog;
import com.lanleza.driving.event.FinishActivityEvent;
import com.lanleza.driving.util.AsyncHttpUtil;
import com.lanleza.driving.util.CipherUtil;
import com.lanleza.driving.util.ConfigManager;
import com.lanleza.driving.util.InputVerifyUtil;
import com.lanleza.driving.util.MyUtil;
import com.lanleza.driving_simple.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class CarInfoActivity extends BaseActivity {

	private EditText edit_carinfo_carno;
	private EditText edit_carinfo_engine;
	private EditText edit_carinfo_person;
	private Button btn_carinfo_engine;
	private Button btn_carinfo_person;	
	private Button btn_carinfo_carcard;
	private Button btn_carinfo_confirm;
	private Button btn_carinfo_pass;
	private ImageView img_carinfo_carcard;
	private ImageView iv_return;
	private Spinner spi_carinfo_carno;
	
	/**
	 * Holds only the file name under Constants.MYINFOPATH of the last photo saved; it is null
	 * until a capture is written and is reset when the form is cleared.
	 */
	private String drivecardpath;
	/**
	 * Full plate: the spinner's selected prefix followed by carno1, the typed part trimmed and
	 * upper-cased; e.g. prefix "京" and typed " a12345" give "京A12345".
	 */
	private String carno;
	private String carno1;
	private String engine;
	private String person;
	/**
	 * Read in initDB from the launching intent; CARINFO_SET when the extra is absent.
	 */
	private int type;
	/**
	 * Created in the request's onStart and dismissed in both onSuccess and onFailure.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Request code that separates the camera result from Constants.CALL_REQUEST_CAR in
	 * onActivityResult.
	 */
	private static final int CAMERA = 105;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setWindow(true, true);
		setContentView(R.layout.carinfo);
		// initDB must run before initView because initView reads type to decide whether to hide
		// the skip button.
		initDB();
		initView();		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_return:
			finish();
			break;
		case R.id.btn_carinfo_engine:
			MyDialog.creatImageDialog(mActivity, R.drawable.prompt_engine);
			break;
		case R.id.btn_carinfo_person:
			MyDialog.creatImageDialog(mActivity, R.drawable.prompt_person);
			break;
		case R.id.btn_carinfo_carcard:
			Intent camera = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes the full image to this file, and onActivityResult decodes it and
			// then deletes it.
			camera.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Constants.MYINFOPATH, "camera.jpg")));// 相机把原图存入此文件
			startActivityForResult(camera, CAMERA);
			break;
		case R.id.btn_carinfo_confirm:
			carno1 = edit_carinfo_carno.getText().toString().trim().toUpperCase();
			engine = edit_carinfo_engine.getText().toString().trim();
			person = edit_carinfo_person.getText().toString().trim();
			carno = spi_carinfo_carno.getSelectedItem().toString() + carno1;
			// 读取行驶证照片
			String content_drive = null;
			// content_drive stays null if building the file or reading it throws, for example when
			// no photo has been taken yet.
			try {
				File fileImage_drive = new File(Constants.MYINFOPATH,drivecardpath);
				content_drive = MyUtil.getFileStr(mActivity, fileImage_drive);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Checks run in this order and the first failing one shows a single toast, so the
			// request is sent only when every field and the photo pass.
			if (!InputVerifyUtil.verifyCarno(carno)) {
				showToask("车牌号只能为6位数字、英文或中文字符");
			} else if (engine==null || engine.equals("")) {
				showToask("请输入发动机号");
			} else if (!InputVerifyUtil.verifyEngineno(engine)) {
				showToask("发动机号只能为20位以内数字或英文字母");
			} else if (person==null || person.equals("")) {
				showToask("请输入所有人姓名");
			} else if (!InputVerifyUtil.verifyName(person)) {
				showToask("姓名只能为20位以内中文或英文字符");
			} else if (drivecardpath==null || drivecardpath.equals("")) {
				showToask("请拍摄行驶证照片");
			} else if (content_drive==null) {
				showToask("未能找找到行驶证照片信息请重新拍摄照片");
			} else {			
				getCarinsureinfo(carno, engine, makeEntity(content_drive));
			}
			break;
		case R.id.btn_carinfo_pass:
			// Skip opens MainActivity and closes this page without sending anything.
			Intent intent = new Intent(mActivity, MainActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void initView() {
		edit_carinfo_carno = (EditText) findViewById(R.id.edit_carinfo_carno);
		edit_carinfo_engine = (EditText) findViewById(R.id.edit_carinfo_engine);
		edit_carinfo_person = (EditText) findViewById(R.id.edit_carinfo_person);
		btn_carinfo_engine = (Button) findViewById(R.id.btn_carinfo_engine);
		btn_carinfo_person = (Button) findViewById(R.id.btn_carinfo_person);
		btn_carinfo_carcard = (Button) findViewById(R.id.btn_carinfo_carcard);
		btn_carinfo_confirm = (Button) findViewById(R.id.btn_carinfo_confirm);
		btn_carinfo_pass = (Button) findViewById(R.id.btn_carinfo_pass);
		img_carinfo_carcard = (ImageView) findViewById(R.id.img_carinfo_carcard);
		iv_return = (ImageView) findViewById(R.id.iv_return);
		spi_carinfo_carno = (Spinner) findViewById(R.id.spi_carinfo_carno);
		spi_carinfo_carno.setAdapter(carPreAdapter);
		btn_carinfo_engine.setOnClickListener(this);
		btn_carinfo_person.setOnClickListener(this);
		btn_carinfo_carcard.setOnClickListener(this);
		btn_carinfo_confirm.setOnClickListener(this);
		btn_carinfo_pass.setOnClickListener(this);
		iv_return.setOnClickListener(this);
		if (type==Constants.CARINFO_SET) {
			btn_carinfo_pass.setVisibility(View.GONE);
		}
	}

	@Override
	public void initDB() {
		type=getIntent().getExtras().getInt("type", Constants.CARINFO_SET);
		// The method name given here must match finshActivity below, because that name is what
		// gets the event delivered.
		EventBus.getDefault().register(this,"finshActivity",FinishActivityEvent.class);
	}
	/**
	 * EventBus回调：收到指向本页面的关闭事件时结束页面
	 * @param event
	 */
	public void finshActivity( FinishActivityEvent event )
	{
		// Only an event naming this class closes the page, so events meant for other pages are
		// ignored.
		if (event.activityname.equals("CarInfoActivity")) {
			finish();
		}
	}
	
	/**
	 * 整理提交车辆信息
	 */
	public String makeEntity(String content_drive) {
		// Stays null and is returned as null if any put or the encoding throws.
		String entity = null;
		JSONObject jsonObject = new JSONObject();// 初始化
		JSONObject drivingLicense = new JSONObject();
		try {
			drivingLicense.put("data", content_drive);	
			jsonObject.put("userid", ConfigManager.getString(mActivity, "userid", ""));
			jsonObject.put("carno", carno);
			jsonObject.put("owner", person);
			jsonObject.put("engineno", engine);
			jsonObject.put("drivinglicense", drivingLicense);
			jsonObject.put("appkey", "YOUR_APP_KEY");
			// sn is the MD5 of a fixed string followed by the stored userid, the same scheme
			// getCarinsureinfo uses in its URL.
			jsonObject.put("sn", CipherUtil.encodeByMD5("YOUR_SN_SECRET"+ConfigManager.getString(mActivity, "userid", "")));
			// The whole JSON text is URL-encoded as UTF-8; the result goes to
			// InsuranceInfoActivity as the entity extra.
			entity = URLEncoder.encode(jsonObject.toString(), "UTF-8");
			System.out.println("提交车辆信息：" + jsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entity;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == CAMERA && resultCode == Activity.RESULT_OK) {  
			try {
				DateFormat df = new DateFormat();
				// The name comes from the capture time to the second, so each capture gets its own
				// file unless two captures fall in the same second.
				String name = df.format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
				Bitmap newbitmap = BitmapFactory.decodeFile(Constants.MYINFOPATH + "camera.jpg");// 相机存下的原图
				// The camera file is deleted right after decoding; only the in-memory bitmap is
				// used from here on.
				new File(Constants.MYINFOPATH, "camera.jpg").delete();
				// Scaled to exactly 640x480 whatever the photo's aspect ratio.
				Bitmap bm = Bitmap.createScaledBitmap(newbitmap, 640, 480, false);// 压缩尺寸
				FileOutputStream out = null;
        		File file = new File(Constants.MYINFOPATH, name);
				try {	
					out = new FileOutputStream(file);
					// JPEG at quality 55; returning before drivecardpath is set keeps the
					// previously recorded photo as the current one.
					if (!bm.compress(Bitmap.CompressFormat.JPEG, 55, out)) return;// 写入失败则不记下此文件
				} catch (Exception e) {
					e.printStackTrace();
					return;// 文件未能保存，不记下此文件
				}finally {
					try {
						// The finally block still runs on the early returns. If the stream was
						// never opened, out is null and the resulting exception is caught below.
						out.flush();
				        out.close();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
				// Recorded only after a successful write, so confirm never points at a file that
				// failed to save.
				drivecardpath = name;
				finalBitmap.display(img_carinfo_carcard, Constants.MYINFOPATH + name);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if (requestCode==Constants.CALL_REQUEST_CAR) {
			try {
				// An index of 0 is also the default when the extra is missing; in that case the
				// form, stored values and photo are all cleared for a new car.
				int index=data.getExtras().getInt("index", 0);
				if (index==0) {
					System.out.println("dfsadfsdfasf");
					edit_carinfo_carno.setText("");
					edit_carinfo_engine.setText("");
					edit_carinfo_person.setText("");
					carno=null;engine=null;person=null;drivecardpath=null;
					// An empty BitmapDrawable blanks the photo preview.
					img_carinfo_carcard.setImageDrawable(new BitmapDrawable());
				}				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
	   // Back is always consumed (true). In CARINFO_MAIN mode it does nothing, and in other modes
	   // it closes the page.
	   boolean isqi = true;
	   if(keyCode == KeyEvent.KEYCODE_BACK ) { 
		   if (type!=Constants.CARINFO_MAIN) {
			   finish();
		   }
	   }else{ 
	     isqi = super.onKeyDown(keyCode, event); 
	   } 
	   return isqi; 
	}

	/**
	 * 获取车辆承保信息
	 * @param carno   车牌号码
	 * @param engineno 发动机号
	 * @param entity   提交的车辆信息
	 */
	public void getCarinsureinfo(final String carno, final String engineno,final String entity) {
		// userid, appkey and sn follow the same scheme as makeEntity; the entity itself is not
		// sent here but passed on to the next page.
		String urlstr = Constants.URL + "getcarinsureinfo?" + 
				"userid=" + userid + 
				"&carno=" + carno + 
				"&engineno=" + engineno + 
				"&appkey=" + "YOUR_APP_KEY" + 
				"&sn="+CipherUtil.encodeByMD5("YOUR_SN_SECRET"+userid);
		
		new AsyncHttpUtil(mActivity).get_RequestHttp(urlstr, new AsyncHttpUtil.AsynyHttpInterface() {
			
			@Override
			public void onSuccess(Bundle bundle) {
				int resultcode = bundle.getInt("resultcode");
				String resdes = bundle.getString("resdes");
				String json_str = bundle.getString("json_str");
				System.out.println("获取承保信息请求串=" + json_str.toString());	
				
				// Only resultcode 1 opens the insurance page; any other code just shows the
				// server's resdes message.
				if (resultcode == 1) {
					Intent intent_info = new Intent(mActivity,InsuranceInfoActivity.class);
					intent_info.putExtra("result_str", json_str);
					intent_info.putExtra("type", type);
					intent_info.putExtra("carno", carno);
					intent_info.putExtra("engineno", engineno);
					intent_info.putExtra("person", person);
					intent_info.putExtra("entity", entity);
					// The result comes back to onActivityResult under Constants.CALL_REQUEST_CAR,
					// where index 0 clears the form.
					startActivityForResult(intent_info,Constants.CALL_REQUEST_CAR);
				}
				System.out.println("获取承保信息返回串:"+json_str);
				showToask(resdes);
				prodialogdis(progressDialog);
			}			
			
			@Override
			public void onFailure() {
				prodialogdis(progressDialog);
				showToask("网络连接失败，请检查网络连接");
			}

			@Override
			public void onStart() {
				progressDialog = showProgress("正在获取承保信息...");
			}
		});	
	}

}
