/*
 * Uploads one stored photo with its metadata to the image endpoint. repare finds the file under
 * Constants.PHOTOPATH by the bundle's imagename, reads it fully and Base64-encodes it. It packs
 * the result with the other bundle fields into a URL-encoded JSON StringEntity. uploadPic posts
 * that entity with post_RequestHttp_Image and reports the result through UpPicInterface.
 */
package com.lanleza.driving.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Base64;

import com.lanleza.driving.util.AsyncHttpUtil;
import com.lanleza.driving.util.CipherUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.URLEncoder;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/****************************
 * @function 上传照片
 ****************************/
public class AsynUpPic {
	private Context context;

	public AsynUpPic(Context context) {
		this.context = context;
	}

	/**
	 * The two-argument Bundle.getString used throughout requires API level 12, which the NewApi
	 * suppression covers.
	 */
	@SuppressLint("NewApi")
	public StringEntity repare(Bundle bundle) {
		StringEntity stringEntity = null;
		JSONObject jsonObject = new JSONObject();
		File imageFile = new File(Constants.PHOTOPATH,
				bundle.getString("imagename", ""));
		String imge_string = "";
		int bytesum = 0;
		// If the file does not exist no JSON is built and null is returned.
		if (imageFile.exists()) {
			System.out.println(bundle.getString("imagename", "") + "照片存在");
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] b = null;
				RandomAccessFile randomAccessFile = new RandomAccessFile(
						imageFile, "r");
				b = new byte[2048];
				int c = 0;
				int i = 0;
				// Reads in 2048-byte chunks into the start of the buffer and copies each chunk out
				// before the next read. A 5000-byte file reads 2048, 2048 and 904 bytes, then -1.
				while ((c = randomAccessFile.read(b, i, 2048)) != -1) {
					baos.write(b, i, c);
				}
				randomAccessFile.close();
				// size is the raw byte count, not the Base64 length. If reading throws before this
				// point, both keep their defaults, so the upload carries empty contentdata and
				// size "0".
				bytesum = baos.size();// 读完后的照片字节数
				// Base64.DEFAULT inserts line breaks into the output, and the later URL-encoding
				// escapes them.
				imge_string = Base64.encodeToString(baos.toByteArray(),
						Base64.DEFAULT);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				jsonObject.put("userid", bundle.getString("userid", ""));
				jsonObject.put("accidentno",
						bundle.getString("accidentno", ""));
				jsonObject.put("imagename", bundle.getString("imagename", ""));
				jsonObject.put("contentdata", imge_string);// 图片数据
				jsonObject.put("imagetype", bundle.getString("imagetype", ""));
				jsonObject.put("imagelat", bundle.getString("imagelat", ""));
				jsonObject.put("imagelon", bundle.getString("imagelon", ""));
				jsonObject.put("imagedate", bundle.getString("imagedate", ""));
				jsonObject.put("size", bytesum + "");
				jsonObject.put("flowtype", bundle.getString("flowtype", ""));
				jsonObject.put("appkey", "YOUR_APP_KEY");
				jsonObject
						.put("sn",
								CipherUtil
										.encodeByMD5("YOUR_APP_KEY"+"YOUR_APP_SECRET"
												+ bundle.getString("userid",
														"")));
				stringEntity = new StringEntity(URLEncoder.encode(
						jsonObject.toString(), "UTF-8"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return stringEntity;
	}

	public void uploadPic(final AsynUpPic.UpPicInterface picInterface,
			Bundle bundle) {

		AsyncHttpUtil httpUtil = new AsyncHttpUtil(context);
		String url = Constants.URL + "image";
		httpUtil.post_RequestHttp_Image(url, repare(bundle),
				new AsyncHttpUtil.AsynyDownloadInterface() {
					// This bundle is the server response; it shadows the request bundle parameter.
					@Override
					public void onSuccess(Bundle bundle) {

						int rescode = bundle.getInt("resultcode");
						String json_str = bundle.getString("json_str");
						System.out.println("上传返回串" + json_str);
						if (rescode == 1) {
							System.out.println("上传照片成功");
							picInterface.onSuccess(json_str);
						} else {
							System.out.println("上传照片失败--onSuccess()");
							picInterface.onFailure();
						}
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure() {
						// Unlike the other senders, a network failure here shows no toast.
						picInterface.onFailure();
						System.out.println("上传照片失败--onFailure()");
					}

					@Override
					public void onProgress(int totalSize, int bytesWritten) {

					}

				});
	}

	public interface UpPicInterface {
		void onSuccess(String json_str);

		void onFailure();
	}

}
