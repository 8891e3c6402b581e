/*
 * Empty event whose arrival alone signals that a signature is finished.
 */
package com.lanleza.driving.event;

/**
 * 签名完成事件
 */
public class SignEvent {

	public SignEvent() {
	}
}
