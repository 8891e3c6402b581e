/*
 * Uploads one photo for each start request and keeps a repeating upload broadcast alarm running
 * while the service is alive. The alarm is switched on in onCreate and cancelled in onDestroy
 * through AlermUtil.setReminder. onStartCommand reads a serialized PhotoInfo from the "photoinfo"
 * extra and passes it to AsynUpPic. On success the local JPEG is deleted, and on failure the
 * PhotoInfo record is saved with FinalDb.
 */
package com.lanleza.driving.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.lanleza.driving.common.AsynUpPic;
import com.lanleza.driving.common.Constants;
import com.lanleza.driving.common.MakeBundle;
import com.lanleza.driving.db.PhotoInfo;
import com.lanleza.driving.receiver.UploadPicReceiver;
import com.lanleza.driving.util.AlermUtil;
import com.lanleza.driving.util.FileUtils;

import java.io.File;

import net.tsz.afinal.FinalDb;

/**
 * 上传照片
 */
public class UploadPicService extends Service {
	/**
	 * Created in onCreate and set to null in onDestroy; onStartCommand creates it again if it is
	 * null.
	 */
	public FinalDb db;
	public UploadPicReceiver receiver = new UploadPicReceiver();

	@Override
	public IBinder onBind(Intent intent) {
		System.out.println();
		return null;
	}

	@Override
	public void onCreate() {
		System.out.println("UploadPic_Service---onCreate");
		AlermUtil.setReminder(true, this);
		db = FinalDb.create(this);  
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println("UploadPic_Service---onStartCommand");
		
		if (db == null){
			db = FinalDb.create(this);
		}
		// The system passes a null intent when it restarts this service after killing it.
		if (intent != null) {
			try {
				// Missing extras or a different extra type throw here and reach the catch below,
				// which shows a toast.
				final PhotoInfo info = (PhotoInfo) intent.getExtras().getSerializable("photoinfo");
				System.out.println("info="+info);
				if (info != null) {
					new AsynUpPic(this).uploadPic(new AsynUpPic.UpPicInterface() {
						
						@Override
						public void onSuccess(String json_str) {
							// The local file path is Constants.PHOTOPATH, then the image name,
							// then ".jpg".
							File file_Image = new File(Constants.PHOTOPATH + info.getImagename() + ".jpg");
							Log.e("ABCD", "photoname:" + file_Image.getName());
							if (file_Image.exists()) {
								FileUtils.deleteFile(file_Image);
							}
						}
						
						@Override
						public void onFailure() {
							try {
								// Keeps the failed PhotoInfo in the database; a save error is only
								// printed.
								db.save(info);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
					}, MakeBundle.makeBundle(info, 0));
				}
			} catch (Exception e) {
				// This catches only errors raised while reading the extra or starting the upload,
				// not errors from the upload callbacks.
				Toast.makeText(getApplicationContext(), "照片上传失败", Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		System.out.println("UploadPic_Service---onDestroy");
		db = null;
		AlermUtil.setReminder(false, this);
		super.onDestroy();
	}

}
