/*
 * Collects feedback text and sends it, once it is non-empty after trimming and at most 200
 * characters, to the "feedback" endpoint. The request carries the stored userid, the trimmed text,
 * an app key and an MD5 signature "sn". A resultcode of 1 finishes the screen; any other code
 * shows resdes.
 */
package com.lanleza.driving.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanleza.driving.util.AsyncHttpUtil;
import com.lanleza.driving.util.CipherUtil;
import com.lanleza.driving.util.ConfigManager;
import com.lanleza.driving.common.Constants;
import com.lanleza.driving_simple.R;

import java.net.URLEncoder;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class SuggestFeedbackActivity extends BaseActivity {
	private EditText et_feedback;
	private ImageView iv_return;
	private Button btn_commit;
	private ProgressDialog progressDialog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setWindow(true,true);
		setContentView(R.layout.suggent_layout);
		initDB();
		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_return:
			finish();
			break;
		case R.id.btn_commit:
			// The empty check uses the trimmed text, but the length check below counts the
			// untrimmed text: 195 characters plus 10 trailing spaces fails the 200 limit even
			// though only 195 would be sent.
			if ( TextUtils.isEmpty( et_feedback.getText().toString().trim() ) ){
				Toast.makeText( this , "反馈内容不能为空" , Toast.LENGTH_LONG).show();
				break;
			}
			if ( et_feedback.getText().toString().length() > 200 ){
				Toast.makeText( this , "反馈内容不能大于200个字符" , Toast.LENGTH_LONG).show();
				break;
			}
			commitFeedback();
			break;

		default:
			break;
		}
	}

	@Override
	public void initView() {
		et_feedback = (EditText) findViewById(R.id.et_feedback);
		btn_commit = (Button) findViewById(R.id.btn_commit);
		iv_return = (ImageView) findViewById(R.id.iv_return);
		btn_commit.setOnClickListener(this);
		iv_return.setOnClickListener(this);
	}

	/**
	 * Nothing to set up; this screen keeps no handler and no event subscription.
	 */
	@Override
	public void initDB() {

	}

	public void commitFeedback() {
		StringEntity entity = null;
		JSONObject jsonObject = new JSONObject();
		try {
			// If no userid is stored this gives null, and JSONObject.put with a null value leaves
			// the key out, while the signature below falls back to an empty string.
			String userid = ConfigManager.getString(getApplicationContext(), "userid", null);
			jsonObject.put("userid", userid);
			jsonObject.put("feedback", et_feedback.getText().toString().trim());
			jsonObject.put("appkey", "YOUR_APP_KEY");
			// 签名：MD5(appkey + 密钥 + userid)
			jsonObject.put("sn", CipherUtil.encodeByMD5("YOUR_APP_KEY" + "YOUR_APP_SECRET"
					+ ConfigManager.getString(mActivity, "userid", "")));
			// The whole JSON text is URL-encoded as UTF-8; if anything above throws, entity stays
			// null and the post still goes out.
			entity = new StringEntity(URLEncoder.encode(jsonObject.toString(),"UTF-8"));
			System.out.println("提交意见反馈："+jsonObject.toString());
		} catch (Exception e) {
            e.printStackTrace();
        }
		new AsyncHttpUtil(mActivity).post_RequestHttp(Constants.URL + "feedback", entity,new AsyncHttpUtil.AsynyHttpInterface() {
			@Override
			public void onSuccess(Bundle bundle) {
				int resultcode = bundle.getInt("resultcode");
				String resdes = bundle.getString("resdes");
				String json_str = bundle.getString("json_str");
				System.out.println("登录返回串:"+json_str);
				// On success the screen finishes at once; prodialogdis still runs afterwards on
				// both branches.
				if (resultcode== 1) {
					try {
						finish();
					} catch (Exception e) {
			            e.printStackTrace();
			        }
				}else{
					showToask(resdes);
				}
				prodialogdis(progressDialog);
			}

			@Override
			public void onStart() {
				progressDialog = showProgress("正在提交反馈意见...");	
			}

			@Override
			public void onFailure() {
				prodialogdis(progressDialog);
				showToask("网络连接失败，请检查网络连接");
			}
		});		
	}

}
