/*
 * Event carrying a verification code string; the SMS receiver posts it.
 */
package com.lanleza.driving.event;

/**
 * 短信验证码事件
 */
public class SMSEvent {

	public String sms;

	public SMSEvent(String sms) {
		this.sms = sms;
	}
}
