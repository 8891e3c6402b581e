/*
 * Builds and posts two kinds of accident report: one to the traffic-police endpoint and one to an
 * insurer's claim endpoint. repare and repare_insurance assemble a JSON body from stored
 * preferences and the application's current location and time, URL-encode it and wrap it in a
 * StringEntity. post_PoliceReport and post_InsuranceReport send that entity through AsyncHttpUtil
 * and turn the reply into ReportInterface callbacks. Both bodies read the same userid, accidentno
 * and owner_phone preferences, so these need to be stored before posting.
 */
package com.lanleza.driving.common;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.lanleza.driving.application.ExampleApplication;
import com.lanleza.driving.util.AsyncHttpUtil;
import com.lanleza.driving.util.CipherUtil;
import com.lanleza.driving.util.ConfigManager;
import com.lanleza.driving.util.DateUtil;

import java.net.URLEncoder;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/****************************
 * @function 提交交警事故报案 / 保险公司报案
 ****************************/
public class AsynReport {
	private Context context;
	public ExampleApplication application = ExampleApplication.application;


	public AsynReport(Context context) {
		this.context = context;
	}

	/**
	 * Returns null if building or encoding throws, and that null is passed straight to the HTTP
	 * helper. The whole JSON text is URL-encoded as UTF-8, so the server receives an escaped
	 * string rather than raw JSON: for example {"a":"1"} becomes %7B%22a%22%3A%221%22%7D.
	 */
	public StringEntity repare(int casetype) {
		StringEntity stringEntity = null;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userid",
					ConfigManager.getString(context, "userid", ""));
			jsonObject.put("accidentno",
					ConfigManager.getString(context, "accidentno", ""));
			jsonObject.put("reportcall",
					ConfigManager.getString(context, "owner_phone", ""));
			// Longitude and latitude are read from the shared application object at call time, so
			// the report carries whatever values it holds at that moment.
			jsonObject.put("caselon", application.getLongitude());
			jsonObject.put("caselat", application.getLatitude());
			jsonObject.put("casedate", DateUtil.getDateTime());
			// casecartype comes from the stored accidenttype preference. casetype is sent as a
			// string, so 2 becomes "2".
			jsonObject.put("casecartype",
					ConfigManager.getString(context, "accidenttype", ""));
			jsonObject.put("casetype", casetype + "");
			jsonObject.put("appkey", "YOUR_APP_KEY");
			jsonObject.put(
					"sn",
					CipherUtil.encodeByMD5("YOUR_APP_KEY" + "YOUR_APP_SECRET"
							+ ConfigManager.getString(context, "userid", "")));
			System.out.println("提交交警报案信息：" + jsonObject.toString());
			stringEntity = new StringEntity(URLEncoder.encode(
					jsonObject.toString(), "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stringEntity;
	}
	
	/**
	 * Differs from repare only by sending companycode in place of casetype and casecartype; it
	 * follows the same null-on-exception rule.
	 */
	public StringEntity repare_insurance(String companycode) {
		StringEntity stringEntity = null;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userid",
					ConfigManager.getString(context, "userid", ""));
			jsonObject.put("accidentno",
					ConfigManager.getString(context, "accidentno", ""));
			jsonObject.put("caselon", application.getLongitude());
			jsonObject.put("caselat", application.getLatitude());
			jsonObject.put("casedate", DateUtil.getDateTime());
			jsonObject.put("companycode", companycode);
			jsonObject.put("appkey", "YOUR_APP_KEY");
			jsonObject.put("reportcall",
					ConfigManager.getString(context, "owner_phone", ""));
			jsonObject.put(
					"sn",
					CipherUtil.encodeByMD5("YOUR_APP_KEY" + "YOUR_APP_SECRET"
							+ ConfigManager.getString(context, "userid", "")));
			System.out.println("提交保险报案信息：" + jsonObject.toString());
			stringEntity = new StringEntity(URLEncoder.encode(
					jsonObject.toString(), "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stringEntity;
	}

	public void post_PoliceReport(int casetype,final AsynReport.ReportInterface reportInterface) {

		AsyncHttpUtil httpUtil = new AsyncHttpUtil(context);
		String url = Constants.URL + "policecaseinfo";
		httpUtil.post_RequestHttp_Special(url, repare(casetype),
				new AsyncHttpUtil.AsynyDownloadInterface() {
					@Override
					public void onSuccess(Bundle bundle) {

						int rescode = bundle.getInt("resultcode");
						String resultdes = bundle.getString("resdes");
						String json_str = bundle.getString("json_str");
						System.out.println("提交交警报案信息返回串" + json_str);
						if (rescode == 1) {
							System.out.println("提交交警报案信息成功");
							reportInterface.onSuccess();
						} else {
							System.out.println("提交交警报案信息失败--onSuccess()");
							// Only the police report shows the server's resdes text to the user on
							// a non-success code; the insurance path reports failure with just a
							// log line.
							Toast.makeText(context, resultdes,
									Toast.LENGTH_LONG).show();
							reportInterface.onFailure();
						}
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure() {
						// On a network failure the caller is notified before the toast is shown.
						reportInterface.onFailure();
						Toast.makeText(context,"网络连接失败，请检查网络连接", Toast.LENGTH_LONG)
								.show();
						System.out.println("提交交警报案信息失败--onFailure()");
					}

					@Override
					public void onProgress(int totalSize, int bytesWritten) {

					}

				});
	}
	
	public void post_InsuranceReport(String companycode,final AsynReport.ReportInterface reportInterface) {

		AsyncHttpUtil httpUtil = new AsyncHttpUtil(context);
		String url = Constants.URL + "claimcaseinfo";
		httpUtil.post_RequestHttp_Special(url, repare_insurance(companycode),
				new AsyncHttpUtil.AsynyDownloadInterface() {
					@Override
					public void onSuccess(Bundle bundle) {

						int rescode = bundle.getInt("resultcode");
						String resultdes = bundle.getString("resdes");
						String json_str = bundle.getString("json_str");
						System.out.println("提交保险报案信息返回串" + json_str);
						if (rescode == 1) {
							System.out.println("提交保险报案信息成功");
							// Success depends only on resultcode 1; json_str is logged but not
							// passed on.
							reportInterface.onSuccess();
						} else {
							System.out.println("提交保险报案信息失败--onSuccess()");
							reportInterface.onFailure();
						}
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure() {
						reportInterface.onFailure();
						Toast.makeText(context,"网络连接失败，请检查网络连接", Toast.LENGTH_LONG)
								.show();
						System.out.println("提交保险报案信息失败--onFailure()");
					}

					@Override
					public void onProgress(int totalSize, int bytesWritten) {

					}

				});
	}
	

	public interface ReportInterface {
		void onSuccess();

		void onFailure();
	}

}
