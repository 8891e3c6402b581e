/*
 * Shows the account details and ID photos passed in by the form screen and, on confirmation, posts
 * them with the stored user, accident and car numbers to the bankinfo endpoint. initDB copies the
 * intent extras into fields and initView then displays them, so that order is required. On a
 * result code of 1 it tells the form screen to finish, then moves on to a payment-wait or
 * other-info screen depending on the stored accident type.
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

import com.lanleza.driving.common.Constants;
import com.lanleza.driving.event.FinishActivityEvent;
import com.lanleza.driving.util.AsyncHttpUtil;
import com.lanleza.driving.util.CipherUtil;
import com.lanleza.driving.util.ConfigManager;
import com.lanleza.driving_simple.R;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.URLEncoder;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 事故报案->全责方账户信息填写->账户信息确认接口
 *
 */
public class Case_Insurance_InfoConfrimActivity extends BaseActivity{
	private TextView txt_accinfoconfirm_name,txt_accinfoconfirm_idcard,txt_accinfoconfirm_account,txt_accinfoconfirm_bank;
	private ImageView img_accinfoconfirm_pic1,img_accinfoconfirm_pic2;
	private Button btn_accinfoconfirm_sure;
	/**
	 * Each of these defaults to an empty string when its extra is absent; bankcode is only sent to
	 * the server, never shown.
	 */
	private String name,idcard,account,bankname,bankcode;
	private ProgressDialog progressDialog;
	private String positive,reverse;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setWindow(true, true);
		setContentView(R.layout.case_insurance_info_confirm);
		initDB();
		initView();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.btn_accinfoconfirm_sure: {
				//提交全责方账户信息
				post_Accidentinfo();
				break;
			}
		}
	}

	@Override
	public void initView() {
		txt_accinfoconfirm_name = (TextView) findViewById(R.id.txt_accinfoconfirm_name);
		txt_accinfoconfirm_idcard = (TextView) findViewById(R.id.txt_accinfoconfirm_idcard);
		txt_accinfoconfirm_account = (TextView) findViewById(R.id.txt_accinfoconfirm_account);
		txt_accinfoconfirm_bank = (TextView) findViewById(R.id.txt_accinfoconfirm_bank);
		img_accinfoconfirm_pic1 = (ImageView) findViewById(R.id.img_accinfoconfirm_pic1);
		img_accinfoconfirm_pic2 = (ImageView) findViewById(R.id.img_accinfoconfirm_pic2);
		btn_accinfoconfirm_sure = (Button) findViewById(R.id.btn_accinfoconfirm_sure);
		btn_accinfoconfirm_sure.setOnClickListener(this);
		txt_accinfoconfirm_name.setText(name);
		txt_accinfoconfirm_idcard.setText(idcard);
		txt_accinfoconfirm_account.setText(account);
		txt_accinfoconfirm_bank.setText(bankname);
		// The images are decoded straight from Constants.PHOTOPATH joined with the file names
		// received as extras.
		img_accinfoconfirm_pic1.setImageBitmap(BitmapFactory.decodeFile(Constants.PHOTOPATH + positive));
		img_accinfoconfirm_pic2.setImageBitmap(BitmapFactory.decodeFile(Constants.PHOTOPATH + reverse));
	}

	@Override
	public void initDB() {
		name = getIntent().getExtras().getString("name", "");
		idcard = getIntent().getExtras().getString("idcard", "");
		account = getIntent().getExtras().getString("account", "");
		bankname = getIntent().getExtras().getString("bankname", "");
		bankcode = getIntent().getExtras().getString("bankcode", "");
		positive = getIntent().getExtras().getString("positive", "");
		reverse = getIntent().getExtras().getString("reverse", "");
	}
	
	/**
	 * 提交全责方账户信息--接口
	 */
	public void post_Accidentinfo(){
		// Builds one JSON request with the user and accident fields and usertype 0. The account is
		// sent twice, as insuredaccount and as bankcardno. It also carries an appkey and sn, the
		// MD5 of a fixed key followed by userid. Each photo file that exists becomes a list entry
		// with Base64 content and an image type: 6 for the front and 7 for the back.
		StringEntity entity = null;
		JSONObject object = new JSONObject();
		JSONObject object2 = null;
		String userid = ConfigManager.getString(mActivity, "userid", "");
		try{
			object.put("userid", userid);
			object.put("accidentno", ConfigManager.getString(mActivity, "accidentno", ""));
			object.put("carno", ConfigManager.getString(mActivity, "carno", ""));
			object.put("idcardno", idcard);
			object.put("insuredname", name);
			object.put("insuredaccount", account);
			object.put("bankcardno", account);
			object.put("insurebank", bankcode);
			object.put("usertype", "0");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("sn", CipherUtil.encodeByMD5("YOUR_SIGN_KEY" + userid));
			JSONArray array = new JSONArray();
			//身份证正面照片
			object2 = new JSONObject();
			File imgFile1 = new File(Constants.PHOTOPATH, positive);
			// A missing file is skipped without any message, so the list may hold zero, one or two
			// entries.
			if(imgFile1.exists()){
				try(RandomAccessFile fa = new RandomAccessFile(imgFile1, "r")){
					ByteArrayOutputStream outStream = new ByteArrayOutputStream();
					fa.seek(0);
					int len;
					byte[] bb = new byte[2048];
					// Reads 2048 bytes at a time until read returns -1; for example, a 5000-byte
					// file arrives as 2048, 2048 and 904 bytes.
					while(true) {
						len = fa.read(bb, 0, 2048);
						if(len == -1)
							break;
						outStream.write(bb, 0, len);
					}
					// Base64.DEFAULT inserts line breaks into the encoded content.
					object2.put("content", Base64.encodeToString(outStream.toByteArray(), Base64.DEFAULT));
					object2.put("imgtype", "6");
					array.put(object2);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			//身份证反面照片
			object2 = new JSONObject();
			File imgFile2 = new File(Constants.PHOTOPATH, reverse);
			if(imgFile2.exists()){
				try(RandomAccessFile fa = new RandomAccessFile(imgFile2, "r")){
					ByteArrayOutputStream outStream = new ByteArrayOutputStream();
					fa.seek(0);
					int len;
					byte[] bb = new byte[2048];
					while(true) {
						len = fa.read(bb, 0, 2048);
						if(len == -1)
							break;
						outStream.write(bb, 0, len);
					}
					object2.put("content", Base64.encodeToString(outStream.toByteArray(), Base64.DEFAULT));
					object2.put("imgtype", "7");
					array.put(object2);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			object.put("list", array);
			// The whole JSON text is URL-encoded as UTF-8 and sent as the raw request body, so the
			// receiver must URL-decode it before parsing.
			entity = new StringEntity(URLEncoder.encode(object.toString(), "UTF-8"));
		}catch(Exception e){
			e.printStackTrace();
		}
	new AsyncHttpUtil(mActivity).post_RequestHttp(Constants.URL + "bankinfo", entity,
				new AsyncHttpUtil.AsynyHttpInterface(){
					@Override
					public void onSuccess(Bundle extras) {
						// Only resultcode 1 counts as success; for any other code the server's
						// resdes message is still shown and this screen stays open.
						int resultcode = extras.getInt("resultcode");
						String resdes=extras.getString("resdes");
						String json_str = extras.getString("json_str");
						System.out.println("提交全责方账户信息返回串:"+json_str);
						if(resultcode==1){
							String type=ConfigManager.getString(mActivity, "accidenttype", "");
							// This is posted before the next screen starts, so the form closes
							// through its finshActivity handler and is no longer in the back
							// stack.
							EventBus.getDefault().post(new FinishActivityEvent("Case_Insurance_InfoActivity"));
							// An accident type of "0" leads to the payment-wait screen; every
							// other value, including an unset one, goes to the other-info screen.
							if(type.equals("0")){
								Intent intent = new Intent(mActivity, Case_Insurance_PayWaitActivity.class);
								startActivity(intent);
								finish();
							}else{
								Intent intent = new Intent(mActivity, Case_Insurance_OtherInfoActivity.class);
								startActivity(intent);
								finish();
							}
						}
						showToask(resdes);
						prodialogdis(progressDialog);
					}
					@Override
					public void onStart() {
						// The dialog is created only when the request starts; onSuccess and
						// onFailure dismiss the one created here.
						progressDialog = showProgress("正在提交全责方账户信息...");
					}
					@Override
					public void onFailure() {
						prodialogdis(progressDialog);
						showToask("网络连接失败，请检查网络连接");
					}
		});
	}
}
