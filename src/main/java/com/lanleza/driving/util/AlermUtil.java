/*
 * Static helpers: setReminder starts or cancels a repeating alarm that broadcasts to
 * UploadPicReceiver, and the two setSoping methods register a given receiver for the screen-off
 * broadcast.
 */
package com.lanleza.driving.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lanleza.driving.receiver.SmsReceiver;
import com.lanleza.driving.receiver.UploadPicReceiver;
import com.lanleza.driving.receiver.UserPresentReceiver;

public class AlermUtil {
	/**
	 * 自动上传照片服务
	 * @param ison
	 * @param context
	 */
	public static void setReminder(boolean ison, Context context) {
		IntentFilter filter = new IntentFilter();
		filter.addAction("receive_uploadpic");
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		//开启定时服务，每30s发送一次上传照片广播
		Intent intent = new Intent(context, UploadPicReceiver.class);
		intent.setAction("com.lanleza.insurance_help.UploadPicReceiver");
		// Cancelling works only because every call builds an equal PendingIntent, with the same
		// request code, receiver class and action, so the cancel finds the one that was scheduled.
		PendingIntent sender = PendingIntent.getBroadcast(context, 210313, intent, 0);
		if (ison) {
			// RTC fires first at the current time and then every 30,000 ms, but it does not wake a
			// sleeping device.
			am.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), 30*1000, sender);
		}else {
			am.cancel(sender);
		}
	}
	
	/**
	 * 动态注册灭屏广播
	 * @param pReceiver
	 * @param context
	 */
	public static void setSoping(UserPresentReceiver pReceiver, Context context) {
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.SCREEN_OFF");//屏幕灭屏广播
		// The receiver stays registered until the caller unregisters this same instance.
		context.registerReceiver(pReceiver, filter);
	}
	
	/**
	 * 动态注册灭屏广播
	 * @param smsreceiver
	 * @param ctx
	 */
	public static void setSoping_sms(SmsReceiver smsreceiver, Context ctx){
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.SCREEN_OFF");//屏幕灭屏广播
		// Same as setSoping, but for an SmsReceiver.
		ctx.registerReceiver(smsreceiver, filter);
	}

}
