/*
 * Fetches the cars bound to the current user from the server and replaces the local CarInfo table
 * with them. getCarInfo builds a GET URL from the stored user id, and AsyncHttpUtil runs it. The
 * anonymous callback parses the "list" array, saves one CarInfo row per entry and then reports
 * back through CarInfoInterface. The FinalDb handle is created once per instance and is used by
 * every call.
 */
package com.lanleza.driving.common;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.lanleza.driving.application.ExampleApplication;
import com.lanleza.driving.db.CarInfo;
import com.lanleza.driving.util.AsyncHttpUtil;
import com.lanleza.driving.util.CipherUtil;
import com.lanleza.driving.util.ConfigManager;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONObject;

/****************************
 * @function 获取绑定车辆信息
 ****************************/
public class AsynCarInfo {
	private FinalDb db;
	private Context context;
	public ExampleApplication application = ExampleApplication.application;
	
	public AsynCarInfo(Context context) {
		this.context = context;
		db = FinalDb.create(context);
	}

	public void getCarInfo(final AsynCarInfo.CarInfoInterface carInfoInterface) {
		// Empty when no user id is stored; the request is still sent, with an empty userid and an
		// sn value computed over key and secret alone.
		final String userid = ConfigManager.getString(context, "userid", "");
		// 绑定车辆
		AsyncHttpUtil mAsynHttpUtil = new AsyncHttpUtil(context);
		String url = Constants.URL + "getusercarlist?appkey="
				+ "YOUR_APP_KEY"
				+ "&sn="
				+ CipherUtil.encodeByMD5("YOUR_APP_KEY" + "YOUR_APP_SECRET"
						+ userid) + "&userid=" + userid;
		mAsynHttpUtil
				.get_RequestHttp(url,
						new AsyncHttpUtil.AsynyHttpInterface() {

							@Override
							public void onSuccess(Bundle bundle) {
								// Only resultcode 1 is treated as success; any other code reports
								// onFailure without touching the table.
								int rescode = bundle.getInt("resultcode");
								String resultdes = bundle.getString("resdes");
								String json_str = bundle.getString("json_str");
								System.out.println("获取绑定车辆信息"
										+ json_str.toString());
								if (rescode == 1) { // 服务器返回成功
									try {

										JSONObject json = new JSONObject(
												json_str);
										JSONArray car_array = json
												.optJSONArray("list");
										// Stored rows are deleted only when the server returns at
										// least one car, so an empty or absent list keeps the old
										// rows and reports onFailure. Once deleteAll has run, an
										// exception on a later entry leaves only the rows saved
										// before it.
										if (car_array != null
												&& car_array.length() > 0) {
											db.deleteAll(CarInfo.class);
											for (int i = 0; i < car_array
													.length(); i++) {
												CarInfo carinfo = new CarInfo();
												JSONObject cardata = car_array
														.optJSONObject(i);
												carinfo.setCarno(cardata
														.optString("carno"));
												// userid comes from the stored preference, not from
												// the response, so every saved row is tagged with
												// the requesting user.
												carinfo.setUserid(userid);
												carinfo.setEnginno(cardata
														.optString("engineno"));
												carinfo.setOwnername(cardata
														.optString("ownername"));
												carinfo.setInsureperson(cardata
														.optString("insureperson"));
												carinfo.setJqxcode(cardata
														.optString("jqxcode"));
												carinfo.setJqxname(cardata
														.optString("jqxname"));
												carinfo.setJqxstart(cardata
														.optString("jqxstart"));
												carinfo.setJqxend(cardata
														.optString("jqxend"));
												carinfo.setJqpaperno(cardata
														.optString("jqpaperno"));
												carinfo.setSyxcode(cardata
														.optString("syxcode"));
												carinfo.setSyxname(cardata
														.optString("syxname"));
												carinfo.setSyxstart(cardata
														.optString("syxstart"));
												carinfo.setSyxend(cardata
														.optString("syxend"));
												carinfo.setSypaperno(cardata
														.optString("sypaperno"));
												db.save(carinfo);
											}
											carInfoInterface.onSuccess();
										} else {
											carInfoInterface.onFailure();
										}
									} catch (Exception e) {
										carInfoInterface.onFailure();
										e.printStackTrace();
									}

								} else {
									carInfoInterface.onFailure();
								}

							}

							@Override
							public void onStart() {

							}

							@Override
							public void onFailure() {
								// A transport failure reports through onFinish rather than
								// onFailure, and the success path never calls onFinish, so a
								// caller waiting for completion needs to handle all three methods.
								carInfoInterface.onFinish();
								Toast.makeText(context,
										"网络连接失败，请检查网络连接", Toast.LENGTH_LONG).show();
							}
						});
	}

	public interface CarInfoInterface {
		void onSuccess();

		void onFailure();
		
		void onFinish();
	}

}
