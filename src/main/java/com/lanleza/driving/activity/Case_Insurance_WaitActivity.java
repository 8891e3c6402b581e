/*
 * Waits for the insurer's claim result on the current accident, then opens the pay-result screen.
 * In imitate mode a single delayed handler message shows a result read from assets. Otherwise the
 * handler polls the claimresult endpoint every 5 seconds while isPolling is true, and a broadcast
 * with the notifybroadcast action can also deliver result and accidentno. When a result arrives, a
 * dialog that cannot be cancelled appears if the app is in the foreground; if it is in the
 * background, a notification is posted instead, and the static success flag makes onResume show
 * the dialog later. EventBus events can close this screen or send the user to the photo or audit
 * screens.
 */
package com.lanleza.driving.activity;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanleza.driving.common.AsynStateChange;
import com.lanleza.driving.dialog.MyDialog;
import com.lanleza.driving.event.FinishActivityEvent;
import com.lanleza.driving.event.FormEvent;
import com.lanleza.driving.util.AsyncHttpUtil;
import com.lanleza.driving.util.CipherUtil;
import com.lanleza.driving.util.ConfigManager;
import com.lanleza.driving.util.MyUtil;
import com.lanleza.driving.common.Constants;
import com.lanleza.driving_simple.R;

import de.greenrobot.event.EventBus;

import java.util.Random;

import org.json.JSONObject;

public class Case_Insurance_WaitActivity extends ImitateBaseActivity {

	private ProgressDialog progressDialog;

	private Button btn_insurancewait_return;
	private TextView txt_insurancewait_cancle;
	/**
	 * Controls whether poll message 1 posts itself again. Accepting the result dialog or
	 * destroying the activity clears it, which ends the 5-second loop.
	 */
	private boolean isPolling = true;
	public Handler handler;
	private MyBroadcastReceiver receiver;
	private NotificationManager nm;
	private int notifyNum;
	/**
	 * Points at the live instance from onCreate until onDestroy, where it is set back to null.
	 */
	public static Context context;
	private ImageView iv_return;
	private TextView txt_insurancewait_text;
	/**
	 * Filled by a poll response or a broadcast, then forwarded as extras to
	 * Case_Insurance_PayResultActivity.
	 */
	public String result = "";
	public String accidentno = "";
	/**
	 * Static, so it outlives this instance. A broadcast or sendNotify sets it, and onResume then
	 * clears notifications and shows the dialog.
	 */
	public static boolean success = false;
	/**
	 * When result1 is non-empty, showDialog forwards these two values instead of the instance
	 * fields.
	 */
	public static String result1 = "";
	public static String accidentno1 = "";
	/**
	 * True between onResume and onStop.
	 */
	public static boolean isOnline = false;
	/**
	 * Set from the intent in initDB. The return icon and the back key close this screen only when
	 * it is true.
	 */
	boolean fromhistory = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setWindow(true, true);
		setContentView(R.layout.case_insurance_wait);
		// initView must run first, because initDB changes the visibility of iv_return.
		initView();
		initDB();
		// The handler is created inside initDB, so this step must come after it. Message 2 fires
		// once after 5 s; message 1 starts the poll loop.
		if (isImitate) {
			// 模拟发送出险信息
			handler.sendEmptyMessageDelayed(2, 5000);
		} else {
			// 轮询是否发送出险消息
			handler.sendEmptyMessageDelayed(1, 5 * 1000);
		}
		receiver = new MyBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lanleza.driving.notifybroadcast");
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isOnline = true;
		// sendNotify relies on nm, and it is assigned only here.
		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// 清除消息
		if (success) {
			if (nm != null) {
				nm.cancelAll();
			}
			showDialog();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		isOnline = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_return:
			// Outside the history flow, the return icon does nothing.
			if (fromhistory) {
				finish();
			}
			break;
		case R.id.txt_insurancewait_cancle:
			// In imitate mode, pending simulated messages are dropped first so the fake result
			// cannot appear after leaving. The user then goes to login when no userid is stored,
			// otherwise to the main screen.
			if (isImitate) {
				handler.removeCallbacksAndMessages(null);
				progressDialog = showProgress("正在撤销案件...");
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				prodialogdis(progressDialog);
				String userid = ConfigManager.getString(this, "userid", "");
				if (TextUtils.isEmpty(userid)) {
					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
					finish();
				} else {
					Intent intent = new Intent(this, MainActivity.class);
					startActivity(intent);
					finish();
				}
			} else {
				// The screen finishes only when post_ChangeState succeeds. On failure the progress
				// dialog closes and the user keeps waiting.
				new MyDialog().creatDialog("请您确认是否撤销报案？", "确定", "取消",
						mActivity, new MyDialog.DialogImp() {

							@Override
							public void setPosotive() {
								progressDialog = showProgress("正在撤销案件...");
								new AsynStateChange(mActivity)
										.post_ChangeState(
												1,
												0,
												new AsynStateChange.StateChangeInterface() {

													@Override
													public void onSuccess(
															Bundle bundle) {
														prodialogdis(progressDialog);
														finish();

													}

													@Override
													public void onFailure() {
														prodialogdis(progressDialog);
													}
												});

							}

							@Override
							public void onCancel() {

							}

							@Override
							public void setNegative() {

							}
						}).show();
			}
			break;
		case R.id.btn_insurancewait_return:
			// 申请保险成功返回至主页
			EventBus.getDefault().post(
					new FinishActivityEvent("AccidentListActivity"));
			// Both branches just finish, after AccidentListActivity has been told to close through
			// EventBus.
			if (isImitate) {
				finish();
			} else {
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void initView() {
		txt_insurancewait_cancle = (TextView) findViewById(R.id.txt_insurancewait_cancle);
		txt_insurancewait_text = (TextView) findViewById(R.id.txt_insurancewait_text);
		btn_insurancewait_return = (Button) findViewById(R.id.btn_insurancewait_return);
		iv_return = (ImageView) findViewById(R.id.iv_return);
		txt_insurancewait_cancle.setOnClickListener(this);
		btn_insurancewait_return.setOnClickListener(this);
		iv_return.setOnClickListener(this);
		if (isImitate) {
			txt_insurancewait_text.append("\n如果有问题请联系XXXXXX");
		} else {
			// Falls back to an empty phone number when insurerphone is not stored.
			txt_insurancewait_text.append("\n如果有问题请联系"
					+ ConfigManager.getString(mActivity, "insurerphone", ""));
		}
	}

	@Override
	public void initDB() {
		fromhistory = getIntent().getBooleanExtra("fromhistory", false);
		// The same accidentno is used in every poll URL, so it must be stored before polling
		// starts.
		accidentno = ConfigManager.getString(getApplicationContext(),
				"accidentno", "");
		if (fromhistory) {
			iv_return.setVisibility(View.VISIBLE);
		}
		handler = new MyHandler();
		// EventBus calls these handlers by method name, so renaming finshActivity or formevent
		// silently stops delivery.
		EventBus.getDefault().register(this, "finshActivity",
				FinishActivityEvent.class);
		EventBus.getDefault().register(this, "formevent", FormEvent.class);
	}

	@Override
	protected void onDestroy() {
		isPolling = false;
		// Removes pending poll and imitate messages so the handler cannot call into a destroyed
		// activity.
		handler.removeCallbacksAndMessages(null);
		context = null;
		if (receiver != null) {
			unregisterReceiver(receiver); // 注销广播接收器
		}
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	public void finshActivity(FinishActivityEvent event) {
		if (event.activityname.equals("Case_Insurance_WaitActivity")) {
			finish();
		}
	}

	/**
	 * Type 2 opens the photo screen, 3 the audit screen, and 4 only closes this one. Any other
	 * type is ignored.
	 */
	public void formevent(FormEvent event) {
		if (event.type == 2) {
			Intent intent = new Intent(mActivity,
					Case_Insurance_TakePicActivity.class);
			startActivity(intent);
			finish();
		} else if (event.type == 3) {
			Intent intent = new Intent(mActivity,
					Case_Insurance_AuditActivity.class);
			startActivity(intent);
			finish();
		} else if (event.type == 4) {
			finish();
		}
	}

	/**
	 * 保活
	 */
	private void getKeepAlive() {
		String userid = ConfigManager.getString(getApplicationContext(),
				"userid", "");
		// GET request carrying userid, appkey, accidentno and sn, where sn is the MD5 of the key,
		// the secret and the userid concatenated.
		String url_str = Constants.URL + "claimresult?userid="
				+ userid
				+ "&appkey=YOUR_APP_KEY&sn="
				+ CipherUtil.encodeByMD5("YOUR_APP_KEY" + "YOUR_APP_SECRET" + userid)
				+ "&accidentno="
				+ accidentno;
		Log.e("BBB", "accidentno:" + accidentno);
		AsyncHttpUtil asyncHttpUtil = new AsyncHttpUtil(this
				.getApplicationContext());
		asyncHttpUtil.get_RequestHttp(url_str,
				new AsyncHttpUtil.AsynyHttpInterface() {

					@Override
					public void onSuccess(Bundle bundle) {
						int resultcode = bundle.getInt("resultcode");
						System.out.println("获取理赔返回串="
								+ bundle.getString("json_str"));
						// Only resultcode 1 is parsed. Other codes and failures are dropped, and
						// the next poll simply tries again.
						if (resultcode == 1) {
							String json_str = bundle.getString("json_str");
							try {
								JSONObject object = new JSONObject(json_str);
								result = object.optString("result");
								//判断是否是重复返回
								if (!ConfigManager.getString(mActivity, "now_insurance_paperno", "").equals(accidentno)) {
									ConfigManager.put(mActivity, "now_insurance_paperno", accidentno);
									Log.e("AAA", "心跳先到到了");
									if (MyUtil
											.isApplicationBroughtToBackground(Case_Insurance_WaitActivity.this)) {
										sendNotify();
									} else {
										showDialog();
									}
								}
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure() {
					}
				});
	}

	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The extras overwrite the polled values. Unlike polling, there is no check for
			// repeats, so every broadcast alerts the user again.
			if (intent.getAction()
					.equals("com.lanleza.driving.notifybroadcast")) {
				accidentno = intent.getStringExtra("accidentno");
				result = intent.getStringExtra("result");
				success = true;
				if (MyUtil.isApplicationBroughtToBackground(Case_Insurance_WaitActivity.this)) {
					sendNotify();
				} else {
					showDialog();
				}
			}
		}
	}

	public class MyHandler extends Handler {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// Posts itself again after each request, giving one poll every 5 s until isPolling
				// turns false.
				if (isPolling) {
					getKeepAlive();
					handler.sendEmptyMessageDelayed(1, 5 * 1000);
				}
				break;
			// The simulated result forwards the asset text as json_str rather than result and
			// accidentno.
			case 2:
				// 模拟发送理赔结果
				AlertDialog alertDialog = new MyDialog().creatSingleDialog(
						"保险公司给您发来事故理赔结果，请接收", "接收", Case_Insurance_WaitActivity.this,
						new MyDialog.SingelDialogImp() {

							@Override
							public void setPosotive() {
								// 跳转到处理结果界面
								Intent intent = new Intent(
										getApplicationContext(),
										Case_Insurance_PayResultActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtra("json_str", MyUtil
										.getFromAssets(mActivity,
												"insurance_result.txt"));
								intent.putExtra("isImitate", isImitate);
								startActivity(intent);
								finish();
							}
						}).create();
				alertDialog.setCancelable(false);
				alertDialog.show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * 发送通知信息
	 */
	public void sendNotify() {
		Notification notification = new Notification(R.drawable.app_icon,
				"理赔信息到了", System.currentTimeMillis());
		notification.defaults = Notification.DEFAULT_ALL;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		Intent intent = new Intent(this, Case_Insurance_PayResultActivity.class);
		// 把保险理赔结果和案件编号传递到详情界面
		intent.putExtra("result", result);
		intent.putExtra("accidentno", accidentno);
		Log.e("AAA", "WaitActivity::result:" + result + ",accidentno:"
				+ accidentno);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// A random value from 0 to 999 serves as both the PendingIntent request code and the
		// notification id. Notifications with different values keep separate intents; an equal
		// value replaces the earlier one.
		notifyNum = new Random().nextInt(1000);
		PendingIntent contentIntent = PendingIntent.getActivity(this,
				notifyNum, intent, 0);
		notification.setLatestEventInfo(this, "理赔信息到了", "保险公司给您发来事故理赔结果，请接收",
				contentIntent);
		// Lets onResume show the dialog when the user comes back through the notification.
		success = true;
		// 用nm的notify方法通知用户生成标题栏消息通知
		nm.notify(notifyNum, notification);
	}

	/**
	 * 弹出提示框
	 */
	public void showDialog() {
		AlertDialog dl = new MyDialog().creatSingleDialog(
				"保险公司给您发来事故理赔结果，请接收", "接收", mActivity, new MyDialog.SingelDialogImp() {
					@Override
					public void setPosotive() {
						// Stops polling before handing off, so no further requests are made for
						// this accident.
						isPolling = false;
						Intent intent = new Intent(getApplicationContext(),
								Case_Insurance_PayResultActivity.class);
						// 把保险理赔结果和案件编号传递到详情界面
						if (!TextUtils.isEmpty(result1)) {
							result = result1;
							accidentno = accidentno1;
						}
						intent.putExtra("result", result);
						intent.putExtra("accidentno", accidentno);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						finish();
					};
				}).create();
		dl.setCancelable(false);
		dl.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed; it closes the screen only in the history flow.
		boolean flag = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// 选择返回
			if (fromhistory) {
				finish();
			}
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}

		return flag;
	}
}
