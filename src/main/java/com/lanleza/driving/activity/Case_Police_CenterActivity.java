/*
 * Fetches the list of loss-assessment centres from the "asscenter" endpoint as soon as the screen
 * is created. Each JSON entry becomes an AsscenterInfo in asscenterInfos, and loadView then
 * inflates one row per entry into layout_pn_view. Each row's call button carries its list index in
 * its tag, so the click handler can find the matching phone number and start a call. The confirm
 * button opens MainActivity and closes this screen, and the back key just closes it.
 */
package com.lanleza.driving.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanleza.driving.entity.AsscenterInfo;
import com.lanleza.driving.util.AsyncHttpUtil;
import com.lanleza.driving.common.Constants;
import com.lanleza.driving_simple.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Desc 行业定损中心列表
 */
public class Case_Police_CenterActivity extends BaseActivity {

	/** 定损点列表视图 */
	private LinearLayout layout_pn_view;
	/** 确认按钮 */
	private Button btn_policecenter_confirm;
	/** 加载中对话框 */
	private ProgressDialog progressDialog;
	/** 定损点列表数据集合 */
	private List<AsscenterInfo> asscenterInfos = new ArrayList<AsscenterInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setWindow(true, true);
		this.setContentView(R.layout.case_police_center);
		// initView must run before get_Asscenter, because loadView adds rows to layout_pn_view,
		// which initView assigns.
		this.initDB();
		this.initView();
		this.get_Asscenter();
	}

	/**
	 * 初始化界面控件
	 */
	@Override
	public void initView() {
		layout_pn_view = (LinearLayout) this.findViewById(R.id.layout_policecenter_view);
		btn_policecenter_confirm = (Button) this.findViewById(R.id.btn_policecenter_confirm);
		btn_policecenter_confirm.setOnClickListener(this);
	}

	/**
	 * 初始化DB
	 */
	@Override
	public void initDB() {

	}

	/**
	 * 加载界面列表
	 */
	private void loadView() {
		// Rows are appended and never replaced, so each run adds one row for every entry in
		// asscenterInfos at that moment.
		for (int i = 0; i < asscenterInfos.size(); i++) {
			ViewGroup layout = (ViewGroup) LayoutInflater.from(mActivity).inflate(R.layout.case_police_center_item, null);
			TextView txt_pdi_name = (TextView) layout.findViewById(R.id.txt_centeritem_name);
			txt_pdi_name.setText("定损点" + asscenterInfos.get(i).getAssCenterName());
			Button btn_pdi_call = (Button) layout.findViewById(R.id.txt_centeritem_call);
			// The tag records the row's position in the list, e.g. the third row gets "btn_2".
			btn_pdi_call.setTag("btn_" + i);
			btn_pdi_call.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 标签形如 "btn_<序号>"，取出序号
					int index = Integer.parseInt(v.getTag().toString().substring(4));
					// substring(4) skips "btn_", so "btn_2" gives index 2; the list must keep its
					// order after rows are built, or the wrong phone is dialled.
					String phone = asscenterInfos.get(index).getAssCenterPhone();
					Intent intent_phone = new Intent();
					// ACTION_CALL dials at once rather than opening the dialer, which Android
					// permits only when the app holds the CALL_PHONE permission.
					intent_phone.setAction("android.intent.action.CALL");
					intent_phone.setData(Uri.parse("tel:" + phone));
					startActivity(intent_phone);
				}
			});
			layout_pn_view.addView(layout);
		}
	}

	/**
	 * 点击事件监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_policecenter_confirm:
			// 跳转到主界面
			Intent intent = new Intent(this, MainActivity.class);
			this.startActivity(intent);
			// Finishing here means back from MainActivity does not return to this list.
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取定损中心列表
	 */
	public void get_Asscenter() {
		String url_str = Constants.URL + "asscenter";
		System.out.println("行业定损中心列表请求串=" + url_str);
		new AsyncHttpUtil(mActivity).get_RequestHttp(url_str,
				new AsyncHttpUtil.AsynyHttpInterface() {

					@Override
					public void onSuccess(Bundle bundle) {
						int resultcode = bundle.getInt("resultcode");
						String resdes = bundle.getString("resdes");
						String json_str = bundle.getString("json_str");
						System.out.println("行业定损中心列表返回串=" + json_str);
						// Only result code 1 is parsed. A missing or empty "assCenter" array still
						// reaches loadView, which then adds nothing, and optString fills absent
						// keys with "".
						if (resultcode == 1) {
							try {
								JSONObject object = new JSONObject(json_str);
								JSONArray array = object.optJSONArray("assCenter");
								if (array != null && array.length() > 0) {
									for (int i = 0; i < array.length(); i++) {
										JSONObject obj = array.getJSONObject(i);
										AsscenterInfo asscenterInfo = new AsscenterInfo();
										asscenterInfo.setAreaid(obj.optString("areaid"));
										asscenterInfo.setImageurl(obj.optString("imageurl"));
										asscenterInfo.setCaseLat(obj.optString("caseLat"));
										asscenterInfo.setCaseLon(obj.optString("caseLon"));
										asscenterInfo.setAssCenterPhone(obj.optString("assCenterPhone"));
										asscenterInfo.setAssCenterName(obj.optString("assCenterName"));
										asscenterInfos.add(asscenterInfo);
									}
								}
								loadView();
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}
						// The server's description is shown for every result code, and the dialog
						// is then dismissed.
						showToask(resdes);
						prodialogdis(progressDialog);
					}

					@Override
					public void onStart() {
						// onStart stores the dialog that onSuccess and onFailure later dismiss.
						progressDialog = showProgress("正在获取行业定损中心列表。。。");
					}

					@Override
					public void onFailure() {
						prodialogdis(progressDialog);
						showToask("网络连接失败，请检查网络连接");
					}
				});
	}

	/**
	 * 监听返回按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 监听返回键
			finish();
			// Returning true consumes the back key after finishing.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
