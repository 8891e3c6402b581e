/*
 * Shows the details of one car handed in by the launching Intent and lets the user delete it.
 * onCreate calls initDB to read the CarInfo, then initView fills the labels from it. Tapping the
 * delete label posts a signed JSON request to the server's deletecar endpoint. A result code of 1
 * removes the local FinalDb row for that car number and closes the screen. The two hint buttons
 * only pop up an image dialog.
 */
package com.lanleza.driving.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanleza.driving.db.CarInfo;
import com.lanleza.driving.dialog.MyDialog;
import com.lanleza.driving.util.AsyncHttpUtil;
import com.lanleza.driving.util.CipherUtil;
import com.lanleza.driving.util.ConfigManager;
import com.lanleza.driving.common.Constants;
import com.lanleza.driving_simple.R;

import java.net.URLEncoder;

import net.tsz.afinal.FinalDb;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 车辆信息查看页
 */
public class Mine_CarInfoActivity extends BaseActivity{
	
	private ImageView iv_return ;
	private Button  btn_minecarinfo_frameno, btn_minecarinfo_time;
	private TextView txt_minecarinfo_edit ;
	private TextView txt_minecarinfo_carno ;
	private TextView txt_minecarinfo_engine ;
	private TextView txt_minecarinfo_cvlicompany ;
	private TextView txt_minecarinfo_businesscompany ;
	
	/**
	 * Opened in the request's onStart callback and dismissed in onSuccess or onFailure.
	 */
	private ProgressDialog progressDialog ; 
	private EditText edit_minecarinfo_frameno,edit_minecarinfo_time ;
	/**
	 * Set once in initDB and read by initView and request_delect, so it must not be null after
	 * creation.
	 */
	private CarInfo carinfo ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置无标题
		setWindow(true, true);
		setContentView(R.layout.mine_carinfo);
		
		// initDB must run before initView, because initView reads fields of carinfo.
		initDB();
		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_return:
			//返回
			finish();
			break;
		case R.id.txt_minecarinfo_edit:
			//删除车辆信息
			request_delect();
			break;
		case R.id.btn_minecarinfo_frameno:
			// Both hint buttons show the same launcher-icon image dialog.
			MyDialog.creatImageDialog(mActivity, R.drawable.ic_launcher);
			break;
		case R.id.btn_minecarinfo_time:
			MyDialog.creatImageDialog(mActivity, R.drawable.ic_launcher);
			break;

		default:
			break;
		}
	}

	@Override
	@SuppressLint("DefaultLocale")
	public void initView() {
		edit_minecarinfo_frameno = (EditText)findViewById(R.id.edit_minecarinfo_frameno);
		edit_minecarinfo_time = (EditText)findViewById(R.id.edit_minecarinfo_time);

		btn_minecarinfo_frameno = (Button)findViewById(R.id.btn_minecarinfo_frameno);
		btn_minecarinfo_time = (Button)findViewById(R.id.btn_minecarinfo_time);
		iv_return = (ImageView)findViewById(R.id.iv_return);
		txt_minecarinfo_edit = (TextView)findViewById(R.id.txt_minecarinfo_edit);
		txt_minecarinfo_carno = (TextView)findViewById(R.id.txt_minecarinfo_carno);
		txt_minecarinfo_engine = (TextView)findViewById(R.id.txt_minecarinfo_engine);
		txt_minecarinfo_cvlicompany = (TextView)findViewById(R.id.txt_minecarinfo_cvlicompany);
		txt_minecarinfo_businesscompany = (TextView)findViewById(R.id.txt_minecarinfo_businesscompany);

		btn_minecarinfo_frameno.setOnClickListener(this);
		btn_minecarinfo_time.setOnClickListener(this);
		iv_return.setOnClickListener(this);
		txt_minecarinfo_edit.setOnClickListener(this);
		
		// The two edit fields start empty, and nothing in this class reads them back.
		edit_minecarinfo_frameno.setText("");
		edit_minecarinfo_time.setText("");
		txt_minecarinfo_carno.setText(carinfo.getCarno());
		txt_minecarinfo_engine.setText(carinfo.getEnginno());
		txt_minecarinfo_cvlicompany.setText(carinfo.getJqxname());
		txt_minecarinfo_businesscompany.setText(carinfo.getSyxname());
	}

	@Override
	public void initDB() {
		// The caller must put a serialized CarInfo under the key "carinfo", as Mine_CarnoActivity
		// does; with no extras at all, getExtras() returns null.
		carinfo = (CarInfo) getIntent().getExtras().getSerializable("carinfo");
	}
	
	// ===============================内部方法===================================

	  public void request_delect(){
		  StringEntity entity = null;
		  JSONObject jsonObject = new JSONObject();
		    try {
		   	// The body holds the car number, the app key, the stored userid and an "sn" value.
		   	// That value is the MD5 of app key + secret + userid joined as one string. The userid
		   	// falls back to "" if none is saved.
		   	jsonObject.put("carno", carinfo.getCarno());
		    jsonObject.put("appkey", "YOUR_APP_KEY");
		   	jsonObject.put("sn", CipherUtil.encodeByMD5("YOUR_APP_KEY" + "YOUR_APP_SECRET" + ConfigManager.getString(mActivity, "userid", "")));
		    jsonObject.put("userid",ConfigManager.getString(mActivity, "userid", ""));
			// The whole JSON text is URL-encoded as UTF-8 and sent as the raw body.
			entity =new StringEntity(URLEncoder.encode(jsonObject.toString(),"UTF-8"));
			System.out.println("发送删除车辆请求串："+jsonObject.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		  new AsyncHttpUtil(mActivity).post_RequestHttp(Constants.URL + "deletecar",
					entity,new AsyncHttpUtil.AsynyHttpInterface() {
						@Override
						public void onSuccess(Bundle bundle) {
							int resultcode = bundle.getInt("resultcode");
							String resdes = bundle.getString("resdes");
							String json_str = bundle.getString("json_str");
							System.out.println("删除车辆信息返回串:"+json_str);
							// Only result code 1 counts as deleted. Any other code keeps the
							// screen open and just shows the server's resdes text.
							if (resultcode==1) {
							 try {
							    FinalDb db = FinalDb.create(mActivity);
							    // The local row is deleted using the car number as its id.
							    // finish() then returns to the list, which rebuilds itself in
							    // onRestart.
							    db.deleteById(CarInfo.class, carinfo.getCarno());
							    finish();
							} catch (Exception e) {
								e.printStackTrace();
							}
								 }
							// This runs for every result code, so the dialog closes and resdes is
							// shown even after finish().
							prodialogdis(progressDialog);
							showToask(resdes);
						}
						@Override
						public void onStart() {
							progressDialog = showProgress("正在删除车辆信息请求...");
						}
						@Override
						public void onFailure() {
							prodialogdis(progressDialog);
							// On network failure a fixed message is shown and no local data
							// changes.
							showToask("网络连接失败，请检查网络连接");
						}
					});
    }

}
