/*
 * Posts a case state change for the current accident to the taskstate endpoint. repare builds the
 * JSON body from the stored userid and accidentno plus the given type and accidenttype,
 * URL-encodes it and wraps it in a StringEntity. post_ChangeState sends it and maps the reply to
 * StateChangeInterface.
 */
package com.lanleza.driving.common;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.lanleza.driving.application.ExampleApplication;
import com.lanleza.driving.util.AsyncHttpUtil;
import com.lanleza.driving.util.CipherUtil;
import com.lanleza.driving.util.ConfigManager;

import java.net.URLEncoder;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/****************************
 * @function 提交案件状态变更
 ****************************/
public class AsynStateChange {
	private Context context;
	public ExampleApplication application = ExampleApplication.application;

	public AsynStateChange(Context context) {
		this.context = context;
	}

	/**
	 * Both ints are sent as strings, so 3 becomes "3". Returns null if anything in building or
	 * encoding throws.
	 */
	public StringEntity repare(int type, int accidenttype) {
		StringEntity stringEntity = null;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userid",
					ConfigManager.getString(context, "userid", ""));
			jsonObject.put("accidentno",
					ConfigManager.getString(context, "accidentno", ""));
			jsonObject.put("accidenttype", accidenttype + "");
			jsonObject.put("type", type + "");
			jsonObject.put("appkey", "YOUR_APP_KEY");
			jsonObject.put(
					"sn",
					CipherUtil.encodeByMD5("YOUR_APP_KEY" + "YOUR_APP_SECRET"
							+ ConfigManager.getString(context, "userid", "")));
			System.out.println("提交案件状态变更信息：" + jsonObject.toString());
			stringEntity = new StringEntity(URLEncoder.encode(
					jsonObject.toString(), "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stringEntity;
	}

	public void post_ChangeState(int type, int accidenttype,
			final AsynStateChange.StateChangeInterface changeInterface) {

		AsyncHttpUtil httpUtil = new AsyncHttpUtil(context);
		String url = Constants.URL + "taskstate";
		httpUtil.post_RequestHttp_Special(url, repare(type, accidenttype),
				new AsyncHttpUtil.AsynyDownloadInterface() {
					@Override
					public void onSuccess(Bundle bundle) {

						int rescode = bundle.getInt("resultcode");
						String resultdes = bundle.getString("resdes");
						String json_str = bundle.getString("json_str");
						System.out.println("提交案件状态变更信息返回串" + json_str);
						if (rescode == 1) {
							System.out.println("提交案件状态变更成功");
							// Passes the whole response bundle on, so the caller can read
							// resultcode, resdes and json_str itself.
							changeInterface.onSuccess(bundle);
						} else {
							System.out.println("提交案件状态变更失败--onSuccess()");
							// On a non-success code the caller is told first, and then resdes is
							// shown as a toast.
							changeInterface.onFailure();
							Toast.makeText(context, resultdes,
									Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure() {
						changeInterface.onFailure();
						Toast.makeText(context, "网络连接失败，请检查网络连接", Toast.LENGTH_LONG)
								.show();
						System.out.println("提交案件状态变更信息失败--onFailure()");
					}

					@Override
					public void onProgress(int totalSize, int bytesWritten) {

					}

				});
	}

	public interface StateChangeInterface {
		void onSuccess(Bundle bundle);

		void onFailure();
	}

}
