package com.lanleza.driving.event;

/**
 * 照片更新事件, index 0:身份证正面 1:身份证反面
 */
public class PhotoEvent {

	public int index;

	public PhotoEvent(int index) {
		this.index = index;
	}
}
