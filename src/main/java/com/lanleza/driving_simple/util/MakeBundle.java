/*
 * Copies the string fields of a PhotoInfos into a new Bundle under fixed keys, chosen by a numeric
 * type; only type 0 puts anything into the Bundle.
 */
package com.lanleza.driving_simple.util;

import android.os.Bundle;

import com.lanleza.driving_simple.bean.PhotoInfos;

/**
 * 
 *
 * 类描述bundle生成工具类
 */
public class MakeBundle {

	/**
	 * 
	 * type 0 PhotoInfos
	 * 
	 * @param obj
	 * @param type
	 */
	public static Bundle makeBundle(Object obj, int type) {
		Bundle bundle = new Bundle();
		// Any type other than 0 falls to default and returns an empty Bundle.
		switch (type) {
		// PhotoInfos
		case 0:
			// For type 0, obj must be a PhotoInfos; any other type fails the cast with
			// ClassCastException, and null passes the cast but fails at getUserid.
			PhotoInfos photoInfo = (PhotoInfos) obj;
			bundle.putString("userid", photoInfo.getUserid());
			bundle.putString("imagename", photoInfo.getImagename());
			bundle.putString("accidentno", photoInfo.getAccidentno());
			bundle.putString("contentdata", photoInfo.getContentdata());
			bundle.putString("imagetype", photoInfo.getImagetype());
			bundle.putString("imagelon", photoInfo.getImagelon());
			bundle.putString("imagelat", photoInfo.getImagelat());
			bundle.putString("imagedate", photoInfo.getImagedate());
			bundle.putString("size", photoInfo.getSize());
			bundle.putString("flowtype", photoInfo.getFlowtype());
			bundle.putString("uploadtype", photoInfo.getUploadtype());
			break;

		default:
			break;
		}

		return bundle;
	}

}
