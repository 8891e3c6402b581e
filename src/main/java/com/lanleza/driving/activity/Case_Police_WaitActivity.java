/*
 * Shows a waiting screen with a moving-car animation while the app repeatedly asks the server for
 * the accident liability result sent by the traffic police. In normal mode onCreate queues handler
 * message 1. That message runs getKeepAlive and requeues itself every five seconds while
 * keepPolling is true. In imitate mode, message 2 fires once after two seconds and offers sample
 * data read from assets. When a poll returns resultcode 1, the reply is kept in json_str and the
 * user reaches Case_Police_SignActivity either through a dialog or, if the app is in the
 * background, through a notification plus the success flag checked in onResume.
 */
package com.lanleza.driving.activity;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanleza.driving.db.PersonInfo;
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

import net.tsz.afinal.FinalDb;

import org.json.JSONObject;

/**
 * 采集事故信息：等待交警回应界面
 */
public class Case_Police_WaitActivity extends ImitateBaseActivity {
	private TextView txt_policewait_takepic;
	private ImageView iv_move_car, iv_return;
	private AnimationDrawable moveCarDrawable;
	public Handler handler;
	/**
	 * Holds the body of the last successful poll reply; starts empty and is handed to the signing
	 * screen by showDialog and sendNotify.
	 */
	private String json_str = "";
	private NotificationManager nm;
	/**
	 * Used as both the notification id and the PendingIntent request code, drawn at random from 0
	 * to 999.
	 */
	private int notifyNum;
	/**
	 * Checked before every poll; once false, message 1 stops requeuing itself and the loop ends.
	 */
	private boolean keepPolling = true;
	/**
	 * Set by sendNotify so that the next onResume shows the dialog exactly once and then resets
	 * it.
	 */
	private boolean success = false;
	/**
	 * Read from the intent extra; only when true do the back key and the return icon close this
	 * screen.
	 */
	boolean fromhistory = false;

	private FinalDb db;

	private MediaPlayer mMediaPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setWindow(true, true);
		setContentView(R.layout.case_police_wait);
		initView();
		initDB();
		// handler is created in initDB, so these sends must stay after it; imitate mode skips the
		// network and prompts after 2000 ms, while normal mode starts polling after 5000 ms.
		if (isImitate) {
			handler.sendEmptyMessageDelayed(2, 2000);
		} else {
			handler.sendEmptyMessageDelayed(1, 5000);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The cast requires the layout to give iv_move_car an animation-list background; it is
		// fetched here so onResume and onPause can start and stop it.
		moveCarDrawable = (AnimationDrawable) iv_move_car.getBackground();

	}

	@Override
	protected void onResume() {
		super.onResume();
		moveCarDrawable.start();
		if (success) {
			success = false;
			// nm is only assigned in sendNotify, hence the null check; the notification is removed
			// because the dialog now replaces it.
			if (nm != null) {
				nm.cancelAll();
			}
			showDialog();
		}
	}

	/**
	 * Opens a single-button dialog; accepting stops polling, passes json_str to the signing screen
	 * and closes this one.
	 */
	public void showDialog() {
		AlertDialog alertDialog = new MyDialog().creatSingleDialog("交警给您发来事故责任认定意见，请接收", "接收",
				mActivity, new MyDialog.SingelDialogImp() {

					@Override
					public void setPosotive() {
						keepPolling = false;
						Intent intent = new Intent(getApplicationContext(),
								Case_Police_SignActivity.class);
						intent.putExtra("json_str", json_str);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						finish();
					}
				}).create();
		// Not cancelable, so back cannot dismiss it and the button is the only way out.
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		moveCarDrawable.stop();
	}

	@Override
	public void initView() {
		txt_policewait_takepic = (TextView) findViewById(R.id.txt_policewait_takepic);
		iv_move_car = (ImageView) findViewById(R.id.iv_move_car);
		iv_return = (ImageView) findViewById(R.id.iv_return);
		txt_policewait_takepic.setOnClickListener(this);
		iv_return.setOnClickListener(this);

	}

	@Override
	public void initDB() {
		fromhistory = getIntent().getBooleanExtra("fromhistory", false);
		if (fromhistory) {
			iv_return.setVisibility(View.VISIBLE);
		}
		handler = new MyHandler();
		db = FinalDb.create(mActivity);
		// Every PersonInfo row in the local database is deleted each time this screen is created.
		db.deleteAll(PersonInfo.class);
		// finshActivity is registered by method name for FinishActivityEvent and is unregistered
		// in onDestroy.
		EventBus.getDefault().register(this, "finshActivity",
				FinishActivityEvent.class);
	}

	public void finshActivity(FinishActivityEvent event) {
		// Closes only when the event names this class exactly; events for other screens are
		// ignored.
		if (event.activityname.equals("Case_Police_WaitActivity")) {
			finish();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_return:
			// Polling stops here even when fromhistory is false, in which case the screen stays
			// open.
			keepPolling = false;
			if (fromhistory) {
				finish();
			}

			break;
		case R.id.txt_policewait_takepic:
			// The photo screen opens on top, so this screen and its polling keep running
			// underneath.
			Intent intent = new Intent(mActivity, TakePictureActivity.class);
			intent.putExtra("type", Constants.PHOTO_TYPE_POLICE_SUPPLEMENT);
			intent.putExtra("isImitate", isImitate);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		keepPolling = false;
		// Passing null drops every queued message, so no poll or imitate dialog can run after
		// destroy.
		handler.removeCallbacksAndMessages(null);
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed and only closes the screen when fromhistory is true.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (fromhistory) {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * what 1 runs one poll and schedules the next one 5000 ms later; what 2 shows the imitate
	 * prompt.
	 */
	public class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (keepPolling) {
					getKeepAlive();
					handler.sendEmptyMessageDelayed(1, 5000);
				}
				break;
			case 2:
				AlertDialog alertDialog = new MyDialog().creatSingleDialog(
						"交警给您发来事故责任认定意见，请接收", "接收", mActivity,
						new MyDialog.SingelDialogImp() {

							@Override
							public void setPosotive() {
								Intent intent = new Intent(
										getApplicationContext(),
										Case_Police_SignActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								// In imitate mode the signing screen gets the asset carowner.txt
								// instead of a server reply, together with the isImitate flag.
								intent.putExtra("json_str", MyUtil
										.getFromAssets(mActivity,
												"carowner.txt"));
								System.out
										.println("111111111="
												+ MyUtil.getFromAssets(
														mActivity,
														"carowner.txt"));
								intent.putExtra("isImitate", isImitate);
								startActivity(intent);
								finish();

							}
						}).create();
				alertDialog.setCancelable(false);
				alertDialog.show();

			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	public void playMp3() {

		// Each call creates a new player for the voice_com raw resource and starts it immediately.
		mMediaPlayer = MediaPlayer.create(mActivity, R.raw.voice_com);
		mMediaPlayer.start();
	}

	/**
	 * 轮询获取交警处理后的快处单
	 */

	private void getKeepAlive() {
		// Builds the poll URL from the stored userid, accidentno and now_police_paperno; values
		// missing from ConfigManager become empty strings, and sn is the MD5 of key, secret and
		// userid.
		String userid = ConfigManager.getString(getApplicationContext(),
				"userid", "");
		String taskno = ConfigManager.getString(getApplicationContext(),
				"accidentno", "");
		StringBuffer url_sb = new StringBuffer();
		url_sb.append(Constants.URL + "processpapertimer")
				.append("?")
				.append("userid").append("=").append(userid)
				.append("&").append("appkey").append("=")
				.append("YOUR_APP_KEY").append("&").append("sn")
				.append("=")
				.append(CipherUtil.encodeByMD5("YOUR_APP_KEY" + "YOUR_APP_SECRET" + userid))
				.append("&").append("accidentno")
				.append("=").append(taskno).append("&")
				.append("paperno").append("=")
				.append(ConfigManager.getString(getApplicationContext(),
						"now_police_paperno", ""));
		String url_str = url_sb.toString();

		AsyncHttpUtil asyn = new AsyncHttpUtil(getApplicationContext());
		asyn.get_RequestHttp(url_str, new AsyncHttpUtil.AsynyHttpInterface() {
			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(Bundle bundle) {
				int resultcode = bundle.getInt("resultcode");
				System.out.println("获取快处单返回串=" + json_str);
				// Only resultcode 1 counts as an answer; any other code leaves keepPolling true,
				// so the next message 1 tries again.
				if (resultcode == 1) {
					try {
						JSONObject jsonobject;
						json_str = bundle.getString("json_str");
						jsonobject = new JSONObject(json_str);
						String paperno = jsonobject
								.optString("paperno");
						// Stores the returned paperno so that later polls send it.
						ConfigManager.put(getApplicationContext(),
								"now_police_paperno", paperno);
						// keepPolling is cleared only after the JSON parses, so a reply that fails
						// to parse leaves polling running.
						keepPolling = false;
						// If the app is in the background it posts a notification; in the
						// foreground it shows the dialog directly.
						if (MyUtil.isApplicationBroughtToBackground(Case_Police_WaitActivity.this)) {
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
			public void onFailure() {

			}
		});

	}

	@SuppressWarnings("deprecation")
	public void sendNotify() {
		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Uses the older Notification constructor and setLatestEventInfo; DEFAULT_ALL adds sound,
		// vibration and lights, and FLAG_AUTO_CANCEL removes the notice when it is tapped.
		Notification notification = new Notification(R.drawable.app_icon,
				"快处信息到了", System.currentTimeMillis());
		notification.defaults = Notification.DEFAULT_ALL;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		Intent intent = new Intent(this, Case_Police_SignActivity.class);
		intent.putExtra("json_str", json_str);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notifyNum = new Random().nextInt(1000);
		PendingIntent pendingIntent = PendingIntent.getActivity(this,
				notifyNum, intent, 0);
		notification.setLatestEventInfo(this, "快处信息到了",
				"交警给您发来事故责任认定意见，请接收", pendingIntent);
		// The notification's PendingIntent carries json_str itself, while success covers the case
		// where the user returns to this screen instead of tapping it.
		success = true;
		nm.notify(notifyNum, notification);
	}
}
