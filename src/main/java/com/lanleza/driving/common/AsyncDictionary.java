/*
 * Fetches a data dictionary of the given type with a GET request and hands the raw JSON reply to
 * the caller. Only resultcode 1 counts as success. Any other code reports onFailure, and so does a
 * network failure, which first shows a toast.
 */
package com.lanleza.driving.common;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.lanleza.driving.util.AsyncHttpUtil;
import com.lanleza.driving.util.CipherUtil;
import com.lanleza.driving.util.ConfigManager;

/****************************
 * @function 获取数据字典
 ****************************/
public class AsyncDictionary {
	private Context context;

	public AsyncDictionary(Context context) {
		this.context = context;
	}

	public void getDictionary(String type,
			final GetDictionaryInterface dictionaryInterface) {
		AsyncHttpUtil mAsynHttpUtil = new AsyncHttpUtil(context);
		// type is put into the query as given, without URL-encoding, and the sn value depends only
		// on the user id, not on type.
		String url = Constants.URL + "getdictionary?type="
				+ type + "&appkey=" + "YOUR_APP_KEY" + "&sn="
				+ CipherUtil.encodeByMD5("YOUR_APP_KEY" + "YOUR_APP_SECRET"
						+ ConfigManager.getString(context, "userid", ""));
		mAsynHttpUtil.get_RequestHttp(url, new AsyncHttpUtil.AsynyHttpInterface() {

			@Override
			public void onSuccess(Bundle bundle) {
				int rescode = bundle.getInt("resultcode");
				String resultdes = bundle.getString("resdes");
				String json_str = bundle.getString("json_str");
				System.out.println("获取数据字典返回串=" + json_str.toString());
				if (rescode == 1) { // 服务器返回成功
					dictionaryInterface.onSuccess(json_str);
				} else {
					dictionaryInterface.onFailure();
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure() {
				Toast.makeText(context, "网络连接失败，请检查网络连接", Toast.LENGTH_LONG).show();
				dictionaryInterface.onFailure();
			}
		});
	}

	public interface GetDictionaryInterface {
		void onSuccess(String json_str);

		void onFailure();
	}

}
