/*
 * Shows the details passed from Case_Insurance_OtherInfoActivity for a final check and, on the
 * sure button, posts them with both ID-card photos to the bankinfo endpoint. initDB copies the
 * extras into fields and must run before initView, which writes those fields into the views and
 * decodes the two photos from Constants.PHOTOPATH. post_Accidentinfo builds one JSON body. A
 * success result closes the form screen through EventBus, opens Case_Insurance_PayWaitActivity and
 * finishes this screen.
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

public class Case_Insurance_OtherInfoConfrimActivity extends BaseActivity {
	private TextView txt_accotherinfoconfirm_name;
	private TextView txt_accotherinfoconfirm_idcard;
	private TextView txt_accotherinfoconfirm_account;
	private TextView txt_accotherinfoconfirm_bank;
	private ImageView img_accotherinfoconfirm_pic1;
	private ImageView img_accotherinfoconfirm_pic2;
	private Button btn_accotherinfoconfirm_sure;
	
	private String name;
	private String idcard;
	private String account;
	private String bankname;
	private String bankcode;
	private String positive;
	private String reverse;
	
	private ProgressDialog progressDialog; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setWindow(true,true);
		setContentView(R.layout.case_insurance_otherinfo_confirm);
		
		//1.初始化数据
		initDB();
		//2.初始化组件
		initView();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_accotherinfoconfirm_sure:
			post_Accidentinfo();
			break;
		
		}
	}

	@Override
	public void initView() {
		txt_accotherinfoconfirm_name=(TextView)findViewById(R.id.txt_accotherinfoconfirm_name);
		txt_accotherinfoconfirm_idcard=(TextView)findViewById(R.id.txt_accotherinfoconfirm_idcard);
		txt_accotherinfoconfirm_account=(TextView)findViewById(R.id.txt_accotherinfoconfirm_account);
		txt_accotherinfoconfirm_bank=(TextView)findViewById(R.id.txt_accotherinfoconfirm_bank);
		img_accotherinfoconfirm_pic1=(ImageView)findViewById(R.id.img_accotherinfoconfirm_pic1);
		img_accotherinfoconfirm_pic2=(ImageView)findViewById(R.id.img_accotherinfoconfirm_pic2);
		btn_accotherinfoconfirm_sure=(Button)findViewById(R.id.btn_accotherinfoconfirm_sure);
		
		btn_accotherinfoconfirm_sure.setOnClickListener(this);
	
		txt_accotherinfoconfirm_name.setText(name);
		txt_accotherinfoconfirm_idcard.setText(idcard);
		txt_accotherinfoconfirm_account.setText(account);
		txt_accotherinfoconfirm_bank.setText(bankname);
		img_accotherinfoconfirm_pic1.setImageBitmap(BitmapFactory.decodeFile(Constants.PHOTOPATH+positive));
		img_accotherinfoconfirm_pic2.setImageBitmap(BitmapFactory.decodeFile(Constants.PHOTOPATH+reverse));
	}

	@Override
	public void initDB() {
		// Each missing extra becomes an empty string, so the views show blanks rather than null.
		name=getIntent().getExtras().getString("name","");
		idcard=getIntent().getExtras().getString("idcard","");
		account=getIntent().getExtras().getString("account","");
		bankname=getIntent().getExtras().getString("bankname","");
		bankcode=getIntent().getExtras().getString("bankcode","");
		positive=getIntent().getExtras().getString("positive","");
		reverse=getIntent().getExtras().getString("reverse","");
	}
	
	//***************************************************联网操作***********************************************************
	public void post_Accidentinfo(){
		StringEntity params = null;
		JSONObject params_json = new JSONObject();
		// userid is read once because it goes both into the body and into the sn digest.
		String userid=ConfigManager.getString(mActivity, "userid", "");
		try {
			params_json.put("userid", userid);
			// accidentno and carno_other come from values stored earlier in ConfigManager, not
			// from this form.
			params_json.put("accidentno",ConfigManager.getString(mActivity, "accidentno", ""));
			params_json.put("carno",ConfigManager.getString(mActivity, "carno_other", ""));
			
			params_json.put("idcardno", idcard);
			params_json.put("insuredname", name);
			params_json.put("insuredaccount", account);
			// The same account number is sent under two keys, insuredaccount and bankcardno.
			params_json.put("bankcardno", account);
			params_json.put("insurebank", bankcode);
			
			params_json.put("usertype", "1");
			params_json.put("appkey","YOUR_APP_KEY");
			// sn is the MD5 of the app key, the salt and the userid joined in that order, so an
			// empty userid still yields a digest of the first two.
			String sn="YOUR_APP_KEY"+"YOUR_SN_SALT"+userid;
			params_json.put("sn",CipherUtil.encodeByMD5(sn));
		
			JSONArray imgarry=new JSONArray();
				JSONObject image1_json=new JSONObject();
				File imagefile1 = new File(Constants.PHOTOPATH, positive);
				// A missing file skips its entry, so list can hold zero, one or two images. The
				// front photo is tagged imgtype 6 and the back 7.
				if(imagefile1.exists()){
					try (RandomAccessFile randomFile= new RandomAccessFile(imagefile1, "r")) {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
							randomFile.seek(0);
							byte[] bb = new byte[2048];  
							int c = 0;
							// Reads the whole file into memory in chunks of up to 2048 bytes,
							// until read returns -1 at end of file. Only c bytes are written each
							// time, so a 5000-byte file is copied as 2048, 2048 and 904.
							while ((c = randomFile.read(bb, 0, 2048)) != -1) {  
								baos.write(bb, 0, c);
							}
							// Base64.DEFAULT inserts line breaks into the encoded text. A read
							// error drops only this image, because its catch sits inside the
							// existence check.
							image1_json.put("content", Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT));
							image1_json.put("imgtype", "6");
							imgarry.put(image1_json);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				JSONObject image2_json=new JSONObject();
				File imagefile2 = new File(Constants.PHOTOPATH, reverse);
				if(imagefile2.exists()){
					try (RandomAccessFile randomFile= new RandomAccessFile(imagefile2, "r")) {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
							randomFile.seek(0);
							byte[] bb = new byte[2048];  
							int c = 0;
							while ((c = randomFile.read(bb, 0, 2048)) != -1) {  
								baos.write(bb, 0, c);
							}
							image2_json.put("content", Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT));
							image2_json.put("imgtype", "7");
							imgarry.put(image2_json);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			params_json.put("list", imgarry);
			// The whole JSON text is URL-encoded as UTF-8 and sent as the raw body, so the
			// receiving side has to decode it before parsing.
			params = new StringEntity(URLEncoder.encode(params_json.toString(), "UTF-8"));
			System.out.println("提交无责方账户信息请求串："+params_json.toString());
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		
		AsyncHttpUtil asyncHttpUtil=new AsyncHttpUtil(mActivity);
		// onStart shows the dialog that onSuccess and onFailure dismiss.
		asyncHttpUtil.post_RequestHttp(Constants.URL + "bankinfo", params,new AsyncHttpUtil.AsynyHttpInterface() {
			@Override
			public void onSuccess(Bundle bundle) {
				int resultcode=bundle.getInt("resultcode");
				String resdes=bundle.getString("resdes");
				String json_str=bundle.getString("json_str");
				System.out.println("提交无责方账户信息返回串:"+json_str);
				// Only resultcode 1 counts as success. Any other code just shows resdes and leaves
				// this screen open for another try.
				if(resultcode==1){
					// Closes the form screen, which still sits below this one. PayWait is started
					// without a json_str extra.
					EventBus.getDefault().post(new FinishActivityEvent("Case_Insurance_OtherInfoActivity"));
					Intent intent = new Intent(mActivity,Case_Insurance_PayWaitActivity.class);
					startActivity(intent);
					finish();
				}
				// The toast and dismissal also run on success, because finish does not end this
				// method.
				showToask(resdes);
				prodialogdis(progressDialog);
			}
			@Override
			public void onStart() {
				progressDialog=showProgress("正在提交无责方账户信息...");
			}
			@Override
			public void onFailure() {
				prodialogdis(progressDialog);
				showToask("网络连接失败，请检查网络连接");
			}
		});
	}
	
}
