/*
 * Runs the account screen, which sends taps to profile, vehicle, feedback, cache clearing, update
 * checking and logout. An update check posts the installed version code to the server. A positive
 * reply stores the download URL and asks the user to confirm, then a background thread streams the
 * package to external storage and posts progress to the handler. The handler installs the package
 * only if its package name and signatures match the running app. Logout sets the push alias to an
 * empty string, then posts a signed request; on success the handler removes stored account keys,
 * stops the service and opens the login screen.
 */
package com.lanleza.driving.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.lanleza.driving.common.AsynCarInfo;
import com.lanleza.driving.common.ClearCache;
import com.lanleza.driving.db.CarInfo;
import com.lanleza.driving.event.FinishActivityEvent;
import com.lanleza.driving.util.AsyncHttpUtil;
import com.lanleza.driving.util.CipherUtil;
import com.lanleza.driving.util.ConfigManager;
import com.lanleza.driving.util.DeviceUtil;
import com.lanleza.driving.common.Constants;
import com.lanleza.driving_simple.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import net.tsz.afinal.FinalDb;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 我的界面
 */
@SuppressLint("HandlerLeak")
public class Mine_MainActivity extends BaseActivity {
	
	//返回
	private ImageView iv_return;
	
	//我的信息
	private TextView text_minemain_myinfo;
	private RelativeLayout rl_minemain_myinfo;
	
	//车辆信息
	private TextView text_minemain_carinfo;
	private RelativeLayout rl_minemain_carinfo;
	
	//意见反馈
	private TextView text_minemain_advice;
	private RelativeLayout rl_minemain_advice;
	
	//清除缓存
	private TextView text_minemain_clear;
	private RelativeLayout rl_minemain_clear;
	
	//退出登录
	private Button text_minemain_exit;
	
	private FinalDb db;
	/**
	 * Assigned only in the logout request's onStart; the car-info callbacks also pass it to
	 * prodialogdis, so there it holds whatever the last logout request left, or null if none ran.
	 */
	private ProgressDialog progressDialog;
	private List<CarInfo> carInfos = new ArrayList<CarInfo>();	// 车辆信息
	
	//软件升级
	private RelativeLayout rl_update;
	private PackageManager packageManager;
	private PackageInfo packInfo;	//软件版本信息类
	/**
	 * Set from the "softurl" field of a positive update reply before the notice dialog appears,
	 * and read later by the download thread.
	 */
	private String softurl;	//下载路径
	private ProgressBar mProgress;	//进度条
	private AlertDialog mDownloadDialog;	//下载对话框
	private static final int DOWNLOAD = 1;		//正在下载
	private static final int DOWNLOAD_FINISH = 2;	//下载完成
	/**
	 * Filled in by the download thread as the external storage root plus "download"; installApk
	 * builds the same path from it, so it is only set once a download has started on mounted
	 * storage.
	 */
	private String mSavePath;	//apk保存路径
	/**
	 * Written by the download thread and read by the handler on the main thread as a whole
	 * percentage.
	 */
	private int progress;	//进度值
	private int numread;
	private TextView tv_progress;

	//消息类型
	private static final int NONEUPDATE = 3000;	//没有更新
	/**
	 * Message codes handled by MyHandler; they sit apart from DOWNLOAD and DOWNLOAD_FINISH so one
	 * switch can tell all five apart.
	 */
	private static final int CONNECT_LOGOUTFALIURE = 9041;	//退出失败
	private static final int CONNECT_LOGOUTSUCCESS = 9042;	//退出成功

	//服务器接口
	private static final String SOFT_UPDATE = Constants.URL + "checksoft";
	private static final String LOGOUT = Constants.URL + "logout";

	//签名参数
	private static final String APPKEY = "YOUR_APP_KEY";
	private static final String SM_KEY = "YOUR_SIGN_KEY";

	/**
	 * Created in initDB, which onCreate calls before initView, so it exists before any click can
	 * send it a message.
	 */
	private MyHandler handler;

	/**
	 * Runs on the thread that created it (the main thread in initDB), so worker and HTTP callbacks
	 * post here to touch views, show toasts and start activities.
	 */
	public class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				//设置进度条
				mProgress.setProgress(progress);
				// Shows the same percentage as text beside the bar, e.g. 25 becomes "25%".
				tv_progress.setText(progress+"%");
				break;
			case DOWNLOAD_FINISH:
				//安装文件
				installApk();
				break;
			// Logout success closes the main screen over EventBus, stops the service, removes four
			// stored account keys, opens login and finishes this screen, in that order.
			case CONNECT_LOGOUTSUCCESS:
				Toast.makeText(mActivity, "退出成功", Toast.LENGTH_LONG).show();
				//关闭主界面
				EventBus.getDefault().post(new FinishActivityEvent("MainActivity"));
				//停止服务
				Intent intent = new Intent();
				// Setting both the action and this app's package makes the intent explicit, which
				// stopService needs to find the service.
				intent.setAction("com.lanleza.driving.FinalService");
				intent.setPackage(mActivity.getPackageName());
				mActivity.stopService(intent);
				//清除用户名、密码
				ConfigManager.remove(mActivity, "username");
				ConfigManager.remove(mActivity, "password");
				// After removal, later reads of "userid" fall back to the caller's default, which
				// is "" throughout this screen.
				ConfigManager.remove(mActivity, "userid");
				ConfigManager.remove(mActivity, "owner_phone");
				//跳转到登录界面
				Intent intent2 = new Intent(mActivity,LoginActivity.class);
				startActivity(intent2);
				//关闭当前界面
				finish();
				break;
			case CONNECT_LOGOUTFALIURE:
				Toast.makeText(mActivity, "退出失败，请稍后再试", Toast.LENGTH_LONG).show();
				break;
			case NONEUPDATE:
				// 没有更新
				Toast.makeText(mActivity, "没有更新", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setWindow(true, true);
		setContentView(R.layout.mine_main);
		// initDB runs first so the handler and userid are ready before initView attaches the click
		// listeners.
		initDB();
		initView();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回
		case R.id.iv_return:
			finish();
			break;
		//我的信息
		case R.id.rl_minemain_myinfo:
			Intent intent1 = new Intent(Mine_MainActivity.this,Mine_MyInfoActivity.class);
			startActivity(intent1);
			break;
		//我的车辆
		case R.id.rl_minemain_carinfo:
			// Fetches the vehicle info first: success opens the vehicle list, failure opens the
			// vehicle setup screen in CARINFO_SET mode, and onFinish dismisses the dialog in every
			// case.
			new AsynCarInfo(mActivity).getCarInfo(new AsynCarInfo.CarInfoInterface() {
				
				@Override
				public void onSuccess() {
					Intent intent = new Intent(mActivity,Mine_CarnoActivity.class);
					startActivity(intent);
					prodialogdis(progressDialog);
				}
				
				@Override
				public void onFailure() {
					Intent intent = new Intent(mActivity,CarInfoActivity.class);
					intent.putExtra("type", Constants.CARINFO_SET);
					startActivity(intent);
					prodialogdis(progressDialog);
				}
				
				@Override
				public void onFinish() {
					prodialogdis(progressDialog);
				}
			});
				break;
		//意见反馈
		case R.id.rl_minemain_advice:
			Intent intent2 = new Intent(Mine_MainActivity.this,SuggestFeedbackActivity.class);
			startActivity(intent2);
			break;
		
		//清除缓存
		case R.id.rl_minemain_clear:
			ClearCache.clearAll(mActivity);
			try {
				// Clears the cache synchronously, then pauses the calling thread for one second
				// before the toast; an interrupt only prints the trace and carries on.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Toast.makeText(Mine_MainActivity.this, "缓存清理完毕", Toast.LENGTH_LONG).show();
			finish();
			break;
		//软件升级
		case R.id.rl_update:
			postUpdate();
			break;
		//退出登录
		case R.id.text_minemain_exit:
			// Last case, so no break is needed.
			request_logout();
		}
			
	}
	
	//显示下载对话框
	private void showDownloadDialog() {
		// Binds mProgress and tv_progress before starting the download, so DOWNLOAD messages
		// always find views to update.
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle("正在更新");
		final LayoutInflater inflater = LayoutInflater.from(mActivity);
		View v = inflater.inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		tv_progress = (TextView) v.findViewById(R.id.tv_progress);
		builder.setView(v);
        // Cannot be cancelled, so it stays up until the download thread dismisses it.
        builder.setCancelable(false);
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		//下载文件
		downloadApk();
	}
		
	
	//下载apk
	private void downloadApk(){
		// Each call starts a new thread; they all write the same fields and file.
		new downloadApkThread().start();
	}
	
	//安装apk
	private void installApk(){
		// Same directory and file name the download thread writes to.
		File apkfile = new File(mSavePath,"Driving_Simple.apk");
		if(!apkfile.exists()){
			return;
		}
		//校验安装包与当前应用的包名及签名一致
		if(!isSignedAsThisApp(apkfile)){
			// Deletes a file that fails the check so it cannot be installed later.
			apkfile.delete();
			return;
		}
		Intent intent =new Intent(Intent.ACTION_VIEW);
		// A file Uri with the package-archive MIME type hands the file to the system installer.
		intent.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
		startActivity(intent);
	}
	
	
	//判断apk是否与当前应用包名相同且签名一致
	private boolean isSignedAsThisApp(File apkfile){
		// Reads the package name and signatures from the file itself; a null result, no signatures
		// or a different package name all give false before the installed app is queried.
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if(archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)){
			return false;
		}
		try {
			Signature[] installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			// Arrays.equals needs the same count, order and equal Signature entries: installed [A]
			// against archive [A] passes, against [A, B] fails.
			return installed != null && Arrays.equals(installed, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			// If this app's own package cannot be found, the archive is rejected.
			e.printStackTrace();
			return false;
		}
	}
	
	//弹出软件更新对话框
	private void showNoticeDialog(){
		//构造对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle("软件更新");
		builder.setMessage("检测到新版本，请更新应用");
		//更新
		builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Dismisses the notice before the progress dialog takes its place.
				dialog.dismiss();
				//显示下载对话框
				showDownloadDialog();
			}
		});
		// Back cannot dismiss it; its only button starts the download.
		builder.setCancelable(false);
		//创建对话框
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}
	
	//线程下载apk
	private class downloadApkThread extends Thread{
		@Override
		public void run() {
			try {
				//判断SD卡是否存在
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					// Runs only when external storage is mounted; otherwise the thread skips to
					// dismissing the dialog.
					String sdpath = Environment.getExternalStorageDirectory() +"/";
					mSavePath = sdpath +"download";
					URL url = new URL(softurl);
					//创建连接
					HttpURLConnection conn = (HttpURLConnection)url.openConnection();
					// Both timeouts are 10*60*1000 = 600000 ms, ten minutes.
					conn.setReadTimeout(10*60*1000);
					conn.setConnectTimeout(10*60*1000);
					conn.connect();
					//获得文件大小
					int length = conn.getContentLength();
					//创建输入流
					InputStream inputStream = conn.getInputStream();
					
					File file = new File(mSavePath);
					//判读文件是否存在
					if(!file.exists()){
						// mkdir creates only this last directory level.
						file.mkdir();
					}
					File apkFile = new File(mSavePath,"Driving_Simple.apk");
					// Overwrites any earlier download of the same name.
					FileOutputStream fos = new FileOutputStream(apkFile);
					int count = 0;
					//缓存
					byte[] buf = new byte[1024];
					//写入文件
					while (true) {
						// read returns up to 1024 bytes, or -1 at end of stream, which ends the
						// loop below.
						numread = inputStream.read(buf);
						// With a content length of 4096, the first 1024-byte read gives
						// (1024/4096)*100 = 25 percent.
						count += numread;
						//计算进度条的当前位置
						progress=(int)(((float)count/length)*100);
						//更新进度
						handler.sendEmptyMessage(DOWNLOAD);
						// A read of zero or less is taken as the end: the finish message is sent,
						// then both streams are closed.
						if(numread <= 0){
							//下载完成
							handler.sendEmptyMessage(DOWNLOAD_FINISH);
							//关闭流
							fos.close();
							inputStream.close();
							break;
						}
						fos.write(buf,0,numread);
					}
					
				}
				
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Reached after a finished download, after an exception and when storage is not
			// mounted, so the dialog closes in all three cases.
			mDownloadDialog.dismiss();
		}
	}
	/**
	 * 软件更新请求
	 */
	public void postUpdate(){
		//发送给服务器什么类型 提交的数据格式
		StringEntity entity = null;
		// The JSON body is URL-encoded as one string and sent as the entity, the same way as in
		// request_logout.
		JSONObject jsonObject = new JSONObject();
		PackageManager packageManager = mActivity.getPackageManager();
		PackageInfo packInfo = null;
		try {
			// Looks up the package name written here, not getPackageName(); if it is not found,
			// packInfo stays null.
			packInfo = packageManager.getPackageInfo("com.lanleza.driving_simple", 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		try {
			jsonObject.put("userid", ConfigManager.getString(mActivity, "userid", ""));
			jsonObject.put("curver", packInfo.versionCode+"");
			jsonObject.put("platform", "android");
			jsonObject.put("brand", "");
			jsonObject.put("model", "");
			jsonObject.put("areacode", "all");
			jsonObject.put("softkey", "iiowner_android");
			System.out.println("软件更新请求串："+jsonObject.toString());
			entity = new StringEntity(URLEncoder.encode(jsonObject.toString(), "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If building the body threw, the entity passed here is still null.
		new AsyncHttpUtil(mActivity).post_RequestHttp(SOFT_UPDATE, entity, new AsyncHttpUtil.AsynyHttpInterface() {
			@Override
			public void onSuccess(Bundle bundle) {
				// resultcode and json_str come from the Bundle that AsyncHttpUtil fills in.
				int resultcode = bundle.getInt("resultcode");
				String json_str = bundle.getString("json_str");
				System.out.println("软件更新返回串="+json_str.toString());
				// The notice dialog appears only when resultcode is 1 and updateflag is the string
				// "true"; every other reply shows the no-update toast.
				if(resultcode == 1){
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(json_str);
					} catch (Exception e) {
						e.printStackTrace();
					}
					String updateflag = jsonObject.optString("updateflag");
					if(updateflag.equals("true")){
						//有更新
						String mustupdate = jsonObject.optString("mustupdate");
						// Stored in the field so the download thread can read it once the user
						// confirms.
						softurl = jsonObject.optString("softurl");
						String descripe = jsonObject.optString("descripe");
						//弹出对话框
						showNoticeDialog();
					}else{
						//无更新
						handler.sendEmptyMessageDelayed(NONEUPDATE, 1);
					}
				}else{
					//无更新
					handler.sendEmptyMessageDelayed(NONEUPDATE, 1);
				}
			}
			
			@Override
			public void onStart() {
				
				
			}
			
			@Override
			public void onFailure() {
				// A failed request shows the same no-update toast, posted with a 1 ms delay.
				handler.sendEmptyMessageDelayed(NONEUPDATE, 1);
			}
		});
	}
	
	/**
	 * 点击退出按钮请求
	 */
	public void request_logout() {
		// Sets the alias to an empty string; the result arrives in this callback, where code 0 is
		// logged as success, and the logout request below does not wait for it.
		JPushInterface.setAlias(mActivity, "", new TagAliasCallback() {
			
			@Override
			public void gotResult(int arg0, String arg1, Set<String> arg2) {
				Log.i("JPUSH", "arg0:" + arg0 + ",arg1:" + arg1);
				if (arg0 == 0) {
					System.out.println("极光推送解绑成功");
				} else {
					System.out.println("极光推送解绑失败");
				}
			}
		});
			
		//发送给服务器什么类型 提交的数据格式
		StringEntity entity = null;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userid", ConfigManager.getString(mActivity, "userid", ""));
			jsonObject.put("deviceid", DeviceUtil.getDeviceUUID(mActivity).toString());
			Log.i("LOGIN",DeviceUtil.getDeviceUUID(mActivity).toString());
			jsonObject.put("appkey", APPKEY);
			// The signature is the MD5 of APPKEY, SM_KEY and userid joined in that order, with
			// userid falling back to "".
			jsonObject.put("sn", CipherUtil.encodeByMD5(APPKEY+SM_KEY+ConfigManager.getString(mActivity, "userid", "")));
			entity = new StringEntity(URLEncoder.encode(jsonObject.toString(), "UTF-8"));
			System.out.println("发送退出请求串："+jsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		new AsyncHttpUtil(mActivity).post_RequestHttp(LOGOUT, entity, new AsyncHttpUtil.AsynyHttpInterface() {
			@Override
			public void onSuccess(Bundle bundle) {
				int resultcode = bundle.getInt("resultcode");
				String resdes = bundle.getString("resdes");
				String json_str = bundle.getString("json_str");
				
				System.out.println("退出返回串:"+json_str);
				Message msg = new Message();
				// Only resultcode 1 counts as success; any other code shows the failure toast.
				if(resultcode == 1){
					msg.what = CONNECT_LOGOUTSUCCESS;
				}else{
					msg.what = CONNECT_LOGOUTFALIURE;
				}
				handler.sendMessage(msg);
				prodialogdis(progressDialog);
			}
			
			@Override
			public void onStart() {
				// The request's onStart creates the dialog that onSuccess and onFailure dismiss.
				progressDialog = showProgress("正在提交退出请求...");
			}
			
			@Override
			public void onFailure() {
				prodialogdis(progressDialog);
				showToask("网络连接失败，请检查网络连接");
			}
		});
		
	}

	@Override
	public void initView() {
		//返回
		iv_return = (ImageView) findViewById(R.id.iv_return);
		//我的信息
		text_minemain_myinfo = (TextView) findViewById(R.id.text_minemain_myinfo);
		rl_minemain_myinfo = (RelativeLayout) findViewById(R.id.rl_minemain_myinfo);
		//车辆信息
		text_minemain_carinfo = (TextView) findViewById(R.id.text_minemain_carinfo);
		rl_minemain_carinfo = (RelativeLayout) findViewById(R.id.rl_minemain_carinfo);
		//意见反馈
		text_minemain_advice = (TextView) findViewById(R.id.text_minemain_advice);
		rl_minemain_advice = (RelativeLayout) findViewById(R.id.rl_minemain_advice);
		//清除缓存
		text_minemain_clear = (TextView) findViewById(R.id.text_minemain_clear);
		rl_minemain_clear = (RelativeLayout) findViewById(R.id.rl_minemain_clear);
		//退出登录
		text_minemain_exit = (Button) findViewById(R.id.text_minemain_exit);
		//软件更新
		rl_update = (RelativeLayout) findViewById(R.id.rl_update);
		//设置点击事件
		//返回
		iv_return.setOnClickListener(this);
		//软件更新
		rl_update.setOnClickListener(this);
		//我的信息
		rl_minemain_myinfo.setOnClickListener(this);
		//车辆信息
		rl_minemain_carinfo.setOnClickListener(this);
		//意见反馈
		rl_minemain_advice.setOnClickListener(this);
		//清除缓存
		rl_minemain_clear.setOnClickListener(this);
		//退出登录
		text_minemain_exit.setOnClickListener(this);
		
		TextView tv_version = (TextView) findViewById(R.id.tv_version);
		//获取软件包管理器
		packageManager = mActivity.getPackageManager();
		//获取当前软件的版本信息
		try {
			// Reads the version of the package named here; if it is missing, packInfo stays null
			// for the next line.
			packInfo = packageManager.getPackageInfo("com.lanleza.driving_simple", 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		tv_version.setText("当前版本"+packInfo.versionName);
	}

	@Override
	public void initDB() {
		db = FinalDb.create(mActivity);
		userid = ConfigManager.getString(mActivity, "userid", "");
		handler = new MyHandler();
	}
}
