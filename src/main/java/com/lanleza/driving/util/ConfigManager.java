/*
 * Static wrappers over one private SharedPreferences file named by Constants.PREF_NAME. Each write
 * opens an editor and commits at once, so the value is stored when put returns, and each read
 * falls back to the caller's default.
 */
package com.lanleza.driving.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanleza.driving.common.Constants;

/**
 * 本地配置读写(SharedPreferences)
 */
public class ConfigManager {

	private static SharedPreferences getPref(Context context) {
		return context.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
	}

	public static void put(Context context, String key, String value) {
		getPref(context).edit().putString(key, value).commit();
	}

	public static void put(Context context, String key, boolean value) {
		getPref(context).edit().putBoolean(key, value).commit();
	}

	public static String getString(Context context, String key, String defValue) {
		return getPref(context).getString(key, defValue);
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getPref(context).getBoolean(key, defValue);
	}

	public static void remove(Context context, String key) {
		// Removing a key that is not there is harmless; later reads then return the caller's
		// default.
		getPref(context).edit().remove(key).commit();
	}
}
