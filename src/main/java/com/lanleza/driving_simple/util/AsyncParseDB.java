/*
 * Maps a server reply string to a Bundle with a result code, resdes, phoneno and the raw reply
 * under json_str.
 */
package com.lanleza.driving_simple.util;

import android.os.Bundle;

import org.json.JSONObject;

public class AsyncParseDB
{
	/**
	 * @param response_str result json
	 * @return int resultcode and string json
	 */
	public Bundle parseReturnJson(String response_str)
	{
		JSONObject jsonObject;//parse return json
		int resultcode = 0;
		String json_str;
		String phoneno = "";
		try
		{
			jsonObject = new JSONObject(new String(response_str));
			String rescode = jsonObject.optString("rescode");
			json_str = jsonObject.optString("resdes");
			phoneno = jsonObject.optString("phoneno");
			// A rescode of 200 maps to 1 and 206 to 2; 201, any other value or a missing key
			// leaves 0. For example, rescode 206 gives resultcode 2.
			if(rescode.equals("200"))
			{
				resultcode = 1;
			}
			else if(rescode.equals("201"))
			{
				resultcode = 0;
			}
			else if(rescode.equals("206"))
			{
				resultcode = 2;
			}
		}
		catch (Exception e)
		{
			// On unparsable input, phoneno stays empty and json_str still holds the raw reply.
			resultcode = 0;
			json_str = "返回结果异常";
			e.printStackTrace();
		}
		Bundle bundle_back = new Bundle(); 
		bundle_back.putInt("resultcode", resultcode);
		bundle_back.putString("resdes", json_str);
		bundle_back.putString("phoneno", phoneno);
		bundle_back.putString("json_str", response_str);
		return bundle_back;
	}
}
