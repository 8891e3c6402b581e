/*
 * Shows the user's accident history and opens the detail of a chosen case. getCaseList calls the
 * historycase endpoint. Its callback stores the returned list array as text in array_str and posts
 * HANDLER_SUCCESS or HANDLER_ERROR to MyHandler. MyHandler then either rebuilds caseInfos from
 * that text or offers a retry dialog. Tapping a row calls getCaseDetail, whose success starts
 * AccidentDetailActivity with the raw detail JSON and the row's report time. The list is fetched
 * again in onRestart, and a FinishActivityEvent naming this screen closes it.
 */
package com.lanleza.driving.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.lanleza.driving.adapter.HistoryCaseListAdapter;
import com.lanleza.driving.db.CaseInfo;
import com.lanleza.driving.dialog.MyDialog;
import com.lanleza.driving.event.FinishActivityEvent;
import com.lanleza.driving.util.AsyncHttpUtil;
import com.lanleza.driving.util.CipherUtil;
import com.lanleza.driving.util.ConfigManager;
import com.lanleza.driving.common.Constants;
import com.lanleza.driving_simple.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccidentListActivity extends BaseActivity {
	private ListView lv_accident_history; // 事故历史列表
	private ImageView iv_return; // 事故返回键
	private HistoryCaseListAdapter historyCaseListAdapter; // 事故列表适配器
	private ProgressDialog progressDialog; // 进度框
	private Handler handler;
	/**
	 * The adapter in initView is given this same list object; MyHandler clears and refills it in
	 * place, and the item click reads it by position.
	 */
	private ArrayList<CaseInfo> caseInfos = new ArrayList<CaseInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setWindow(true, true);
		setContentView(R.layout.accident_list_activity);
		initView();
		initDB();
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_return:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void initView() {
		iv_return = (ImageView) findViewById(R.id.iv_return);
		lv_accident_history = (ListView) findViewById(R.id.lv_accident_history); // 事故历史
		historyCaseListAdapter = new HistoryCaseListAdapter(getApplicationContext(), caseInfos); // 历史记录
		lv_accident_history.setAdapter(historyCaseListAdapter);
		lv_accident_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes caseInfos directly because the adapter is built on that list;
				// reportime is carried over to the detail screen, which shows it as the accident
				// time.
				getCaseDetail(caseInfos.get(position).getCasenumber(), caseInfos.get(position).getReportime());
			}
		});
		iv_return.setOnClickListener(this);
	}

	/**
	 * EventBus calls this method by the name passed in initDB, so it must keep that name and stay
	 * public; events naming other screens are ignored.
	 */
	public void finshActivity(FinishActivityEvent event) {
		if (event.activityname.equals("AccidentListActivity")) {
			finish();
		}
	}

	@Override
	public void initDB() {
		EventBus.getDefault().register(this, "finshActivity", FinishActivityEvent.class);
		// handler must exist before getCaseList runs, because the request callbacks post to it.
		handler = new MyHandler();
		getCaseList();
	}

	public class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.HANDLER_ERROR: // 获取案件列表失败
				new MyDialog().creatDialog("是否重新获取案件列表?", "确定", "取消", mActivity, new MyDialog.DialogImp() {
					@Override
					public void setPosotive() {
						getCaseList();
					}

					@Override
					public void setNegative() {

					}

					@Override
					public void onCancel() {

					}
				}).show();
				break;
			case Constants.HANDLER_SUCCESS: // 获取案件列表成功
				// Clearing first means a refresh from onRestart replaces the rows instead of
				// appending duplicates.
				caseInfos.clear();
				try {
					// getCaseList's callback writes array_str just before it posts this message;
					// the handler runs on the main thread, where initDB created it.
					JSONArray jsonArray = new JSONArray(array_str);
					if (jsonArray.length() == 0) {
						Toast.makeText(getApplicationContext(), "您没有历史记录", Toast.LENGTH_LONG).show();
					} else {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							CaseInfo caseInfo = new CaseInfo();
							caseInfo.setAccidentno(jsonObject.optString("accidentno"));
							caseInfo.setCasecarno(jsonObject.optString("casecarno"));
							caseInfo.setState(jsonObject.optString("state"));
							caseInfo.setCasetype(jsonObject.optString("casetype"));
							caseInfo.setAccidentdes(jsonObject.optString("accidentdes"));
							caseInfo.setAccidentother(jsonObject.optString("accidentother"));
							caseInfo.setReportime(jsonObject.optString("reportime"));
							caseInfo.setCasenumber(jsonObject.optString("casenumber"));
							caseInfo.setInscomname(jsonObject.optString("inscomname"));
							caseInfo.setInscomcode(jsonObject.optString("inscomcode"));
							caseInfo.setInstel(jsonObject.optString("instel"));
							caseInfos.add(caseInfo);

						}
						historyCaseListAdapter.setCaseInfos(caseInfos);
						historyCaseListAdapter.notifyDataSetInvalidated();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			super.handleMessage(msg);
		}
	}

	@Override
	protected void onRestart() {
		// Refreshing on restart picks up changes made while another screen, such as the detail
		// screen, was on top.
		getCaseList();
		super.onRestart();
	}

	// 获取事故列表
	public void getCaseList() {
		String userid = ConfigManager.getString(mActivity, "userid", "");
		String phone = ConfigManager.getString(mActivity, "owner_phone", "");
		// The query sends userid, an empty casecarno, the stored phone, the app key and sn, an MD5
		// of the app key, case key and userid joined together. userid and phone default to empty
		// strings when nothing is stored.
		new AsyncHttpUtil(mActivity).get_RequestHttp(Constants.URL + "historycase" + "?userid=" + userid + "&casecarno="
				+ "&telephone=" + phone + "&appkey=" + "YOUR_APP_KEY" + "&sn=" + CipherUtil.encodeByMD5("YOUR_APP_KEY" + "YOUR_CASE_KEY" + userid), new AsyncHttpUtil.AsynyHttpInterface() {

			@Override
			public void onSuccess(Bundle bundle) {
				int resultcode = bundle.getInt("resultcode");
				String resdes = bundle.getString("resdes");
				String json_str = bundle.getString("json_str");
				System.out.println("获取历史案件列表=" + json_str.toString());
				// Any resultcode other than 1, or a list that is not a JSON array, posts
				// HANDLER_ERROR. An empty list posts nothing, so the rows already shown are kept.
				if (resultcode == 1) {
					try {
						JSONObject json = new JSONObject(json_str);
						String caselist_str = json.optString("list");
						JSONArray item_list = new JSONArray(caselist_str);
						array_str = item_list.toString();
						if (item_list != null) {
							if (item_list.length() > 0) {
								handler.sendEmptyMessage(Constants.HANDLER_SUCCESS);
							}
						}
					} catch (Exception e) {
						handler.sendEmptyMessage(Constants.HANDLER_ERROR);
						e.printStackTrace();
					}
				} else {
					handler.sendEmptyMessage(Constants.HANDLER_ERROR);
				}
				// The progress dialog is dismissed and resdes is toasted on every success
				// callback, whatever the result code.
				prodialogdis(progressDialog);
				showToask(resdes);
			}

			@Override
			public void onStart() {
				// progressDialog is shared by both requests; each onStart overwrites it, and the
				// callbacks dismiss whichever dialog was stored last.
				progressDialog = showProgress("正在获取案件列表...");
			}

			@Override
			public void onFailure() {
				showToask("网络连接失败，请检查网络连接");
				prodialogdis(progressDialog);
				handler.sendEmptyMessage(Constants.HANDLER_ERROR);
			}
		});
	}

	// 获取事故详细信息
	public void getCaseDetail(String casenumber, final String reportime) {
		String userid = ConfigManager.getString(mActivity, "userid", "");
		String phone = ConfigManager.getString(mActivity, "owner_phone", "");
		// The signing matches getCaseList; only casenumber identifies the case.
		new AsyncHttpUtil(mActivity).get_RequestHttp(Constants.URL + "historycasedetail" + "?userid=" + userid + "&casenumber=" + casenumber + "&telephone=" + phone + "&appkey=" + "YOUR_APP_KEY" + "&sn="
				+ CipherUtil.encodeByMD5("YOUR_APP_KEY" + "YOUR_CASE_KEY" + userid), new AsyncHttpUtil.AsynyHttpInterface() {
			@Override
			public void onSuccess(Bundle bundle) {
				int resultcode = bundle.getInt("resultcode");
				String resdes = bundle.getString("resdes");
				String json_str = bundle.getString("json_str");
				System.out.println("获取历史案件详细信息=" + json_str);
				// The unparsed response body is handed on whole, and AccidentDetailActivity does
				// the parsing.
				if (resultcode == 1) {
					Intent intent = new Intent(mActivity, AccidentDetailActivity.class);
					intent.putExtra("jsonstr", json_str);
					intent.putExtra("reportime", reportime);
					startActivity(intent);
				} else {
					showToask(resdes);
				}
				prodialogdis(progressDialog);
			}

			@Override
			public void onStart() {
				progressDialog = showProgress("正在获取案件详细信息...");
			}

			@Override
			public void onFailure() {
				showToask("网络连接失败，请检查网络连接");
				prodialogdis(progressDialog);
			}
		});
	}

	/**
	 * Carries the list JSON from the network callback to MyHandler; it stays null until the first
	 * successful fetch.
	 */
	private String array_str;
}
