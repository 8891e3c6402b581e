/*
 * Turns a raw server response into a Bundle with keys resultcode, resdes, phoneno and json_str.
 * resultcode is 1 only when "rescode" equals Constants.RES_SUCCESS; any other code or a parse
 * failure gives 0. A parse failure also replaces resdes with a fixed message. The input string is
 * always passed on as json_str.
 */
package com.lanleza.driving.common;

import android.os.Bundle;

import org.json.JSONObject;

public class AsyncParseDB {

	// 解析服务器返回的json数据
	public Bundle parseReturnJson(String response_str) {
		String resdes = "";
		int resultcode = 0;
		String phoneno = "";
		try {
			JSONObject json = new JSONObject(new String(response_str));
			String rescode = json.optString("rescode");
			resdes = json.optString("resdes");
			phoneno = json.optString("phoneno");

			if (rescode.equals(Constants.RES_SUCCESS)) {
				resultcode = 1;
			} else if (rescode.equals(Constants.RES_FAILED)) {
				resultcode = 0;
			} else {
				resultcode = 0;
			}
		} catch (Exception e) {
			resultcode = 0;
			resdes = "返回结果异常";
			e.printStackTrace();
		}
		Bundle bundle = new Bundle();
		bundle.putInt("resultcode", resultcode);
		bundle.putString("resdes", resdes);
		bundle.putString("phoneno", phoneno);
		bundle.putString("json_str", response_str);
		return bundle;
	}
}
