/*
 * Collects a car owner's profile (an avatar, name, sex, phone and a driving licence photo), checks
 * it and posts it to the server, then opens CarInfoActivity. Photos arrive in onActivityResult,
 * which scales each one to a JPEG under Constants.MYINFOPATH with a time-based name and keeps only
 * that name in headpicpath or carcardpath. The confirm button reads the form into the mine*
 * fields, validates them in order and calls request_IdCard, which reads both files back and posts
 * them as JSON. On resultcode 1 the HTTP callback messages MyHandler, which saves the fields
 * through MakeCarOwnerInfo and moves on; the skip button moves on without submitting.
 */
package com.lanleza.driving.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanleza.driving.common.Constants;
import com.lanleza.driving.common.MakeCarOwnerInfo;
import com.lanleza.driving.util.AsyncHttpUtil;
import com.lanleza.driving.util.CipherUtil;
import com.lanleza.driving.util.ConfigManager;
import com.lanleza.driving.util.InputVerifyUtil;
import com.lanleza.driving.util.MyUtil;
import com.lanleza.driving_simple.R;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 
 * 				完善个人信息
 * 
 *
 */
public class Mine_PersonInfoActivity extends BaseActivity{
	
	private ImageView iv_return;
	private ImageView img_personinfo_pic;//头像图片
	private ImageView img_personinfo_carcard;//驾驶证照片图片
	private EditText edit_personinfo_name;//姓名编辑框
	private RadioButton rb_personinfo_boy;//男
	private RadioButton rb_personinfo_girl;//女
	private EditText edit_personinfo_phone;//联系电话
	private Button btn_personinfo_takepic;//拍摄驾驶证照片
	private Button btn_personinfo_confirm;//确定
	private Button btn_personinfo_pass;//跳过
	
	private ProgressDialog progressDialog;
	private Handler handler;
	
	/**
	 * Filled from the form on confirm, then read both by request_IdCard and by MyHandler after a
	 * successful post.
	 */
	private String minename;
	private String minesex;
	private String minephone;
	/**
	 * Hold bare file names relative to Constants.MYINFOPATH, not full paths; null or empty means
	 * no photo yet, which blocks the confirm step.
	 */
	private String headpicpath;
	private String carcardpath;
	
	private AlertDialog alertDialog;
	/**
	 * Request codes that onActivityResult uses to tell the licence shot, the avatar camera shot
	 * and the gallery pick apart.
	 */
	private static int CAMERA=101;
	private static int PICTURE=102;
	private static int CARPIC=100;
	
	/**
	 * Filled from the result extras of the bank card and ID card screens
	 * (Constants.CALL_REQUEST_BANKCARD and CALL_REQUEST_IDCARD).
	 */
	private String name;
	private String banktype;
	private String bankno;
	private String bankpicpath;
	
	private String	idcardno;
	private String idcardpic_positive;
	private String idcardpic_reverse;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws when the
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setWindow(true,true);
		setContentView(R.layout.mine_personinfo);

		// initDB creates the handler that the success path of request_IdCard posts to, so it must
		// exist before any submit.
		initDB();
		initView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A gallery pick returns a content Uri, so the MediaStore DATA column is queried to get a
		// real file path that BitmapFactory can decode.
		if (requestCode == PICTURE && resultCode == Activity.RESULT_OK && data != null) {
			try {
				Uri selectedImage = data.getData();
				String[] filePathColumns = { MediaStore.Images.Media.DATA };
				Cursor c = getContentResolver().query(selectedImage, filePathColumns, null, null, null);
				c.moveToFirst();
				int columnIndex = c.getColumnIndex(filePathColumns[0]);
				String picturePath = c.getString(columnIndex);
				c.close();
				
				DateFormat df = new DateFormat();
				// The name has one-second resolution, so two images saved within the same second
				// get the same file name and the later one overwrites the earlier.
				String name = df.format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA))+".jpg";
				
				Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
				// Forced to 128x128 whatever the source aspect ratio; with filter false, scaling
				// is nearest-neighbour.
				Bitmap newbitmap = Bitmap.createScaledBitmap(bitmap, 128, 128, false);
				FileOutputStream fout = null;
				File file = new File(Constants.MYINFOPATH,name);
				try {
					fout = new FileOutputStream(file);
					// A return inside the try still runs the finally block, so the stream is
					// flushed and closed before leaving, and headpicpath keeps its old value.
					if (!newbitmap.compress(Bitmap.CompressFormat.JPEG, 95, fout)) return;//写入失败则不记下此文件
				} catch (Exception e) {
					e.printStackTrace();
					return;//文件未能保存，不记下此文件
				} finally{
					try{
						fout.flush();
						fout.close();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				// Reached only after the JPEG was written, so the field never names a file that
				// failed to save.
				headpicpath = name;
				finalBitmap.display(img_personinfo_pic,Constants.MYINFOPATH+name);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(requestCode == CAMERA && resultCode == Activity.RESULT_OK && data != null){
			try {
				DateFormat df = new DateFormat();
				String name = df.format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA))+".jpg";
				
				Bitmap bitmap = (Bitmap) data.getExtras().get("data");
				Bitmap newbitmap = Bitmap.createScaledBitmap(bitmap, 128, 128, false);
				FileOutputStream fout = null;
				File file = new File(Constants.MYINFOPATH,name);
				try {
					fout = new FileOutputStream(file);
					if (!newbitmap.compress(Bitmap.CompressFormat.JPEG, 95, fout)) return;//写入失败则不记下此文件
				} catch (Exception e) {
					e.printStackTrace();
					return;//文件未能保存，不记下此文件
				} finally{
					try{
						fout.flush();
						fout.close();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				headpicpath = name;
				finalBitmap.display(img_personinfo_pic,Constants.MYINFOPATH+name);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(requestCode == CARPIC && resultCode == Activity.RESULT_OK){
			try {
				DateFormat df = new DateFormat();
				String name = df.format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA))+".jpg";
				
				Bitmap bitmap = BitmapFactory.decodeFile(Constants.MYINFOPATH+"camera.jpg");//相机存下的原图
				// The bitmap is already decoded into memory, so the temporary camera.jpg can be
				// removed before the scaled copy is written.
				new File(Constants.MYINFOPATH, "camera.jpg").delete();
				// Scaled to 640x480 at JPEG quality 55, larger than the avatar but more
				// compressed; a portrait shot is stretched to landscape.
				Bitmap newbitmap = Bitmap.createScaledBitmap(bitmap, 640, 480, false);
				FileOutputStream fout = null;
				File file = new File(Constants.MYINFOPATH,name);
				try {
					fout = new FileOutputStream(file);
					if (!newbitmap.compress(Bitmap.CompressFormat.JPEG, 55, fout)) return;//写入失败则不记下此文件
				} catch (Exception e) {
					e.printStackTrace();
					return;//文件未能保存，不记下此文件
				} finally{
					try{
						fout.flush();
						fout.close();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				carcardpath = name;
				finalBitmap.display(img_personinfo_carcard,Constants.MYINFOPATH+name);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(requestCode == Constants.CALL_REQUEST_BANKCARD){
			try{
				name = data.getExtras().getString("name");
				banktype = data.getExtras().getString("banktype");
				bankno = data.getExtras().getString("bankno");
				bankpicpath = data.getExtras().getString("bankpicpath");
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}else if(requestCode == Constants.CALL_REQUEST_IDCARD){
			try{
				idcardno = data.getExtras().getString("idcardno");
				idcardpic_positive = data.getExtras().getString("idcardpic_positive");
				idcardpic_reverse = data.getExtras().getString("idcardpic_reverse");
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Created in onCreate, so it runs on the main thread, which lets the HTTP success callback
	 * start an activity and finish this one through it.
	 */
	public class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
			case Constants.HANDLER_SUCCESS:
				// Saves the form values together with the two photo file names once the server has
				// accepted them.
				MakeCarOwnerInfo.setInfo(mActivity, minename, minesex, minephone,carcardpath,headpicpath);
				Intent intent_main = new Intent(mActivity,CarInfoActivity.class);
				intent_main.putExtra("type", Constants.CARINFO_MAIN);
				startActivity(intent_main);
				finish();
				break;
			}
			super.handleMessage(msg);
		}
	}
	
	
	@Override
	public void initDB() {
		handler = new MyHandler();
	}

	
	@Override
	public void initView() {
		iv_return= (ImageView) this.findViewById(R.id.iv_return);
		img_personinfo_pic= (ImageView) this.findViewById(R.id.img_personinfo_pic);
		img_personinfo_carcard= (ImageView) this.findViewById(R.id.img_personinfo_carcard);
		edit_personinfo_name= (EditText) this.findViewById(R.id.edit_personinfo_name);
		rb_personinfo_boy= (RadioButton) this.findViewById(R.id.rb_personinfo_boy);
		rb_personinfo_girl= (RadioButton) this.findViewById(R.id.rb_personinfo_girl);
		edit_personinfo_phone= (EditText) this.findViewById(R.id.edit_personinfo_phone);
		btn_personinfo_takepic= (Button) this.findViewById(R.id.btn_personinfo_takepic);
		btn_personinfo_confirm= (Button) this.findViewById(R.id.btn_personinfo_confirm);
		btn_personinfo_pass= (Button) this.findViewById(R.id.btn_personinfo_pass);
		
		iv_return.setOnClickListener(this);
		img_personinfo_pic.setOnClickListener(this);
		btn_personinfo_takepic.setOnClickListener(this);
		btn_personinfo_confirm.setOnClickListener(this);
		btn_personinfo_pass.setOnClickListener(this);
		img_personinfo_pic.setOnClickListener(this);
		
		// Prefills the phone with the stored "owner_phone" value, or leaves it empty if none is
		// stored.
		edit_personinfo_phone.setText(ConfigManager.getString(mActivity, "owner_phone", ""));
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_return:
			finish();
			break;
		case R.id.img_personinfo_pic://更换头像
			creatPicDialog();
			break;
		case R.id.btn_personinfo_takepic://拍摄驾驶证照片
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes the full-size image to this file, and the CARPIC branch of
			// onActivityResult reads and deletes it.
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Constants.MYINFOPATH, "camera.jpg")));//相机把原图存入此文件
			startActivityForResult(camera, CARPIC);
			break;
		case R.id.btn_personinfo_confirm://确定提交
			minename = edit_personinfo_name.getText().toString().trim();
			minephone = edit_personinfo_phone.getText().toString().trim();
			// Sex is coded "0" for the boy button, "1" for the girl button and "2" when neither is
			// checked.
			if(rb_personinfo_boy.isChecked()){
				minesex = "0";
			}else if(rb_personinfo_girl.isChecked()){
				minesex = "1";
			}else{
				minesex = "2";
			}
			// The checks run in the order avatar, name, phone, licence photo; the first one that
			// fails shows a toast and stops the submit.
			if(headpicpath==null || headpicpath.equals("")){
				showToask("请设置您的头像");
				return;
			}
			if(minename==null || minename.equals("")){
				showToask("请输入您的姓名");
				return;
			}else{
				if(!InputVerifyUtil.verifyName(minename)){
					showToask("姓名只能为20位以内中文或英文字符");
					return;
				}
			}
			if(minephone==null || minephone.equals("")){
				showToask("请输入您的联系电话");
				return;
			}else{
				if(!InputVerifyUtil.verifyPhoneno(minephone)){
					showToask("请正确输入11位手机号码");
					return;
				}
			}
			if(carcardpath==null || carcardpath.equals("")){
				showToask("请拍摄驾驶证照片");
				return;
			}
			
			request_IdCard();
			
			break;
		case R.id.btn_personinfo_pass://跳过或暂时不完善
			Intent intent_main = new Intent(mActivity,CarInfoActivity.class);
			intent_main.putExtra("type", Constants.CARINFO_MAIN);
			startActivity(intent_main);
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 提交个人信息
	 */
	public void request_IdCard(){
		StringEntity entity = null;
		JSONObject jsonObject = new JSONObject();
		try {
			//填充请求参数
			//驾驶证照片信息
			JSONObject object_drivecard = new JSONObject();
			// Both photos are located by their stored names under MYINFOPATH; a null read from
			// MyUtil.getFileStr aborts before any request is sent.
			File fileImage_drive =new File(Constants.MYINFOPATH, carcardpath);
			String content_drive = MyUtil.getFileStr(mActivity, fileImage_drive);
			if(content_drive==null){
				showToask("未能找到驾驶证照片信息请重新拍摄");
				return;
			}
			object_drivecard.put("data", content_drive);
			//头像图片信息
			File fileImage_head =new File(Constants.MYINFOPATH, headpicpath);
			String content_head = MyUtil.getFileStr(mActivity, fileImage_head);
			if(content_head==null){
				showToask("未能 找到头像图片文件请重新选择");
				return;
			}
			jsonObject.put("head", content_head);
			
			// The body holds head as a string, driverlicense as an object with a data key, and
			// userid, name, phone, sex, appkey and sn.
			jsonObject.put("driverlicense", object_drivecard);
			
			jsonObject.put("userid", ConfigManager.getString(mActivity, "userid", ""));
			jsonObject.put("name", minename);
			jsonObject.put("phone", minephone);
			jsonObject.put("sex", minesex);
			
			jsonObject.put("appkey", "YOUR_APP_KEY");
			// sn is the MD5 of the app key, the app secret and the stored userid joined in that
			// order, with userid defaulting to empty.
			jsonObject.put("sn", CipherUtil.encodeByMD5("YOUR_APP_KEY"+"YOUR_APP_SECRET"+ConfigManager.getString(mActivity, "userid", "")));
			// The whole JSON text is URL-encoded as UTF-8 and sent as a plain string entity.
			entity = new StringEntity(URLEncoder.encode(jsonObject.toString(),"UTF-8"));
			System.out.println("提交个人信息请求串："+jsonObject.toString());//测试数据
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Posts to Constants.URL plus "personalinfor"; onStart opens the progress dialog that
		// onSuccess and onFailure later close.
		new AsyncHttpUtil(mActivity).post_RequestHttp(Constants.URL + "personalinfor", entity, new AsyncHttpUtil.AsynyHttpInterface() {
			@Override
			public void onSuccess(Bundle bundle) {
				int resultcode = bundle.getInt("resultcode");
				String resdes = bundle.getString("resdes");
				String json_str = bundle.getString("json_str");
				System.out.println("提交个人信息返回串:"+json_str);//测试数据
				// Only resultcode 1 counts as success; any other code shows the server's resdes
				// text and leaves the user on the form.
				if(resultcode == 1){
					handler.sendEmptyMessage(Constants.HANDLER_SUCCESS);//成功提交
				}else{
					showToask(resdes);
				}
				prodialogdis(progressDialog);
			}
			
			@Override
			public void onStart() {
				progressDialog = showProgress("正在提交个人信息...");
			}
			
			@Override
			public void onFailure() {
				prodialogdis(progressDialog);
				showToask("网络连接失败，请检查网络连接");
			}
		});
	}
	
	/**
	 * The listeners use the alertDialog field, which is assigned before show(), so a click can
	 * always reach the dialog it has to dismiss.
	 */
	public void  creatPicDialog(){
	    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
	    LinearLayout layout = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.dialog_picture, null);
	    TextView txt_dp_takepic = (TextView) layout.findViewById(R.id.txt_dp_takepic);
	    TextView txt_dp_choose = (TextView) layout.findViewById(R.id.txt_dp_choose);
	    TextView txt_dp_cancle = (TextView) layout.findViewById(R.id.txt_dp_cancle);
	    
	    txt_dp_takepic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// With no EXTRA_OUTPUT set, the result carries a thumbnail, which the CAMERA
				// branch of onActivityResult reads from the extras.
				startActivityForResult(camera, CAMERA);
			}
		});
	    
	    txt_dp_choose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				Intent picture = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// Opens the external image store for picking; the PICTURE branch of
				// onActivityResult resolves the returned Uri to a file path.
				startActivityForResult(picture, PICTURE);
			}
		});
	    
	    txt_dp_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	    
	    builder.setView(layout);
	    alertDialog = builder.create();
	    alertDialog.show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed by returning true, so the screen can only be left through the
		// return icon, the skip button or a successful submit.
		return keyCode == KeyEvent.KEYCODE_BACK ? true : super.onKeyDown(keyCode, event);
	}
	
}
