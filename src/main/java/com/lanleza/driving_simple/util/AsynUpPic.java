/*
 * Uploads one photo to the server's image endpoint as a URL-encoded JSON body and reports the
 * result through UpPicInterface. repare reads the photo named in the bundle from the photo
 * directory and Base64-encodes its bytes. It packs them with the bundle's metadata and a signature
 * field. uploadPic posts that body through AsyncHttpUtil. A server result code of 1 reaches
 * onSuccess with the reply string, and any other code or a request failure reaches onFailure.
 */
package com.lanleza.driving_simple.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.URLEncoder;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class AsynUpPic {

    private Context context;

    public AsynUpPic(Context context) {
        this.context = context;
    }

    @SuppressLint("NewApi")
    public StringEntity repare(Bundle bundle) {
        StringEntity entity = null;
        String str = "";
        int size = 0;
        JSONObject json = new JSONObject();
        // Any missing bundle key falls back to "" through Bundle.getString(key, default).
        File file = new File(Constants.PHOTOPATH, bundle.getString("imagename", ""));
        if (file.exists()) {
            System.out.println(bundle.getString("imagename", "") + "照片存在");
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                RandomAccessFile raf = new RandomAccessFile(file, "r");
                // Copies the file in 2048-byte chunks, writing only the count actually read; a
                // 5000-byte file goes through as 2048, 2048 and 904 bytes, and the loop stops when
                // read returns -1.
                byte b[] = new byte[2048];
                int i = 0;
                while ((i = raf.read(b, 0, 2048)) != -1) {
                    bos.write(b, 0, i);
                }
                raf.close();
                // size is the raw byte count, not the Base64 length. For 5000 bytes, the DEFAULT
                // encoding yields 6668 characters plus the line breaks it inserts.
                size = bos.size();
                byte data[] = bos.toByteArray();
                str = Base64.encodeToString(data, Base64.DEFAULT);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                json.put("userid", bundle.getString("userid", ""));
                json.put("accidentno", bundle.getString("accidentno", ""));
                json.put("imagename", bundle.getString("imagename", ""));
                json.put("contentdata", str);
                json.put("imagetype", bundle.getString("imagetype", ""));
                json.put("imagelat", bundle.getString("imagelat", ""));
                json.put("imagelon", bundle.getString("imagelon", ""));
                json.put("imagedate", bundle.getString("imagedate", ""));
                json.put("size", String.valueOf(size));
                json.put("flowtype",bundle.getString("flowtype", ""));
                json.put("appkey", "YOUR_APP_KEY");
                // sn is the value CipherUtil.encodeByMD5 returns for the app key, the app secret
                // and the user id, joined in that order.
                json.put("sn",
                        CipherUtil.encodeByMD5("YOUR_APP_KEY"
                                + "YOUR_APP_SECRET"
                                + bundle.getString("userid", "")));
                entity = new StringEntity(URLEncoder.encode(json.toString(),
                        "UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return entity;
    }

    /**
     * repare runs on the calling thread, so the file is read and encoded before the request
     * starts, and a null entity from it is passed on unchanged.
     */
    public void uploadPic(final UpPicInterface picInterface, Bundle bundle) {
        new AsyncHttpUtil(context).post_RequestHttp_Image(Constants.URL
                + "image", repare(bundle), new AsyncHttpUtil.AsynyDownloadInterface() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Bundle bundle) {
                int resultcode = bundle.getInt("resultcode");
                String json_str = bundle.getString("json_str");
                System.out.println("上传返回串" + json_str);
                if (resultcode == 1) {
                    System.out.println("上传照片成功");
                    picInterface.onSuccess(json_str);
                } else {
                    System.out.println("上传照片失败--onSuccess()");
                    picInterface.onFailure();
                }
            }

            @Override
            public void onProgress(int progress, int length) {

            }

            @Override
            public void onFailure() {
                picInterface.onFailure();
                System.out.println("上传照片失败--onFailure()");
            }
        });
    }

    /**
     * Callback for uploadPic: onSuccess is called for result code 1 with the raw reply, and
     * onFailure for any other code or when the request fails.
     */
    public interface UpPicInterface {

        public void onSuccess(String backString);

        public void onFailure();
    }
}
