/*
 * Polls a server for the photo review result of the current accident case and sends the user to
 * either the re-shoot list or the move-car screen. In real mode onCreate queues message 1 after 5
 * s, and MyHandler then calls getKeepAlive and queues itself again every 5 s while running is
 * true. The first reply with resultcode 1 stops polling, stores result and json_str, and posts a
 * notification if the app is in the background or shows a dialog otherwise. In imitate mode
 * message 2 fires once after 2 s and shows a dialog backed by asset JSON instead of the network.
 * onResume shows the dialog after the notification path, and onDestroy stops the loop and
 * unregisters from EventBus.
 */
package com.lanleza.driving.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.lanleza.driving.dialog.MyDialog;
import com.lanleza.driving.event.FinishActivityEvent;
import com.lanleza.driving.util.AsyncHttpUtil;
import com.lanleza.driving.util.CipherUtil;
import com.lanleza.driving.util.ConfigManager;
import com.lanleza.driving.util.MyUtil;
import com.lanleza.driving.common.Constants;
import com.lanleza.driving_simple.R;

import de.greenrobot.event.EventBus;

import java.util.Random;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class Case_Uploading_Activity extends ImitateBaseActivity {
	/**
	 * Created in initDB, so initDB must run before onCreate queues the first message.
	 */
	private MyHandler handler;

	private String accidentno;
	/**
	 * Read only by message 1; cleared by the first successful reply and in onDestroy so no further
	 * request is queued.
	 */
	private boolean running = true;// 标记handler运行状态
	private String result = "";// 获取到的照片审核的结果：0不通过，1通过
	private String json_str;// 照片审核不通过原因的json串
	/**
	 * Set only by sendNotify; onResume uses it to cancel notifications and show the result dialog
	 * once.
	 */
	private boolean success = false;// 点击通知栏 回到应用时关闭通知栏提示

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setWindow(true, true);
		setContentView(R.layout.case_uploading_layout);
		initDB();
		initView();

		// isImitate is already filled from the intent here, because ImitateBaseActivity.onCreate
		// ran in super.onCreate.
		if (isImitate) {
			handler.sendEmptyMessageDelayed(2, 1000 * 2);
		} else {
			handler.sendEmptyMessageDelayed(1, 1000 * 5);
		}
	}

	@Override
	public void initView() {

	}

	@Override
	public void initDB() {
		// Binds the method named "finshActivity" to FinishActivityEvent, so any posted event whose
		// activityname is "Case_Uploading_Activity" closes this screen.
		EventBus.getDefault().register(this, "finshActivity",
				FinishActivityEvent.class);
		accidentno = ConfigManager
				.getString(getApplicationContext(), "accidentno", "");
		handler = new MyHandler();
	}

	public void finshActivity(FinishActivityEvent event) {
		if (event.activityname.equals("Case_Uploading_Activity")) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * 获取照片审核结果
	 */
	private void getKeepAlive() {
		String userid = ConfigManager
				.getString(getApplicationContext(), "userid", "");
		// The sn parameter is the MD5 of the app key, app secret and userid joined in that order.
		String url_str = Constants.URL
				+ "getphotoresult?" + "userid=" + userid
				+ "&appkey=" + "YOUR_APP_KEY" + "&sn="
				+ CipherUtil.encodeByMD5("YOUR_APP_KEY" + "YOUR_APP_SECRET" + userid)
				+ "&accidentno=" + accidentno;
		AsyncHttpUtil httpUtil = new AsyncHttpUtil(getApplicationContext());
		httpUtil.get_RequestHttp(url_str, new AsyncHttpUtil.AsynyHttpInterface() {

			@Override
			public void onSuccess(Bundle returnData) {
				int resultcode = returnData.getInt("resultcode");
				System.out.println("获取照片审核结果"
						+ returnData.getString("json_str"));
				// Any other resultcode, and onFailure, leave running true, so the next 5-second
				// tick simply asks again.
				if (resultcode == 1) {// 获取照片审核结果成功
					// Cleared before parsing, so a reply that fails to parse still ends polling
					// and shows nothing.
					running = false;
					json_str = returnData.getString("json_str");
					System.out.println("获取照片审核结果" + json_str);
					try {
						JSONObject jsonObject = new JSONObject(json_str);
						result = jsonObject.optString("result");
						if (MyUtil.isApplicationBroughtToBackground(Case_Uploading_Activity.this)) {
							sendNotify();
						} else {
							showDialog();
						}
					} catch (Exception e) {
						e.printStackTrace();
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

	private NotificationManager nm;
	private int notifyNum;

	/**
	 * Builds a tap-to-open notification: result "0" opens the unqualified image list with the
	 * reasons JSON, "1" opens the move-car screen.
	 */
	public void sendNotify() {
		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification mBlankNF = new Notification(R.drawable.app_icon, "照片审核结果到了",
				System.currentTimeMillis());
		mBlankNF.defaults = Notification.DEFAULT_ALL;
		Intent intent = null;
		if (result.equals("0")) {
			intent = new Intent(Case_Uploading_Activity.this,
					UnqualifiedImageListActivity.class);
			intent.putExtra("json_str", json_str);
			intent.putExtra("isImitate", isImitate);
		} else if (result.equals("1")) {
			intent = new Intent(Case_Uploading_Activity.this,
					Case_MoveCarActivity.class);
			intent.putExtra("isImitate", isImitate);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The same value in 0..999 is the PendingIntent request code and the notification id, so
		// separate notifications usually get separate ids.
		notifyNum = new Random().nextInt(1000);
		PendingIntent pi = PendingIntent.getActivity(
				Case_Uploading_Activity.this, notifyNum, intent, 0);
		if (result.equals("0")) {
			mBlankNF.setLatestEventInfo(Case_Uploading_Activity.this, "照片审核结果",
					"照片审核失败", pi);
		} else if (result.equals("1")) {
			mBlankNF.setLatestEventInfo(Case_Uploading_Activity.this, "照片审核结果",
					"照片审核成功", pi);
		}
		success = true;
		mBlankNF.flags = Notification.FLAG_AUTO_CANCEL;
		nm.notify(notifyNum, mBlankNF);
	}

	public class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (running) {
					getKeepAlive();
					// Re-queued only inside the running check, so the loop ends on the first tick
					// after running turns false.
					handler.sendEmptyMessageDelayed(1, 1000 * 5);
				}
				break;
			// Imitate path: no request is made, and the canned JSON from "rephoto.txt" always
			// leads to the unqualified image list.
			case 2:
				AlertDialog pictureCheckdialog = new MyDialog()
						.creatSingleDialog("交警给您发来照片审核结果，请接收", "接收",
								mActivity, new MyDialog.SingelDialogImp() {

									@Override
									public void setPosotive() {
										Intent intent = new Intent(
												getApplicationContext(),
												UnqualifiedImageListActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										intent.putExtra(
												"json_str",
												MyUtil.getFromAssets(mActivity,
														"rephoto.txt"));
										intent.putExtra("isImitate", isImitate);
										startActivity(intent);
										finish();
									}
								}).create();
				// Not cancelable, and the back key is swallowed, so the button is the only way
				// forward.
				pictureCheckdialog.setCancelable(false);
				pictureCheckdialog.show();
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Picks text by result ("1" success, "0" re-shoot); the button opens the matching next screen
	 * and finishes this one.
	 */
	public void showDialog() {
		String showMsg = null;
		String buttonMsg = null;
		if (result.equals("1")) {
			showMsg = "照片审核成功，请继续处理案件";
			buttonMsg = "确定";
		} else if (result.equals("0")) {
			showMsg = "照片审核未通过，请重新拍摄未通过审核照片";
			buttonMsg = "重新拍摄";
		}
		AlertDialog pictureCheckdialog = new MyDialog().creatSingleDialog(
				showMsg, buttonMsg, mActivity,
				new MyDialog.SingelDialogImp() {

					@Override
					public void setPosotive() {
						Intent intent = null;
						if (result.equals("0")) {
							intent = new Intent(Case_Uploading_Activity.this,
									UnqualifiedImageListActivity.class);
							intent.putExtra("json_str", json_str);
						} else if (result.equals("1")) {
							intent = new Intent(Case_Uploading_Activity.this,
									Case_MoveCarActivity.class);
						}
						intent.putExtra("isImitate", isImitate);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						finish();
					}
				}).create();
		pictureCheckdialog.setCancelable(false);
		pictureCheckdialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed so the user cannot leave while waiting for the review.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		running = false;
		// A null token removes every pending message, both the poll tick and the imitate dialog.
		handler.removeCallbacksAndMessages(null);
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (success) {
			// Cleared before showing, so one notification leads to only one dialog.
			success = false;
			if (nm != null) {
				nm.cancelAll();
			}
			showDialog();
		}
	}
}
