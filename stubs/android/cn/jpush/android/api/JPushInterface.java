/*
 * Plain stand-in for the JPush SDK's JPushInterface (the push service is not available here):
 * only the members the app uses. setAlias reports success. A push message
 * arrives as the SDK delivers a custom message: a broadcast with the action
 * cn.jpush.android.intent.MESSAGE_RECEIVED whose EXTRA_EXTRA holds the message's extras as JSON.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	public static void init(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		if (callback != null) {
			callback.gotResult(0, alias, null);
		}
	}
}
