/*
 * Android service that uploads one photo record per start request and stores the outcome in the
 * local database. onCreate turns a reminder on through AlermUtil, and onDestroy turns it off. Each
 * onStartCommand reads a serialized PhotoInfos from the "photoinfo" extra, converts it to a
 * request bundle with MakeBundle and passes it to AsynUpPic. The callback sets the record's
 * uploadsuccess flag to "true" or "false" and updates the row whose imagename matches.
 */
package com.lanleza.driving_simple.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.lanleza.driving_simple.bean.PhotoInfos;
import com.lanleza.driving_simple.util.AlermUtil;
import com.lanleza.driving_simple.util.AsynUpPic;
import com.lanleza.driving_simple.util.Constants;
import com.lanleza.driving_simple.util.MakeBundle;

import java.io.File;

import net.tsz.afinal.FinalDb;

public class UploadPicService extends Service {

    public FinalDb db;

    @Override
    public IBinder onBind(Intent intent) {
        System.out.println();
        return null;
    }

    @Override
    public void onCreate() {
        System.out.println("UploadPic_Service---onCreate");
        AlermUtil.setReminder(true, this);
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        System.out.println("UploadPic_Service---onStartCommand");
        // The database is created lazily on the first start command and set back to null in
        // onDestroy.
        if (db == null) {
            db = FinalDb.create(getApplicationContext());
        }
        // The intent is checked for null because a sticky restart can deliver a null intent.
        if (intent != null) {
            try {
                // If getExtras returns null, or the extra is not a PhotoInfos, the exception is
                // caught below and nothing is uploaded.
                final PhotoInfos info = (PhotoInfos) intent.getExtras().getSerializable("photoinfo");
                // The "bupai" flag only decides whether a success toast is shown, and it defaults
                // to false.
                final boolean booleanExtra = intent.getBooleanExtra("bupai", false);
                System.out.println("info="+info);
                if (info != null) {
                    AsynUpPic asynUpPic = new AsynUpPic(this);
                    asynUpPic.uploadPic(
                            new AsynUpPic.UpPicInterface() {

                                @Override
                                public void onSuccess(String json_str)
                                {
                                    File file = new File(Constants.PHOTOPATH+info.getImagename());
                                    if(booleanExtra)
                                    {
                                        Toast.makeText(getApplicationContext(), "提交补拍照片成功", Toast.LENGTH_LONG).show();
                                    }
                                    info.uploadsuccess = "true";
                                    // Single quotes in the image name are doubled so the name fits
                                    // inside the SQL string literal of the where clause; for
                                    // example a'b.jpg becomes 'a''b.jpg'.
                                    db.update(info, "imagename='" + info.getImagename().replace("'", "''") + "'");
                                    System.out.println("success---db.update:"+String.valueOf(info));
                                }

                                @Override
                                public void onFailure()
                                {
                                    // A failed upload is still written back, so the row records
                                    // "false" instead of keeping its earlier value.
                                    info.uploadsuccess = "false";
                                    db.update(info, "imagename='" + info.getImagename().replace("'", "''") + "'");
                                    System.out.println("failure---db.update:"+String.valueOf(info));
                                }
                            }
                            , MakeBundle.makeBundle(info, 0));
                }
            } catch (Exception e) {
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
