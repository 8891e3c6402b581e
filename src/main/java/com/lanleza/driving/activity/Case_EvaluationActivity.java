/*
 * Collects the user's rating for a case and posts it to the server, then leaves for the main or
 * login screen. On create it loads the list of dissatisfaction reasons, or only waits in imitate
 * mode. Choosing the third or fourth rating opens a dialog of reason checkboxes built from that
 * list. Submit reads those boxes back through layout_dp_views, the container the dialog leaves
 * behind. post_Accidentinfo sends a JSON body whose score is "0" to "3", by the radio chosen. Both
 * a successful submit and the back key use the same "running"/userid routing.
 */
package com.lanleza.driving.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.lanleza.driving.common.AsyncEvaliationList;
import com.lanleza.driving.common.ClearCache;
import com.lanleza.driving.common.Constants;
import com.lanleza.driving.util.AsyncHttpUtil;
import com.lanleza.driving.util.CipherUtil;
import com.lanleza.driving.util.ConfigManager;
import com.lanleza.driving_simple.R;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 案件评价
 */
@SuppressLint("NewApi")
public class Case_EvaluationActivity extends ImitateBaseActivity {
	/**
	 * Shared by the list load and the submit request; onStart of the submit replaces it with a new
	 * dialog.
	 */
	private ProgressDialog progressDialog;
	private Button btn_evaluation_submit;
	private ImageView iv_return;
	private EditText edit_evaluation_text;
	private RadioGroup radio_evaluation;
	private RadioButton radio_evaluation_1;
	private RadioButton radio_evaluation_2;
	private RadioButton radio_evaluation_3;
	private RadioButton radio_evaluation_4;
	private String accidentno;
	/**
	 * Assigned by creatImageDialog, and each call replaces it with a fresh container; onClick
	 * finds reason checkboxes in it by their Integer index tags.
	 */
	private LinearLayout layout_dp_views;
	/**
	 * Indices of the checked reason boxes for the current submit; element 0 picks the reason code
	 * that is sent.
	 */
	private ArrayList<Integer> arrayList = new ArrayList<Integer>();
	/**
	 * Read from the intent extra "fromhistory"; when true the return icon is shown and back simply
	 * finishes.
	 */
	boolean fromhistory = false;
	/**
	 * Set when a checked reason's label is "其它" or "其他", which makes the free-text field
	 * mandatory.
	 */
	boolean otherSelected = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setWindow(true,true);
		setContentView(R.layout.case_evaluation);
		initView();
		initDB();
		
		// Shown before loading starts; dismissed by the list callback, or after the wait in
		// imitate mode.
		progressDialog = showProgress("正在加载信息列表...");
		
		if (!isImitate) {
			// The progress dialog is dismissed from onFinish, once the reason-list request reports
			// completion.
			new AsyncEvaliationList(mActivity).getEvaluationList(new AsyncEvaliationList.GetEvaluationListInterface() {
						
				@Override
				public void onFinish() {
					prodialogdis(progressDialog);
				}
			});
		}else {
			try {
				// Imitate mode makes no request and pauses 1000 ms before dismissing the dialog.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			prodialogdis(progressDialog);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_return:
			finish();
			break;
		
		case R.id.btn_evaluation_submit:
			// In imitate mode only the presence of a rating is checked, and the screen closes
			// without posting anything.
			if (isImitate) {
				if ((radio_evaluation_1.isChecked() == true
						|| radio_evaluation_2.isChecked() == true
						|| radio_evaluation_3.isChecked() == true
						|| radio_evaluation_4.isChecked() == true)) {
					finish();
				}else {
					Toast.makeText(this, "请对此次服务进行评价", Toast.LENGTH_LONG).show();
				}
 			}else {
			// Cleared so indices ticked on an earlier attempt do not leak into this one.
			arrayList.clear();
			String evaluation_text = edit_evaluation_text.getText().toString();
			if (radio_evaluation_1.isChecked() == true
					|| radio_evaluation_2.isChecked() == true
					|| radio_evaluation_3.isChecked() == true
					|| radio_evaluation_4.isChecked() == true) {
				// The third and fourth ratings need at least one reason; the first two go straight
				// to posting.
				if (radio_evaluation_3.isChecked() == true
						|| radio_evaluation_4.isChecked() == true) {
					otherSelected = false;
					// Tags are list indices set in creatImageDialog, so an autoboxed i matches the
					// tag through equals.
					for (int i = 0; i < Constants.EVALUATIONLIST.size(); i++) {
						CheckBox box = (CheckBox) layout_dp_views
								.findViewWithTag(i);
						if (box.isChecked()) {
							arrayList.add(i);
							String checkText = box.getText().toString();
							System.out.println("其他"+checkText);
							if (checkText.equals("其它") || checkText.equals("其他")) {
								otherSelected = true;
							}
							
						}
					}
					// Example: rating 3, boxes 1 and 4 ticked, neither labelled other, empty text;
					// the request still posts, with score "2" and the code of item 1.
					if (arrayList.size() > 0) {
						if ((evaluation_text != null
								&& !evaluation_text.equals(""))
								|| otherSelected == false) {
							if (evaluation_text == null) {
								if (radio_evaluation_3.isChecked() == true) {
									post_Accidentinfo("", "2", Constants.EVALUATIONLIST
											.get(arrayList.get(0).intValue())
											.getCode());
								} else if (radio_evaluation_4.isChecked() == true) {
									post_Accidentinfo("", "3", Constants.EVALUATIONLIST
											.get(arrayList.get(0).intValue())
											.getCode());
								}
							} else {
								if (radio_evaluation_3.isChecked() == true) {
									// Only the code of the first checked index is sent, even when
									// several reasons are ticked.
									post_Accidentinfo(evaluation_text, "2",
											Constants.EVALUATIONLIST.get(
													arrayList.get(0).intValue())
													.getCode());
								} else if (radio_evaluation_4.isChecked() == true) {
									post_Accidentinfo(evaluation_text, "3", Constants.EVALUATIONLIST
											.get(arrayList.get(0).intValue())
											.getCode());
								}
							}
						}else {
							Toast.makeText(mActivity, "请输入评价信息", Toast.LENGTH_LONG).show();
						}
					}else {
						Toast.makeText(mActivity, "请选择不满意的理由", Toast.LENGTH_LONG).show();
					}
				} else {
					
					// Ratings 1 and 2 send score "0" or "1" with an empty reason code; the text is
					// optional and is sent as "" when blank.
					if (evaluation_text != null
							&& !evaluation_text.equals("")) {
						if(radio_evaluation_1.isChecked() == true){
							post_Accidentinfo(evaluation_text, "0","");
						}else if (radio_evaluation_2.isChecked() == true) {
							post_Accidentinfo(evaluation_text, "1","");
						}
					}else {
						if(radio_evaluation_1.isChecked() == true){
							post_Accidentinfo("", "0","");
						}else if (radio_evaluation_2.isChecked() == true) {
							post_Accidentinfo("", "1","");
						}
					}
				}
			}else {
				Toast.makeText(mActivity, "请对我们的服务进行评价", Toast.LENGTH_LONG).show();	
			}
 			}
			break;

		default:
			break;
		}
	}

	@Override
	public void initView() {
		edit_evaluation_text = (EditText) findViewById(R.id.edit_evaluation_text);
		btn_evaluation_submit = (Button) findViewById(R.id.btn_evaluation_submit);
		radio_evaluation = (RadioGroup) findViewById(R.id.radio_evaluation);
		radio_evaluation_1 = (RadioButton) findViewById(R.id.radio_evaluation_1);
		radio_evaluation_2 = (RadioButton) findViewById(R.id.radio_evaluation_2);
		radio_evaluation_3 = (RadioButton) findViewById(R.id.radio_evaluation_3);
		radio_evaluation_4 = (RadioButton) findViewById(R.id.radio_evaluation_4);
		iv_return = (ImageView) findViewById(R.id.iv_return);
		radio_evaluation
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// The dialog is chosen by button label, not id, so only labels "一般" and
						// "不满意" open it. Each such selection builds a new dialog, and boxes ticked
						// earlier are dropped.
						RadioButton radioButton = (RadioButton) findViewById(checkedId);
						if (radioButton.getText().toString().equals("一般")
								|| radioButton.getText().toString()
										.equals("不满意")) {
							creatImageDialog();
						}
					}
				});
		btn_evaluation_submit.setOnClickListener(this);
		iv_return.setOnClickListener(this);
	}

	@Override
	public void initDB() {
		// getExtras() is dereferenced directly, so the launching intent must carry extras;
		// accidentno defaults to "".
		accidentno = getIntent().getExtras().getString("accidentno", "");
		fromhistory = getIntent().getBooleanExtra("fromhistory", false);
		if (fromhistory) {
			iv_return.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 创建对话框
	 */
	public void creatImageDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		LayoutInflater inflaterDl = LayoutInflater.from(mActivity);
		LinearLayout layout = (LinearLayout) inflaterDl.inflate(
				R.layout.dialog_evaluation, null);
		// Kept in a field so the submit handler can still read the checkboxes after the dialog is
		// dismissed.
		layout_dp_views = (LinearLayout) layout
				.findViewById(R.id.layout_dp_views);
		
		// Imitate mode builds its boxes from IMITATEEVALUATIONLIST instead of EVALUATIONLIST; tags
		// run from 0 to size-1 in both cases.
		if (isImitate) {
			for (int i = 0; i < Constants.IMITATEEVALUATIONLIST.size(); i++) {
				CheckBox checkBox = new CheckBox(mActivity);
				checkBox.setTag(i);
				checkBox.setText(Constants.IMITATEEVALUATIONLIST.get(i)
						.getName());
				layout_dp_views.addView(checkBox);
			}
		}else {
			for (int i = 0; i < Constants.EVALUATIONLIST.size(); i++) {
				CheckBox checkBox = new CheckBox(mActivity);
				checkBox.setTag(i);
				checkBox.setText(Constants.EVALUATIONLIST.get(i)
						.getName());
				layout_dp_views.addView(checkBox);
			}
		}
		
		// Confirm only closes the dialog; the checked states are read later, at submit.
		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setView(layout);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * @Description 提交案件信息
	 * @param personevaluate
	 * @param personescord
	 * @param reasoncode
	 */
	public void post_Accidentinfo(String personevaluate, String personescord, String reasoncode) { 
		// If building the body throws, the exception is printed and entity is still null when it
		// is passed to the post.
		StringEntity entity = null;
		JSONObject object = new JSONObject();
		String userid = ConfigManager.getString(mActivity, "userid", "");
		try {
			object.put("userid", userid);
			Log.i("BBB", "Eval:accidentno:" + accidentno);
			object.put("accidentno", accidentno);
			object.put("carno", "");
			object.put("personevaluate", personevaluate);
			object.put("personescord", personescord);
			object.put("reasoncode", reasoncode);
			object.put("appkey", "YOUR_APP_KEY");
			// 签名：appkey + 密钥 + userid 的 MD5
			object.put("sn", CipherUtil.encodeByMD5("YOUR_APP_KEY" + "YOUR_APP_SECRET" + userid));
			// The whole JSON text is URL-encoded as UTF-8 and becomes the request body.
			entity = new StringEntity(URLEncoder.encode(object.toString(),"UTF-8"));
			System.out.println("提交评价信息请求串：" + object.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		new AsyncHttpUtil(mActivity).post_RequestHttp(Constants.URL + "evaluationInfo",entity,new AsyncHttpUtil.AsynyHttpInterface() {
			@Override
			public void onSuccess(Bundle bundle) {
				// resultcode 1 means accepted; any other value shows resdes and leaves the user on
				// this screen.
				int resultcode = bundle.getInt("resultcode");
				String resdes = bundle.getString("resdes");
				String json_str = bundle.getString("json_str");
				System.out.println("提交评价信息返回串:" + json_str);
				if (resultcode == 1) {
					// With "running" set it returns to MainActivity. Otherwise it clears the
					// cache, sets "running", and opens MainActivity if a userid is stored, or
					// LoginActivity if not.
					if (ConfigManager.getBoolean(mActivity, "running",false)) {
						Intent intent = new Intent(mActivity,
								MainActivity.class);
						startActivity(intent);
						finish();
					} else {
						String userid = ConfigManager.getString(mActivity,"userid", "");
						if (userid != null && !userid.equals("")) {
							prodialogdis(progressDialog);
							ClearCache.clear(mActivity, true);
							ConfigManager.put(mActivity, "running", true);
							Intent intent = new Intent(mActivity,
									MainActivity.class);
							startActivity(intent);
							finish();
						} else {
							prodialogdis(progressDialog);
							ClearCache.clear(mActivity, true);
							ConfigManager.put(mActivity, "running", true);
							Intent intent = new Intent(mActivity,
									LoginActivity.class);
							startActivity(intent);
							finish();
						}
					}
				} else {
					showToask(resdes);
				}
				prodialogdis(progressDialog);
			}

			@Override
			public void onStart() {
				progressDialog = showProgress("正在提交评价信息...");
			}

			@Override
			public void onFailure() {
				prodialogdis(progressDialog);
				showToask("网络连接失败，请检查网络连接");
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// From history, back only closes the screen. Otherwise back follows the same routing as a
		// successful submit and consumes the key. Other keys fall through to super.
		if (fromhistory && keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (ConfigManager.getBoolean(mActivity, "running", false)) {
					Intent intent = new Intent(mActivity, MainActivity.class);
					startActivity(intent);
					finish();
				} else {
					String userid = ConfigManager.getString(mActivity, "userid", "");
					if (userid != null && !userid.equals("")) {
						ClearCache.clear(mActivity, true);
						ConfigManager.put(mActivity, "running", true);
						Intent intent = new Intent(mActivity, MainActivity.class);
						startActivity(intent);
						finish();
					} else {
						ClearCache.clear(mActivity, true);
						ConfigManager.put(mActivity, "running", true);
						Intent intent = new Intent(mActivity, LoginActivity.class);
						startActivity(intent);
						finish();
					}
				}
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}
		
	}

}
