/*
 * Shows the summary of one accident case and routes to its sub-screens. initDB parses the jsonstr
 * extra, the case detail body that AccidentListActivity passes in, and keeps several of its fields
 * as raw strings. initView then fills the type, time and address labels from those fields. Each
 * clickable row forwards one stored string as an extra to its own screen: car list, image list,
 * fast-handling image URL or payment info. The fast-handling row only opens its screen when a URL
 * is present.
 */
package com.lanleza.driving.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanleza.driving_simple.R;

import org.json.JSONObject;

public class AccidentDetailActivity extends BaseActivity{
	private ImageView iv_return;
	private TextView text_history_type;//事故类型
	private TextView tv_insurance_time;//事故时间
	private TextView text_history_address;//事故地点
	private RelativeLayout rl_accident_car;//事故车辆详情
	private RelativeLayout rl_accident_image;//事故影像详情
	private RelativeLayout rl_accident_fast_message;//快处救援详情
	private RelativeLayout rl_accident_pay_info;//事故费用详情
	/**
	 * Fields default to empty strings so that initView's equals checks still run if initDB fails
	 * before assigning them.
	 */
	private String accident_type="";//事故类型
	private String accident_time="";//事故时间
	private String accident_address="";//事故地点
	private String casecarlist="";//事故车辆信息列表
	private String accidentimagelist="";//事故影像列表
	private String insuranceimagelist="";//保险图片列表
	private String cpsmoney="";//事故费用列表
	private String resbookimgurl="";//快处图片地址
	private JSONObject jsonObject;
	private String jsonstr;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setWindow(true, true);
		setContentView(R.layout.case_history_detail);
		// initDB runs before initView here, unlike the sibling screens, because initView reads
		// accident_type, accident_time and accident_address when it fills the labels.
		initDB();
		initView();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_return:
			finish();
			break;
		case R.id.rl_accident_car:
			intent = new Intent(AccidentDetailActivity.this, AccidentCarActivity.class);
			intent.putExtra("casecarlist", casecarlist);
			startActivity(intent);
			break;
		case R.id.rl_accident_image:
			intent = new Intent(AccidentDetailActivity.this, AccidentImageActivity.class);
			intent.putExtra("accidentimagelist", accidentimagelist);
			startActivity(intent);
			break;
		case R.id.rl_accident_fast_message:
				// A missing key leaves resbookimgurl as the empty string from optString, so the
				// toast is shown instead of opening an image screen with no address.
				if (resbookimgurl!=null&&!resbookimgurl.equals("")) {
					intent = new Intent(AccidentDetailActivity.this, AccidentFastInfoActivity.class);
					intent.putExtra("resbookimgurl", resbookimgurl);
					startActivity(intent);
				} else {
					showToask("没有快处信息");
				}
			break;	
		case R.id.rl_accident_pay_info:
			intent = new Intent(AccidentDetailActivity.this, AccidentPayInfoActivity.class);
			intent.putExtra("payinfo", cpsmoney);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void initView() {
		text_history_type = (TextView) findViewById(R.id.text_history_type);
		tv_insurance_time = (TextView) findViewById(R.id.tv_insurance_time);
		text_history_address = (TextView) findViewById(R.id.text_history_address);
		iv_return = (ImageView) findViewById(R.id.iv_return);
		rl_accident_car = (RelativeLayout) findViewById(R.id.rl_accident_car);
		rl_accident_image = (RelativeLayout) findViewById(R.id.rl_accident_image);
		rl_accident_fast_message = (RelativeLayout) findViewById(R.id.rl_accident_fast_message);
		rl_accident_pay_info = (RelativeLayout) findViewById(R.id.rl_accident_pay_info);
		rl_accident_car.setOnClickListener(this);
		rl_accident_image.setOnClickListener(this);
		rl_accident_fast_message.setOnClickListener(this);
		rl_accident_pay_info.setOnClickListener(this);
	 	iv_return.setOnClickListener(this);
	 	//0-单车、1-双车、2-多车
	 	if (accident_type.equals("0")) {
			text_history_type.setText("单车");
		} else if (accident_type.equals("1")) {
			text_history_type.setText("双车");
		} else if (accident_type.equals("2")) {
			text_history_type.setText("多车");
		}
	 	// accident_time comes straight from the reportime extra, not from the parsed JSON.
	 	tv_insurance_time.setText(accident_time);
	 	text_history_address.setText(accident_address);
	}

	
	@Override
	public void initDB() {
		try {
			// A null getExtras() or a jsonstr that is not a JSON object throws into the catch
			// below, which leaves the remaining fields at their empty defaults.
			jsonstr = getIntent().getExtras().getString("jsonstr");
			accident_time = getIntent().getExtras().getString("reportime");
			jsonObject = new JSONObject(jsonstr);
			accident_type = jsonObject.optString("acctype");
			accident_address = jsonObject.optString("caseaddress");
			// optString turns a JSON null into the text "null", so an empty, absent or null
			// caseaddress all display as 无. For example, {"caseaddress":null} gives "null", which
			// becomes 无.
			if(TextUtils.isEmpty(accident_address)||accident_address==null||accident_address.equals("null")){
				accident_address="无";
			}
			// casecarlist and accidentimagelist keep the nested arrays as JSON text, because
			// optString stringifies a nested array; the receiving screens parse that text again
			// with new JSONArray.
			casecarlist = jsonObject.optString("casecarlist");
			accidentimagelist = jsonObject.optString("accidentimagelist");
			cpsmoney = jsonObject.optString("cpsmoney");			
			insuranceimagelist = jsonObject.optString("insuranceimagelist");
			resbookimgurl = jsonObject.optString("resbookimgurl");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
