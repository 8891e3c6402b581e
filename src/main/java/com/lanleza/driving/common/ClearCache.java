/*
 * Wipes the stored state of the current accident case: a fixed set of preference keys, plus every
 * PersonInfo and CaseInfo row in the FinalDb database. clear removes the case keys and the ID-card
 * and bank-card picture keys, and removes RUNNING only when clearRunning is true. clearAll removes
 * the same keys, always removes RUNNING, and also removes the five INFO_* owner-profile keys.
 * Neither method touches login keys such as BASE_USERID or the cached reason lists.
 */
package com.lanleza.driving.common;

import android.content.Context;

import com.lanleza.driving.db.CaseInfo;
import com.lanleza.driving.db.PersonInfo;
import com.lanleza.driving.util.ConfigManager;

import net.tsz.afinal.FinalDb;

public class ClearCache {
	public static void clear(Context context,boolean clearRunning){
		FinalDb db = FinalDb.create(context);	
		//删除全局变量，案件信息
		ConfigManager.remove(context, Constants.NOW_ACCIDENTNO);
		ConfigManager.remove(context, Constants.NOW_ACCIDENTTYPE);
		ConfigManager.remove(context, Constants.NOW_PHONE);
		ConfigManager.remove(context, Constants.NOW_CARNO);
		ConfigManager.remove(context, Constants.NOW_CARNO_OTHER);
		ConfigManager.remove(context, Constants.NOW_ACCIDENTDES_CODE);
		ConfigManager.remove(context, Constants.NOW_ACCIDENTDES_NAME);	
		ConfigManager.remove(context, Constants.NOW_INSURER_COMPAMY);	
		ConfigManager.remove(context, Constants.NOW_INSURER_CODE);	
		ConfigManager.remove(context, Constants.NOW_INSURER_PHONE);	
		ConfigManager.remove(context, Constants.NOW_POLICE_PAPERNO);	
		ConfigManager.remove(context, Constants.NOW_INSURANCE_PAPERNO);	
		ConfigManager.remove(context, Constants.NOW_INSURANCE_FORM);	
		ConfigManager.remove(context, Constants.IDCARDPIC_POSITIVE);
		ConfigManager.remove(context, Constants.IDCARDPIC_REVERSE);
		ConfigManager.remove(context, Constants.IDCARDPIC_BANK);	
		// Passing false keeps the RUNNING preference while everything else about the case is still
		// cleared.
		if(clearRunning){
			ConfigManager.remove(context, Constants.RUNNING);		
		}	
		//删除案件缓存
		db.deleteAll(PersonInfo.class);
		db.deleteAll(CaseInfo.class);
	}
	/**
	 * Does everything clear(context, true) does and also drops the owner profile saved by
	 * MakeCarOwnerInfo.setInfo.
	 */
	public static void clearAll(Context context){
		FinalDb db = FinalDb.create(context);
		//删除全局变量，案件信息
		ConfigManager.remove(context, Constants.NOW_ACCIDENTNO);
		ConfigManager.remove(context, Constants.NOW_ACCIDENTTYPE);
		ConfigManager.remove(context, Constants.NOW_PHONE);
		ConfigManager.remove(context, Constants.NOW_CARNO);
		ConfigManager.remove(context, Constants.NOW_CARNO_OTHER);
		ConfigManager.remove(context, Constants.NOW_ACCIDENTDES_CODE);
		ConfigManager.remove(context, Constants.NOW_ACCIDENTDES_NAME);	
		ConfigManager.remove(context, Constants.NOW_INSURER_COMPAMY);	
		ConfigManager.remove(context, Constants.NOW_INSURER_CODE);	
		ConfigManager.remove(context, Constants.NOW_INSURER_PHONE);	
		ConfigManager.remove(context, Constants.NOW_POLICE_PAPERNO);	
		ConfigManager.remove(context, Constants.NOW_INSURANCE_PAPERNO);	
		ConfigManager.remove(context, Constants.NOW_INSURANCE_FORM);	
		ConfigManager.remove(context, Constants.IDCARDPIC_POSITIVE);
		ConfigManager.remove(context, Constants.IDCARDPIC_REVERSE);
		ConfigManager.remove(context, Constants.IDCARDPIC_BANK);	
		ConfigManager.remove(context, Constants.RUNNING);
		// These five INFO_* keys are exactly the ones MakeCarOwnerInfo.setInfo writes.
		ConfigManager.remove(context, Constants.INFO_NMAE);		
		ConfigManager.remove(context, Constants.INFO_SEX);		
		ConfigManager.remove(context, Constants.INFO_PHOTO);		
		ConfigManager.remove(context, Constants.INFO_DRIVECARD);		
		ConfigManager.remove(context, Constants.INFO_HEADPIC);		
		//删除案件缓存		
		db.deleteAll(PersonInfo.class);
		db.deleteAll(CaseInfo.class);
	}
}
