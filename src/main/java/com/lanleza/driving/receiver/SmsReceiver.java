/*
 * Joins the bodies of every PDU in the SMS broadcast into one text and posts the first run of
 * digits that stands alone as an SMSEvent on the default EventBus.
 */
package com.lanleza.driving.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.lanleza.driving.event.SMSEvent;

import de.greenrobot.event.EventBus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 收到短信（SMS_RECEIVED）时取出验证码，发 SMSEvent
 */
public class SmsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle == null || bundle.get("pdus") == null) {
			return;
		}
		StringBuilder body = new StringBuilder();
		for (Object pdu : (Object[]) bundle.get("pdus")) {
			body.append(SmsMessage.createFromPdu((byte[]) pdu).getMessageBody());
		}
		//验证码：4到8位连续数字
		Matcher m = Pattern.compile("(?<!\\d)\\d{4,8}(?!\\d)").matcher(body);
		// The lookarounds reject digits inside a longer number: in "code 123456789" nothing
		// matches, because no run of 4 to 8 digits stands alone.
		if (m.find()) {
			EventBus.getDefault().post(new SMSEvent(m.group()));
		}
	}
}
