package com.lanleza.driving.event;

/**
 * 保险处理推送事件, type 1:理赔结果 2:补拍 3:审核 4:退出案件
 */
public class FormEvent {

	public int type;

	public FormEvent(int type) {
		this.type = type;
	}
}
