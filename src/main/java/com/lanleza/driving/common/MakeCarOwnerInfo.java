/*
 * Saves the car owner's name, sex, phone, driving-card image path and head-picture path into
 * preferences under the five INFO_* keys. Each key is removed first and then rewritten. The phone
 * number goes under INFO_PHOTO, whose key string is "info_phone", and ClearCache.clearAll later
 * removes all five keys.
 */
package com.lanleza.driving.common;

import android.content.Context;

import com.lanleza.driving.util.ConfigManager;

public class MakeCarOwnerInfo {
	public static void setInfo(Context context,String minename,String minesex,String minephone,String carcardpath,String headpicpath){
		
		ConfigManager.remove(context, Constants.INFO_NMAE);
		ConfigManager.remove(context, Constants.INFO_SEX);
		ConfigManager.remove(context, Constants.INFO_PHOTO);
		ConfigManager.remove(context, Constants.INFO_DRIVECARD);
		ConfigManager.remove(context, Constants.INFO_HEADPIC);
		
		ConfigManager.put(context, Constants.INFO_NMAE, minename);		
		ConfigManager.put(context, Constants.INFO_SEX, minesex);
		ConfigManager.put(context, Constants.INFO_PHOTO, minephone);
		ConfigManager.put(context, Constants.INFO_DRIVECARD, carcardpath);
		ConfigManager.put(context, Constants.INFO_HEADPIC, headpicpath);
		

	}
}
