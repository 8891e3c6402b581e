/*
 * On each alarm tick, loads every stored PhotoInfo row and resends each one through AsynUpPic with
 * a bundle built from the row. A success deletes both the row and the photo file under
 * Constants.PHOTOPATH; a failure leaves both in place for the next tick.
 */
package com.lanleza.driving.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanleza.driving.common.AsynUpPic;
import com.lanleza.driving.common.Constants;
import com.lanleza.driving.common.MakeBundle;
import com.lanleza.driving.db.PhotoInfo;
import com.lanleza.driving.util.FileUtils;

import java.io.File;
import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 定时（AlermUtil.setReminder，每30s）重传上传失败、存在库里的照片
 */
public class UploadPicReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Uses the application context, since the upload callbacks may run after this onReceive
		// has returned.
		Context appContext = context.getApplicationContext();
		final FinalDb db = FinalDb.create(appContext);
		List<PhotoInfo> list = db.findAll(PhotoInfo.class);
		if (list == null) {
			return;
		}
		for (final PhotoInfo info : list) {
			final File file_Image = new File(Constants.PHOTOPATH, info.getImagename());
			new AsynUpPic(appContext).uploadPic(new AsynUpPic.UpPicInterface() {

				@Override
				public void onSuccess(String json_str) {
					db.deleteById(PhotoInfo.class, info.getId());
					FileUtils.deleteFile(file_Image);
				}

				@Override
				public void onFailure() {
					//留在库里，下次再传
				}

			}, MakeBundle.makeBundle(info, 0));
		}
	}
}
