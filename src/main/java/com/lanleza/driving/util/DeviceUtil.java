/*
 * Turns the phone's telephony device id into a name-based UUID and caches it in a static field for
 * later calls.
 */
package com.lanleza.driving.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * 设备UUID
 * 
 *
 */
public class DeviceUtil {
	/**
	 * Set only when a non-null device id is found; until then, each call queries TelephonyManager
	 * again.
	 */
	private static UUID uuid = null;

	/**
	 * 根据手机的deviceid生成UUID
	 * 
	 * @param context
	 *            Context
	 * @return 返回手机的UUID
	 */
	public static UUID getDeviceUUID(Context context) {
		if (context == null) {
			return null;
		}

		if (uuid == null) {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String deviceId = tm.getDeviceId();
			if (deviceId != null) {
				// nameUUIDFromBytes is deterministic, so the same device id bytes map to the same
				// UUID.
				uuid = UUID.nameUUIDFromBytes(deviceId.getBytes());
			}
		}

		return uuid;
	}
}
