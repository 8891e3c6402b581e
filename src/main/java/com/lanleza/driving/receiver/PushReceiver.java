/*
 * Parses the push message's extra JSON and routes it by its keys. A message with a result fills
 * the claim waiting screen's static fields and sends an app broadcast; any other message posts a
 * FormEvent on the default EventBus.
 */
package com.lanleza.driving.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.lanleza.driving.activity.Case_Insurance_WaitActivity;
import com.lanleza.driving.event.FormEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * 极光推送的自定义消息，附加字段(JSON):
 * {"accidentno","result"} 理赔结果，交给等待理赔界面（广播 + 静态变量，界面不在时打开后再弹出）;
 * {"type"} 保险处理步骤，发 FormEvent(type) 1:估损单 2:补拍 3:审核 4:退出案件
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			JSONObject extras = new JSONObject(intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
			if (extras.has("result")) {
				// The statics are filled before the broadcast, so a waiting screen opened later
				// can still pick up the result.
				Case_Insurance_WaitActivity.accidentno1 = extras.optString("accidentno");
				Case_Insurance_WaitActivity.result1 = extras.optString("result");
				Case_Insurance_WaitActivity.success = true;
				Intent notify = new Intent("com.lanleza.driving.notifybroadcast");
				notify.putExtra("accidentno", extras.optString("accidentno"));
				notify.putExtra("result", extras.optString("result"));
				context.sendBroadcast(notify);
			} else {
				// optInt gives 0 when type is absent or not a number, so such a message posts
				// FormEvent(0).
				EventBus.getDefault().post(new FormEvent(extras.optInt("type")));
			}
		} catch (Exception e) {
			// A missing or malformed extra ends up here; it is only logged and the message is
			// dropped.
			e.printStackTrace();
		}
	}
}
