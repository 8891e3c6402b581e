/*
 * Copies a PhotoInfo's fields into a Bundle under same-named string keys. Only type 0 is handled,
 * and there object must be a PhotoInfo or the cast throws a ClassCastException. Any other type
 * returns an empty Bundle.
 */
package com.lanleza.driving.common;

import android.os.Bundle;

import com.lanleza.driving.db.PhotoInfo;

public class MakeBundle {
	public static Bundle makeBundle(Object object, int type) {
		Bundle bundle = new Bundle();
		if (type == 0) {
			PhotoInfo photoInfo = (PhotoInfo) object;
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
		}
		return bundle;
	}
}
