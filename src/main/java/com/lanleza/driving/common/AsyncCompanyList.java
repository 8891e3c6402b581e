/*
 * Downloads the insurer list for an area, caches its raw JSON in preferences and rebuilds the
 * shared company name, code and phone lists in Constants from that cache. getCompanyList calls
 * makeCompanyList and then onFinish on both success and failure. When the server gives nothing
 * new, the lists are built from the last cached download.
 */
package com.lanleza.driving.common;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lanleza.driving.util.AsyncHttpUtil;
import com.lanleza.driving.util.CipherUtil;
import com.lanleza.driving.util.ConfigManager;

import org.json.JSONArray;
import org.json.JSONObject;

/****************************
 * @function 获取保险公司列表
 ****************************/
public class AsyncCompanyList {
	private Context context;

	public AsyncCompanyList(Context context) {
		this.context = context;
	}

	public void getCompanyList(String areacode,
			final GetCompanyListInterface companyListInterface) {
		Log.v("CCC","final GetCompanyListInterface companyListInterface");
		AsyncHttpUtil mAsynHttpUtil = new AsyncHttpUtil(context);
		String url = Constants.URL + "insurerlist?areaid="
				+ areacode
				+ "&appkey="
				+ "YOUR_APP_KEY"
				+ "&sn="
				+ CipherUtil.encodeByMD5("YOUR_APP_KEY" + "YOUR_APP_SECRET"
						+ ConfigManager.getString(context, "userid", ""));
		mAsynHttpUtil.get_RequestHttp(url, new AsyncHttpUtil.AsynyHttpInterface() {

			@Override
			public void onSuccess(Bundle bundle) {
				Log.v("CCC","AsyncCompanyList.onSuccess");
				int rescode = bundle.getInt("resultcode");
				String resultdes = bundle.getString("resdes");
				String json_str = bundle.getString("json_str");
				System.out.println("获取公司列表=" + json_str.toString());
				if (rescode == 1) { // 服务器返回成功
					try {
						JSONObject jsStr = new JSONObject(json_str);
						// A missing list gives an empty string, which the JSONArray constructor
						// rejects; the exception is caught and the cache is left as it was.
						String arry = jsStr.optString("list");
						JSONArray company_array = new JSONArray(arry);
						if (company_array != null
								&& company_array.length() > 0) {
							ConfigManager.put(context, "insurance_list",
									arry);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				makeCompanyList();
				companyListInterface.onFinish();
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure() {
				Log.v("CCC","AsyncCompanyList.onFailure");
				Toast.makeText(context,
						"服务器获取保险公司有误",
						Toast.LENGTH_LONG).show();
				makeCompanyList();
				companyListInterface.onFinish();
			}
		});
	}

	// 生成公司列表
	public void makeCompanyList() {
		Log.v("CCC","AsyncCompanyList.makeCompanyList");
		String company_list = ConfigManager.getString(context, "insurance_list", "");
		
		// With nothing cached, the Constants lists are left unchanged.
		if(!TextUtils.isEmpty(company_list)){
			Constants.COMPANY_CODE.clear();
			Constants.COMPANY_NAME.clear();
			Constants.COMPANY_PHONE.clear();
			
			System.out.println("----------"+company_list);
			try {
				// Index 0 of all three lists is a prompt entry with code and phone "0", so company
				// i in the JSON sits at index i + 1, and two cached companies give lists of size
				// 3.
				Constants.COMPANY_NAME.add("请选择保险公司");
				Constants.COMPANY_CODE.add("0");
				Constants.COMPANY_PHONE.add("0");
				// The prompt entry is added before parsing, so a parse failure leaves only that
				// entry.
				JSONArray company_array = new JSONArray(company_list);
				for (int i = 0; i < company_array.length(); i++) {
					JSONObject company = company_array.optJSONObject(i);
					Constants.COMPANY_NAME.add(company.optString("inscomname"));
					Constants.COMPANY_CODE.add(company.optString("inscomcode"));
					Constants.COMPANY_PHONE.add(company.optString("insphone"));
				}
			} catch (Exception e) {
				Log.v("CCC","AsyncCompanyList.makeCompanyList.Exception");
				e.printStackTrace();
			}
		}
	}
	
	public interface GetCompanyListInterface {
		void onFinish();
	}

}
