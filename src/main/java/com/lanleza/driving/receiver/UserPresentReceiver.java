/*
 * Turns on the photo retry alarm through AlermUtil.setReminder(true) each time its broadcast
 * arrives.
 */
package com.lanleza.driving.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanleza.driving.util.AlermUtil;

/**
 * 灭屏时（AlermUtil.setSoping 注册）开启照片上传定时
 */
public class UserPresentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AlermUtil.setReminder(true, context);
	}
}
