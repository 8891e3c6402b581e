/*
 * Shows and edits the user's own profile: name, phone, sex, a head picture and a driving-licence
 * photo. onCreate loads the saved values from ConfigManager into fields and binds them to the
 * views. It then asks the server for the current profile, which refills the views and downloads
 * both pictures. New pictures come back through onActivityResult and are shrunk into timestamped
 * JPEG files under Constants.MYINFOPATH; only their file names are kept. The text watcher, the
 * radio listener and typeChange compare the views with the loaded values and the picture flags to
 * show or hide the confirm button. Confirm validates the input before request_IdCard posts it, and
 * MyHandler stores it locally on success.
 */
package com.lanleza.driving.activity;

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
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

public class Mine_MyInfoActivity extends BaseActivity {
	private ImageView iv_return, img_myinfo_pic,img_myinfo_carcard;
	private EditText edit_myinfo_name, edit_myinfo_phone;
	private RadioGroup edit_myinfo_sex;
	private RadioButton rb_myinfo_boy, rb_myinfo_girl;
	private Button btn_myinfo_takepic,btn_myinfo_confirm;
	private ProgressDialog progressDialog;
	private MyHandler handler;
	/**
	 * Loaded or last-submitted profile values; minesex is "0", "1" or "". The two path fields hold
	 * bare file names that are joined with Constants.MYINFOPATH wherever a file is opened.
	 */
	private String minename, minesex, minephone , carcardpath , headpicpath;
	private AlertDialog alertDialog;
	/**
	 * Request codes that let onActivityResult tell the head-picture camera, the gallery pick and
	 * the licence camera apart.
	 */
	private static int CAMERA = 101;
	private static int PICTURE = 102;
	private static int CARPIC = 100;

	/**
	 * Set once a new picture has been saved locally and never cleared in this class, so from then
	 * on the confirm button stays visible even if the texts return to their loaded values.
	 */
	private boolean headPicChanged = false;
	private boolean carCardChanged = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setWindow(true, true);
		setContentView(R.layout.mine_personinfo1);
		// initDB must run before initView, because initView calls minesex.equals and fills the
		// views from the values initDB reads; getInfo comes last so its callbacks find the views
		// in place.
		initDB();
		initView();
		getInfo();
	}
	 

	

	/** 点击响应 **/
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_return:
			finish();
			break;
		case R.id.img_myinfo_pic:
			creatPicDialog();
			break;
		case R.id.btn_myinfo_takepic://拍摄驾驶证照片
			// The full-size shot goes to camera.jpg so the CARPIC branch can read it back from
			// disk instead of from the result intent.
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Constants.MYINFOPATH, "camera.jpg")));// 相机把原图存入此文件
			startActivityForResult(camera, CARPIC);
			break;
		case R.id.btn_myinfo_confirm:
			// Current input replaces the loaded values here even when a check below fails, so
			// later comparisons in the watcher and typeChange use what was typed at the last
			// confirm.
			minename = edit_myinfo_name.getText().toString();
			minephone= edit_myinfo_phone.getText().toString();
			// Sex is sent as "0" for the first button, "1" for the second and "" when neither is
			// checked; no check below rejects the empty value.
			if(rb_myinfo_boy.isChecked()){
				minesex= "0";
			}else if(rb_myinfo_girl.isChecked()){
				minesex ="1";
			}else{
				minesex ="";
			}
			// Each check shows a toast and breaks out of the switch, so request_IdCard runs only
			// when all six pass, in this order: head picture, name present, name format, phone
			// present, phone format, licence photo.
			if(headpicpath==null ||headpicpath.equals("")){
				showToask("请设置您的头像");
				break;
			}
			if(minename==null ||minename.equals("")){
				showToask("请输入您的姓名");
				break;
			}
			if(!InputVerifyUtil.verifyName(minename)){
				showToask("姓名只能为20位以内中文或英文字符");
				break;
			}
			if(minephone==null ||minephone.equals("")){
				showToask("请输入您的联系电话");
				break;
			}
			if(!InputVerifyUtil.verifyPhoneno(minephone)){
				showToask("请正确输入11位手机号码");
				break;
			}
			if( carcardpath ==null || carcardpath.equals("")){
				showToask("请拍摄驾驶证照片");
				break;
			}
			request_IdCard();
			break;
		default:
			break;
		}
	}

	public void initView() {
		iv_return=(ImageView) findViewById(R.id.iv_return);
		img_myinfo_pic=(ImageView) findViewById(R.id.img_myinfo_pic);
		img_myinfo_carcard = (ImageView) findViewById(R.id.img_myinfo_carcard);
		edit_myinfo_name=(EditText) findViewById(R.id.edit_myinfo_name);
		edit_myinfo_phone=(EditText) findViewById(R.id.edit_myinfo_phone);
		edit_myinfo_sex=(RadioGroup) findViewById(R.id.edit_myinfo_sex);
		rb_myinfo_boy=(RadioButton) findViewById(R.id.rb_myinfo_boy);
		rb_myinfo_girl=(RadioButton) findViewById(R.id.rb_myinfo_girl);
		btn_myinfo_takepic=(Button) findViewById(R.id.btn_myinfo_takepic);
		btn_myinfo_confirm=(Button) findViewById(R.id.btn_myinfo_confirm);
		btn_myinfo_takepic.setOnClickListener(this);
		btn_myinfo_confirm.setOnClickListener(this);
		img_myinfo_pic.setOnClickListener(this);
		iv_return.setOnClickListener(this);
		
		// When the new choice matches the loaded sex, typeChange(true) decides from the texts and
		// picture flags; a different choice shows the confirm button. If neither button is
		// checked, nothing changes.
		edit_myinfo_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(rb_myinfo_boy.isChecked()){
					if(minesex.equals("0")){
						typeChange(true);
					}else{
						btn_myinfo_confirm.setVisibility(View.VISIBLE);
					}
				}else if(rb_myinfo_girl.isChecked()){
					if(minesex.equals("1")){
						typeChange(true);
					}else{
						btn_myinfo_confirm.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		
		// These texts are set before the watcher is attached further down, so they do not change
		// the confirm button.
		edit_myinfo_name.setText(minename);
		edit_myinfo_phone.setText(minephone);
		// The radio listener is already attached, so checking the stored sex calls
		// typeChange(true); with the texts just set and no picture changed, that hides the confirm
		// button.
		if(minesex.equals("0")){
			rb_myinfo_boy.setChecked(true);
		}else if(minesex.equals("1")){
			rb_myinfo_girl.setChecked(true);
		}else{
			rb_myinfo_boy.setChecked(false);
			rb_myinfo_girl.setChecked(false);
		}
		// A picture is shown only when its file is already on disk; getPic fills these views later
		// from the server.
		try {
			File file1 = new File(Constants.MYINFOPATH, headpicpath);
			if (file1.exists()) {//本地已有则直接显示
				finalBitmap.display(img_myinfo_pic, Constants.MYINFOPATH + headpicpath);
			} 
			File file2 = new File(Constants.MYINFOPATH, carcardpath);
			if (file2.exists()) {//本地已有则直接显示
				finalBitmap.display(img_myinfo_carcard, Constants.MYINFOPATH + carcardpath);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		edit_myinfo_name.addTextChangedListener(watcher);
		edit_myinfo_phone.addTextChangedListener(watcher);
		// This runs after the watcher is attached, so the change triggers it: if owner_phone
		// differs from the info_phone value, the confirm button becomes visible.
		edit_myinfo_phone.setText(ConfigManager.getString(mActivity, "owner_phone",""));
	}

	public void initDB() {
		// Created on the thread running onCreate, the UI thread, so handleMessage also runs there
		// and may touch views and preferences.
		handler = new MyHandler();
		// getPic writes downloaded picture names back under these same two keys.
		carcardpath = ConfigManager.getString(mActivity, "info_drivecard", "");
		headpicpath = ConfigManager.getString(mActivity, "info_headpic", "");
		minename = ConfigManager.getString(mActivity, "info_name", "");
		minephone = ConfigManager.getString(mActivity, "info_phone", "");
		minesex = ConfigManager.getString(mActivity, "info_sex", "");
	}
	
	public class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only a successful submit stores the values locally; any other message, such as
			// HANDLER_ERROR, does nothing here.
			case Constants.HANDLER_SUCCESS://提交信息成功
				MakeCarOwnerInfo.setInfo(mActivity, minename, minesex, minephone, carcardpath, headpicpath);
				break;
			}
			super.handleMessage(msg);
		}
	}
	
	/**
	 * All three options share the alertDialog field, and each click dismisses it before doing its
	 * own step.
	 */
	public void creatPicDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        LinearLayout lyother = (LinearLayout) LayoutInflater.from(mActivity)
                .inflate(R.layout.dialog_picture, null);
        TextView txt_dp_takepic = (TextView) lyother.findViewById(R.id.txt_dp_takepic);
        TextView txt_dp_choose = (TextView) lyother.findViewById(R.id.txt_dp_choose);
        TextView txt_dp_cancle = (TextView) lyother.findViewById(R.id.txt_dp_cancle);
        //拍照
        txt_dp_takepic.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
                // No EXTRA_OUTPUT is given, so the camera returns its picture as the "data" extra
                // that the CAMERA branch reads.
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(camera, CAMERA);
            }
        });
        //相册
        txt_dp_choose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
                // Picks from the external image store; onActivityResult resolves the returned URI
                // to a file path.
                Intent picture = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(picture, PICTURE);
            }
        });
        //取消
        txt_dp_cancle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        builder.setView(lyother);
        alertDialog = builder.create();
        alertDialog.show();
    }
	/**
     * 设置回调
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch writes a shrunk JPEG under a timestamped name and records the name only
        // afterwards; an exception before that is printed and leaves the fields as they were.
        if(requestCode==PICTURE){
        	if (resultCode == RESULT_OK) {
                if (data != null) {
                    try {
                        Uri selectedImage = data.getData();
                        // The MediaStore DATA column gives the picture's file path, which
                        // BitmapFactory then decodes directly.
                        String[] filePathColumns = {MediaStore.Images.Media.DATA};
                        Cursor c = getContentResolver().query(selectedImage, filePathColumns, null, null, null);
                        c.moveToFirst();
                        int columnIndex = c.getColumnIndex(filePathColumns[0]);
                        String picturePath = c.getString(columnIndex);
                        c.close();
                        DateFormat df = new DateFormat();// 获取时间
                        // The name is a yyyyMMdd_HHmmss stamp plus .jpg, so two pictures saved in
                        // the same second share one file name.
                        String name = df.format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
                        Bitmap bitmap = BitmapFactory.decodeFile(picturePath); // 此处就是进行压缩
                        // Scaled to exactly 128 by 128 without keeping the aspect ratio, so a 400
                        // by 300 photo is stretched into a square.
                        Bitmap newbitmap = Bitmap.createScaledBitmap(bitmap, 128, 128, false);// 设置图片尺寸
                        FileOutputStream fileOut = null;
                        File file = new File(Constants.MYINFOPATH, name);
                        try {
                            fileOut = new FileOutputStream(file);
                            if (!newbitmap.compress(Bitmap.CompressFormat.JPEG, 95, fileOut)) return;// 压缩质量(1~100)；写入失败则不记下此文件
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;// 文件未能保存，不记下此文件
                        } finally {
                            try {
                                fileOut.flush();
                                fileOut.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Reached only after compress succeeded, so a failed save keeps the old
                        // picture name and flag.
                        headpicpath = name;
                        finalBitmap.display(img_myinfo_pic, Constants.MYINFOPATH + name);
                        headPicChanged = true ;
                        btn_myinfo_confirm.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }else if(requestCode==CAMERA){
        	if (resultCode == RESULT_OK) {
                if (data != null) {
                    try {
                        DateFormat df = new DateFormat();// 获取时间
                        String name = df.format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
                        // The CAMERA request set no output file, so the picture is the camera's
                        // own small bitmap from the extras.
                        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                        // 此处就是进行压缩
                        Bitmap newbitmap = Bitmap.createScaledBitmap(bitmap, 128, 128, false);// 设置图片尺寸
                        FileOutputStream fileOut = null;
                        File file = new File(Constants.MYINFOPATH, name);
                        try {
                            fileOut = new FileOutputStream(file);
                            if (!newbitmap.compress(Bitmap.CompressFormat.JPEG, 95, fileOut)) return;// 压缩质量(1~100)；写入失败则不记下此文件
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;// 文件未能保存，不记下此文件
                        } finally {
                            try {
                                fileOut.flush();
                                fileOut.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        headpicpath = name;
                        finalBitmap.display(img_myinfo_pic, Constants.MYINFOPATH + name);
                        headPicChanged = true ;
                        btn_myinfo_confirm.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }else if(requestCode == CARPIC){
        	// There is no null check on data here: with EXTRA_OUTPUT set, the picture is read from
        	// camera.jpg on disk, not from the intent.
        	if (resultCode == RESULT_OK) {
                    try {
                        DateFormat df = new DateFormat();// 获取时间
                        String name = df.format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
                        Bitmap bitmap = BitmapFactory.decodeFile(Constants.MYINFOPATH + "camera.jpg");// 相机存下的原图
                        // camera.jpg is removed once decoded, so only the timestamped copy below
                        // stays.
                        new File(Constants.MYINFOPATH, "camera.jpg").delete();
                        // 此处就是进行压缩
                        Bitmap newbitmap = Bitmap.createScaledBitmap(bitmap, 640, 480, false);// 设置图片尺寸
                        FileOutputStream fileOut = null;
                        File file = new File(Constants.MYINFOPATH, name);
                        try {
                            fileOut = new FileOutputStream(file);
                            if (!newbitmap.compress(Bitmap.CompressFormat.JPEG, 55, fileOut)) return;// 压缩质量(1~100)；写入失败则不记下此文件
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;// 文件未能保存，不记下此文件
                        } finally {
                            try {
                                fileOut.flush();
                                fileOut.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        carcardpath = name;
                        finalBitmap.display(img_myinfo_carcard, Constants.MYINFOPATH + name);
                        carCardChanged = true ;
                        btn_myinfo_confirm.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        }
    }
    
	/**
	 * Both picture files are read first, and the method returns with a toast if either yields
	 * null, so no request is sent without them; the licence goes in a nested driverlicense object
	 * under "data", the head picture at top level under "head".
	 */
	public void request_IdCard() {
		StringEntity entity = null;
		JSONObject jsonObject = new JSONObject();
		try {
			JSONObject object_drivecard = new JSONObject();
			File fileImage_drive = new File(Constants.MYINFOPATH,carcardpath);
			String content_drive = MyUtil.getFileStr(mActivity, fileImage_drive);
			if (content_drive == null) {
				showToask("未能找到驾驶证照片信息请重新拍摄");
				return;
			}else {
				object_drivecard.put("data", content_drive);
			}
			File fileImage_head = new File(Constants.MYINFOPATH, headpicpath);
			String content_head = MyUtil.getFileStr(mActivity, fileImage_head);
			if (content_head == null) {
				showToask("未能 找到头像图片文件请重新选择");
				return;
			}else {
				jsonObject.put("head", content_head);
			}
			
			jsonObject.put("driverlicense", object_drivecard);
			jsonObject.put("userid", ConfigManager.getString(mActivity, "userid", ""));
			jsonObject.put("name",minename);
			jsonObject.put("phone", minephone);
			jsonObject.put("sex", minesex);
			jsonObject.put("appkey", "YOUR_APP_KEY");
			// sn is the MD5 of the app key, the app secret and the user id joined in that order;
			// getInfo builds the same value for its query.
			jsonObject.put("sn", CipherUtil.encodeByMD5("YOUR_APP_KEY" + "YOUR_APP_SECRET" + ConfigManager.getString(mActivity, "userid", "")));
			// The whole JSON text is URL-encoded as UTF-8 before it becomes the body, so the
			// server receives percent-encoded JSON.
			entity = new StringEntity(URLEncoder.encode(jsonObject.toString(), "UTF-8"));
			System.out.println("提交個人信息请求串：" + jsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		AsyncHttpUtil ahu = new AsyncHttpUtil(mActivity);
		// onStart opens the progress dialog that both onSuccess and onFailure close; only
		// resultcode 1 counts as success and makes MyHandler store the submitted values.
		ahu.post_RequestHttp(Constants.URL + "personalinfor", entity,new AsyncHttpUtil.AsynyHttpInterface() {
					public void onSuccess(Bundle bundle) {
						int resultcode = bundle.getInt("resultcode");
						String resdes = bundle.getString("resdes");
						String json_str = bundle.getString("json_str");
						System.out.println("提交個人信息返回串:" + json_str);
						if (resultcode == 1) {// 返回数据正确
							// 进行相关操作
							handler
									.sendEmptyMessage(Constants.HANDLER_SUCCESS);
						} else {// 获取数据失败
							handler
							.sendEmptyMessage(Constants.HANDLER_ERROR);
						}
						// The server's message is shown for both result codes.
						showToask(resdes);
						prodialogdis(progressDialog);
					}
					public void onStart() {
						progressDialog = showProgress("正在提交個人信息...");
					}
					@Override
					public void onFailure() {
						prodialogdis(progressDialog);
						showToask("网络连接失败，请检查网络连接");
						handler.sendEmptyMessage(Constants.HANDLER_ERROR);
					}
				});
	}
	
	/**
	 * With istext true, the button hides only when both texts equal the loaded values and no
	 * picture changed. With false, only the checked radio button is compared with minesex; for
	 * example, loaded "0" with the second button checked shows the button. If neither button is
	 * checked, the button is left as it is.
	 */
	private void typeChange(boolean istext){
		if(istext){
			String name=edit_myinfo_name.getText().toString();
	        String phone =edit_myinfo_phone.getText().toString();
	        if(name.equals(minename)&&phone.equals(minephone) 
	        		&& !carCardChanged && !headPicChanged){
	                btn_myinfo_confirm.setVisibility(View.GONE);
	        }else{
	                btn_myinfo_confirm.setVisibility(View.VISIBLE);
	        }
		}else{
			if(rb_myinfo_boy.isChecked()){
				if(minesex.equals("0")){
					btn_myinfo_confirm.setVisibility(View.GONE);
				}else{
					btn_myinfo_confirm.setVisibility(View.VISIBLE);
				}
			}else if(rb_myinfo_girl.isChecked()){
				if(minesex.equals("1")){
					btn_myinfo_confirm.setVisibility(View.GONE);
				}else{
					btn_myinfo_confirm.setVisibility(View.VISIBLE);
				}
			}
		}
		
	}
	private TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Both fields are compared, not just the edited one; only when texts and pictures are
            // all unchanged does the sex choice decide visibility.
            if(edit_myinfo_name.getText().toString().equals(minename)&&edit_myinfo_phone.getText().toString().equals(minephone)
            		&& !carCardChanged && !headPicChanged){
                typeChange(false);
            }else{
                btn_myinfo_confirm.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    
    /**
	 * 获取个人信息及图片信息
	 */
	public void getInfo() {
		AsyncHttpUtil ahu = new AsyncHttpUtil(mActivity);
		// Sends userid, appkey and sn as GET query parameters, with sn computed as in
		// request_IdCard.
		ahu.get_RequestHttp(Constants.URL + "getpersonalinfor" + "?"
				+ "userid=" + ConfigManager.getString(mActivity, "userid", "")
				+ "&" + "appkey=" + "YOUR_APP_KEY" + "&" + "sn="
				+ CipherUtil.encodeByMD5("YOUR_APP_KEY"
						+ "YOUR_APP_SECRET"
						+ ConfigManager.getString(mActivity, "userid", "")),
				new AsyncHttpUtil.AsynyHttpInterface() {
					public void onSuccess(Bundle bundle) {
						int resultcode = bundle.getInt("resultcode");
						String resdes = bundle.getString("resdes");
						String json_str = bundle.getString("json_str");
						System.out.println("获取个人信息返回串="
								+ json_str.toString());
						if (resultcode == 1) {// 返回数据正确
							JSONObject object;
							try {
								object = new JSONObject(json_str);
								String picpath = object.optString("headurl");
								// driverlicense may be absent, and its URL is then the empty
								// string passed on to getPic.
								String drivepath = object.optJSONObject("driverlicense") == null ? "" : object.optJSONObject("driverlicense").optString("url");
								String name = object.optString("name");
								String phone = object.optString("phone");
								String sex = object.optString("sex");
								// Stores the fetched text values through MakeCarOwnerInfo with
								// both picture paths empty; getPic records the picture names after
								// each download succeeds.
								MakeCarOwnerInfo.setInfo(mActivity,
										name, sex, phone, "", "");

								// Setting these texts runs the watcher, which compares them with
								// the values initDB loaded, not with the fetched ones, so a server
								// value that differs shows the confirm button.
								if(edit_myinfo_name!=null)
									edit_myinfo_name.setText(name);
								if(edit_myinfo_phone!=null)
									edit_myinfo_phone.setText(phone);
								if(edit_myinfo_sex!=null && rb_myinfo_boy!=null && rb_myinfo_girl!=null){
									if(sex.equals("0")){
										rb_myinfo_boy.setChecked(true);
									}else if(sex.equals("1")){
										rb_myinfo_girl.setChecked(true);
									}else{
										rb_myinfo_boy.setChecked(false);
										rb_myinfo_girl.setChecked(false);
									}
								}
								
								DateFormat df = new DateFormat();
								// The 1 and 2 suffixes keep the two downloads in separate files
								// even when both names get the same second's stamp.
								String name1 = df.format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA)) + "1.jpg";
								getPic(name1 , picpath , 0);
								String name2 = df.format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA)) + "2.jpg";
								getPic(name2 , drivepath ,1);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} 
						// resdes is shown for any result code, while a network failure passes
						// silently.
						showToask(resdes);
							
					}

					public void onStart() {
					}
					@Override
					public void onFailure() {
					}
				});
	}
	/**
	 * index 0 treats the download as the head picture and any other value as the licence photo.
	 * The file name goes to ConfigManager in every success case, but the path field changes only
	 * while the matching view exists.
	 */
	public void getPic(final String drivecardname, String drivecardurl ,final int index) {
		// 请求图片
		AsyncHttpUtil downLoadUtil = new AsyncHttpUtil(mActivity);
		downLoadUtil.downFile(drivecardurl, drivecardname,new AsyncHttpUtil.AsynyDownloadInterface() {
					public void onSuccess(Bundle bundle) {
						if (index == 0) {// 头像
							ConfigManager.put(mActivity, "info_headpic",
									drivecardname);
							if(img_myinfo_pic!=null){
								finalBitmap.display(img_myinfo_pic, Constants.MYINFOPATH+ drivecardname);
								headpicpath = drivecardname;
							}
						} else {// 驾驶证
							ConfigManager.put(mActivity, "info_drivecard",
									drivecardname);
							if(img_myinfo_carcard!=null){
								finalBitmap.display(img_myinfo_carcard, Constants.MYINFOPATH+ drivecardname);
								carcardpath = drivecardname;
							}
						}
					}

					public void onProgress(int total_size, int down_length) {
					}

					public void onStart() {

					}

					@Override
					public void onFailure() {
					}
				}, 2);
	}
}
