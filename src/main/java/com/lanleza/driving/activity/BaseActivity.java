/*
 * Abstract base for the app's screens. onCreate stores the activity reference, creates the image
 * loader and file helper, makes the app's storage folders and builds the plate-prefix spinner
 * adapter; subclasses supply initView and initDB and call setWindow themselves. The helpers for
 * progress dialogs and toasts use mActivity, so they work only after this onCreate has run.
 * onPause and onResume forward lifecycle events to JPush.
 */
package com.lanleza.driving.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.lanleza.driving.common.Constants;
import com.lanleza.driving.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalBitmap;

/**
 * 主activity基类
 */
public abstract class BaseActivity extends Activity implements
		View.OnClickListener {
	/**
	 * 本activity实例
	 */
	public Activity mActivity;
	
	/**
	 * Static, so one value is shared by every activity instance in the process; nothing in this
	 * class assigns it.
	 */
	public static String userid;
	

	/**
	 * activity管理器
	 */
	public ActivityManager mActivityManager;
	/**
	 * bitmap管理器
	 */
	public FinalBitmap finalBitmap;
	/**
	 * 程序内文件存取管理器
	 */
	public FileUtils fileUtils;
	/**
	 * Filled by setWindow, so they stay 0 in a subclass that never calls it.
	 */
	public int screen_w;
	public int screen_h;

	/**
	 * 车牌单位数组
	 */
	public ArrayAdapter<String> carPreAdapter;
	public ArrayAdapter<String> companyAdapter;
	/**
	 * 银行类型数组
	 */
	public ArrayAdapter<String> banktypeAdapter;

	/**
	 * 银行类型字典<name,code>
	 */
	public HashMap<String, String> banktypeMap = new HashMap<String, String>();
	/**
	 * 银行类型列表
	 */
	public ArrayList<String> banktypeList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;

		finalBitmap = FinalBitmap.create(mActivity);// 建立
		
		fileUtils = new FileUtils();
		// When fileUtils reports no SD card, the user is told and finish is requested; the storage
		// folders below are then not created.
		if (!fileUtils.sdCardExist()) {
			Toast.makeText(this, "请检查sd卡是否存在", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			// Each folder is made only if missing, and mkdirs also creates absent parents, so
			// repeated launches leave existing folders as they are.
			File file_base = new File(Constants.SIGNPATH);
			if (!file_base.exists()) {
				file_base.mkdirs();
			}
			File mp3_file_base = new File(Constants.MP3PATH);
			if (!mp3_file_base.exists()) {
				mp3_file_base.mkdirs();
			}
			File photo_file_base = new File(Constants.PHOTOPATH);
			if (!photo_file_base.exists()) {
				photo_file_base.mkdirs();
			}
			File photo_file_apk = new File(Constants.APKPATH);
			if (!photo_file_apk.exists()) {
				photo_file_apk.mkdirs();
			}
			File photo_file_head = new File(Constants.MYINFOPATH);
			if (!photo_file_head.exists()) {
				photo_file_head.mkdirs();
			}
		}

		// Built on every screen from Constants.carno_list so any subclass can attach it to a
		// Spinner.
		carPreAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, Constants.carno_list);
		// 设置下拉列表的风格
		carPreAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


	}

	/**
	 * Must run before setContentView, because requestWindowFeature only takes effect before
	 * content is added; it also caches the ActivityManager and the display size in screen_w and
	 * screen_h.
	 */
	public void setWindow(boolean IsNoTitle, boolean IsPortrait) {
		if (IsNoTitle) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);// 设置无标题栏
		}
		// 系统窗口类型 2004
		getWindow().setType(2004);
		mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		if (IsPortrait) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 设置竖屏
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 设置横屏
		}
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);

		Display display = wm.getDefaultDisplay();

		screen_w  = display.getWidth();
		screen_h = display.getHeight();
		
	}

	/**
	 * 关闭进度条
	 */
	public void prodialogdis(ProgressDialog pd) {
		// Accepts null or an already dismissed dialog, and then does nothing.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();// 使progressdialog消失
		}
	}

	public ProgressDialog showProgress(String msg) {
		// Shows at once with an empty title and returns the dialog, so the caller can later pass
		// it to prodialogdis.
		return ProgressDialog.show(mActivity, "", msg);
	}

	public void showToask(String msg) {
		Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * 触摸动画
	 * 
	 * @param v
	 * @param event
	 */
	public void doTouchAnim(View v, MotionEvent event) {
		ScaleAnimation scaleAnimation;
		// A press shrinks the view to 90% around its centre; any other action (up, move, cancel)
		// scales it back from 90% to 100%. setFillAfter keeps the end scale after the 30 ms run.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			scaleAnimation = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
		} else {
			scaleAnimation = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
		}
		scaleAnimation.setDuration(30);
		scaleAnimation.setFillAfter(true);
		v.startAnimation(scaleAnimation);
	}

	/**
	 * 取消通知栏
	 */
	public void notifiCancle() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// 参数是 Notification id，这里是0
		notificationManager.cancel(0);
	}

	public abstract void initView();

	public abstract void initDB();

	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}


}
