/*
 * Event object carrying only the class name of the activity that should close.
 */
package com.lanleza.driving.event;

/**
 * 关闭界面事件, activityname为要关闭的Activity类名
 */
public class FinishActivityEvent {

	public String activityname;

	public FinishActivityEvent(String activityname) {
		this.activityname = activityname;
	}
}
