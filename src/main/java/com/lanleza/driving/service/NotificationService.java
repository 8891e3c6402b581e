/*
 * Downloads an APK from the URL in the "softurl" extra while showing a custom progress-bar
 * notification, then shows a separate done or failed notification and stops itself. onStartCommand
 * creates the NotificationManager and the shared notification before calling downloadApk, which
 * hands the transfer to AsyncHttpUtil.downFile. Its callbacks redraw that shared notification
 * through showNotification, and the count field throttles progress redraws.
 */
package com.lanleza.driving.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.lanleza.driving.util.AsyncHttpUtil;
import com.lanleza.driving_simple.R;

/**
 * 通知service
 */
public class NotificationService extends Service {

	private NotificationManager nm;
	private Notification notification;
	/**
	 * One id is used for posting, updating and cancelling the progress notification; showNotifi
	 * posts under id 0, so the final message stays after the progress one is cancelled.
	 */
	private int notification_id = 19172439;
	private Context context;
	/**
	 * Counts onProgress callbacks so only every twentieth redraws; reset to 0 when the download
	 * ends either way.
	 */
	private int count;


	@Override
	public void onCreate() {
		System.out.println("NotificationService-------onCreate()");
		context = this;
		
		super.onCreate();
	}
	/**
	 * 显示状态栏通知
	 */
	public void showNotification() {
		// Needs nm and notification to be set, which only onStartCommand does.
		nm.notify(notification_id, notification);
	}
	
	/**
	 * 下载apk
	 * @param softurl
	 * @param intent
	 */
	private void downloadApk(String softurl, final Intent intent) {
		AsyncHttpUtil util = new AsyncHttpUtil(context);

		util.downFile(softurl, "VC_sales.apk", new AsyncHttpUtil.AsynyDownloadInterface() {
			@Override
			public void onStart() {
			}
			@Override
			public void onSuccess(Bundle bundle) {
				
				// Fills the bar and posts it, then cancels that notification at once in favour of
				// the completion message.
				notification.contentView.setProgressBar(R.id.pb, 100, 100, false);
				showNotification();
				nm.cancel(notification_id);
				
				showNotifi(getResources().getString(R.string.app_name), "下载完成", getResources().getString(R.string.app_name)+"下载完成");
				// The intent that started this service names it, so stopService on it ends this
				// service after the file is saved.
				intent.setAction("com.lanleza.driving.NotificationService");
				context.stopService(intent);
				System.out.println("停止stopser---onSuccess()");
				count = 0;
			}
			@Override
			public void onProgress(int totalSize, int bytesWritten) {
				// Each callback counts, but only callbacks 20, 40, 60 and so on repaint.
				count++;
				if (count % 20 == 0) { // 减少实际调用次数
					// Float maths keeps bytesWritten * 100 from overflowing int; for example 512
					// of 2048 bytes gives 25.
					notification.contentView.setProgressBar(R.id.pb, 100, (int) ((bytesWritten * 100f) / totalSize), false);
					showNotification();
				}
			}
			@Override
			public void onFailure() {
				nm.cancel(notification_id);
				showNotifi(getResources().getString(R.string.app_name), "下载失败，请重新尝试", getResources().getString(R.string.app_name)+"下载失敗");
				count = 0;
				intent.setAction("com.lanleza.driving.NotificationService");
				context.stopService(intent);
				System.out.println("停止stopser---onFailure()");
			}
		}, 0);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println("NotificationService-------onStartCommand()");
		
		nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// The second argument is the status-bar ticker text; the layout set below replaces the
		// standard body.
		notification = new Notification(R.drawable.ic_launcher, "开始下载"+getResources().getString(R.string.app_name), System.currentTimeMillis());
		notification.contentView = new RemoteViews(getPackageName(), R.layout.uploadapk);
		notification.contentView.setProgressBar(R.id.pb, 100, 0, false);
		showNotification();
		
		String softurl = intent.getStringExtra("softurl");
		System.out.println("softurl="+softurl);
		downloadApk(softurl,intent);
		
		// 被系统杀死后重启时重新送来同一个intent（含softurl），重新下载
		return START_REDELIVER_INTENT;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * Posts a one-off notification with lights, sound and vibration that clears when tapped; the
	 * null PendingIntent means tapping opens nothing.
	 */
	private void showNotifi(String title, String content,String tickerText){
		Notification n=new Notification();
		n.icon=R.drawable.ic_launcher;
		n.defaults=Notification.DEFAULT_LIGHTS;
		n.defaults|=Notification.DEFAULT_SOUND;
		n.defaults|=Notification.DEFAULT_VIBRATE;
		n.flags|=Notification.FLAG_AUTO_CANCEL;
		n.when=System.currentTimeMillis();
		n.tickerText=tickerText;
		
		n.setLatestEventInfo(context, title, content, null);
		
		NotificationManager nmg=(NotificationManager)context.getSystemService(NOTIFICATION_SERVICE);//取得系统通知管理器对象
		nmg.notify(0, n); //注册一个通知给系统
	}



	@Override
	public void onDestroy() {
		System.out.println("NotificationService-------onDestroy()");
		super.onDestroy();
	}
	

}
