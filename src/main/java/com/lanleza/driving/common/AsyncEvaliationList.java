/*
 * Fetches the list of dissatisfaction reasons from the server, caches the raw JSON array string in
 * preferences, then rebuilds the shared Constants.EVALUATIONLIST from that cache.
 * getEvaluationList sends the GET request, and the callback stores the "list" field only when
 * resultcode is 1 and the field is non-empty. On both success and failure it then calls
 * makeCompanyList and the caller's onFinish, in that order, so the list always reflects whatever
 * was last cached.
 */
package com.lanleza.driving.common;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.lanleza.driving.entity.EvaluationInfo;
import com.lanleza.driving.util.AsyncHttpUtil;
import com.lanleza.driving.util.CipherUtil;
import com.lanleza.driving.util.ConfigManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class AsyncEvaliationList {


	private Context context;
	public AsyncEvaliationList(Context context){
		this.context=context;		
	}
	public interface GetEvaluationListInterface{
		public void onFinish();
	}
	/**
	 * 获取不满意原因列表
	 * @param evaluationListInterface
	 */
	public void getEvaluationList(final GetEvaluationListInterface evaluationListInterface){
		AsyncHttpUtil asyncHttpUtil=new AsyncHttpUtil(context);
		StringBuffer url = new StringBuffer();
		url.append(Constants.URL);			
		url.append("getreason?appkey=" + Constants.appkey + "&sn=");
		// The sn parameter is the MD5 of Constants.sn joined with the stored user id; with no
		// stored id the empty-string default is used, so only Constants.sn is hashed.
		String key = Constants.sn + ConfigManager.getString(context, Constants.BASE_USERID, "");
		String sha = CipherUtil.encodeByMD5(key);
		url.append(sha);
		asyncHttpUtil.get_RequestHttp(url.toString(), new AsyncHttpUtil.AsynyHttpInterface() {
			@Override
			public void onStart() {
				
			}
			@Override
			public void onSuccess(Bundle mbundle) {
				int resultcode = mbundle.getInt("resultcode");
				mbundle.getString("resdes");
				String json_str=mbundle.getString("json_str");
				System.out.println("获取不满意原因="+json_str.toString());
				if (resultcode == 1) {
					try {
						JSONObject json = new JSONObject(json_str);
						String evaluationlist_str=json.optString("list");	
						// A missing or empty "list" leaves the earlier cache untouched, so the
						// rebuild below falls back to older data.
						if (evaluationlist_str!=null&& !evaluationlist_str.equals("")) {
							ConfigManager.put(context, Constants.BASE_EVALUATION_LIST, evaluationlist_str);
						}	
					} catch (final Exception e) {
						e.printStackTrace();
					}
				}
				makeCompanyList();//生成不满意原因列表
				evaluationListInterface.onFinish();
			}
			@Override
			public void onFailure() {				
				Toast.makeText(context,Constants.INTERNETERROR,Toast.LENGTH_LONG).show();
				makeCompanyList();//生成不满意原因列表
				evaluationListInterface.onFinish();
			}
		});
	}
	public void makeCompanyList(){
		// Clearing first keeps repeated calls from appending duplicates; an empty or non-array
		// cache throws, is caught, and leaves the list empty.
		Constants.EVALUATIONLIST.clear();
		String company_str = ConfigManager.getString(context, Constants.BASE_EVALUATION_LIST, "");
		try {
			JSONArray jay=new JSONArray(company_str);		
			for (int i = 0; i < jay.length(); i++) {
				JSONObject jsonObject=jay.optJSONObject(i);
				EvaluationInfo evaluation=new EvaluationInfo();
				evaluation.setName(jsonObject.optString("reasonname"));
				evaluation.setCode(jsonObject.optString("reasoncode"));
				Constants.EVALUATIONLIST.add(evaluation);
			}		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
