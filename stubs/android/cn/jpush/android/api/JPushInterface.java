/*
 * Plain stand-in for the JPush SDK's JPushInterface (the push service is not available here):
 * only the calls the app makes. No push is received; setAlias keeps the alias and reports success.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	private static String alias;

	public static void init(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		JPushInterface.alias = alias;
		if (callback != null) {
			callback.gotResult(0, alias, null);
		}
	}
}
