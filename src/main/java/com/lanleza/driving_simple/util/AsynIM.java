/*
 * Handles instant messages for the current case. Incoming text and voice messages are stored once
 * each as Police_IM rows keyed by msgid. Outgoing messages are posted to the server, and their
 * stored rows are updated by uuid. The constructor reads the case number and the local IM user
 * number from ConfigManager once. getMessage stores text directly, and for voice it hands off to
 * downloadVoice, which saves the row only after the audio has been downloaded. Every path that
 * changes the database then posts a MESSAGEEvent on the EventBus, and newly stored incoming
 * messages play a notification sound.
 */
package com.lanleza.driving_simple.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;

import com.lanleza.driving_simple.R;
import com.lanleza.driving_simple.bean.Police_IM;
import com.lanleza.driving_simple.event.MESSAGEEvent;

import de.greenrobot.event.EventBus;

import java.net.URLEncoder;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class AsynIM {
	private Context context;
	private MediaPlayer mMediaPlayer;
	private FinalDb db;
	/**
	 * Read once in the constructor, so later config changes are not seen by this instance.
	 */
	private String taskno;
	private String imuserno;
	public AsynIM(Context context) {
		this.context=context;
		db = FinalDb.create(context);
		taskno = ConfigManager.getString(context, "accidentno", "");
      	imuserno = ConfigManager.getString(context, "imuser_no", "");
	}
	
	
	
	
	/**
	 * Starts an asynchronous download and returns false at once, because the outcome only arrives
	 * in the callback. On a successful download with type "0", the message is stored with msgtype
	 * "1" and the local file name as its content, unless a row with the same msgid already exists.
	 */
	private boolean downloadVoice(String softurl,final String jsonstr,final String type){
		boolean b = false;
		// The file name is fixed before the download starts, and this same name is stored later as
		// the row's content.
		final String mp3name=String.valueOf(DateUtil.getTime1()+".mp3");
			new AsyncHttpUtil(context).downFile(softurl, mp3name, new AsyncHttpUtil.AsynyDownloadInterface() {


				@Override
				public void onSuccess(Bundle bundle) {

					Log.i("ABCABC","语音的下载onSuccess");
					Log.i("ABCABC",jsonstr);
					boolean state = bundle.getBoolean("state", false);
					try {
						if(state){
							JSONObject json = new JSONObject(jsonstr);
							final String uuid = String.valueOf(json.optString("from")+DateUtil.getTime1());
							if(type.equals("0")){
								
								// Checked again after the download completes; if a row with this
								// msgid exists, the method returns early and skips the event post.
								List<Police_IM> list = db.findAllByWhere(Police_IM.class,"msgid = '" + json.getString("msgid").replace("'", "''") + "'");
								if(list!=null&&list.size()>0){
									// already stored, nothing more to do
									return;
								}else{
									Police_IM im = new Police_IM();
									String duration = json.optString("duration");
									im.setUuid(uuid);
									im.setMsgid(json.getString("msgid"));
									im.setCaseno(taskno);
									im.setMsgtype("1");
									im.setContent(mp3name);
									im.setSendtime(DateUtil.getDateTime());
									im.setPerson_from(json.getString("from"));
									im.setPerson_to(imuserno);
									im.setState("301");
									// optString returns "" when the key is absent, so a missing
									// duration is stored as "10".
									if("".equals(duration)){
										duration="10";
									}
									im.setVoicelength(duration);
									db.save(im);
									Log.i("ABCABC","db.save(im);");
									playMp3();
								}
							}else if(type.equals("1")){
								
							}
							// Type "1" also reaches this line; it stores nothing but still
							// notifies listeners.
							EventBus.getDefault().post(new MESSAGEEvent());
							Log.i("ABCABC","ventBus.getDefault().post(new MESSAGEEvent());");
							System.out.println("onSuccess----即时消息语音接收到");
						}
					} catch (Exception e) {
						System.out.println("onSuccess----即时语音消息没有接收到");
						e.printStackTrace();
					}
				}
				
				@Override
				public void onStart() {
					System.out.println("onStart----即时语音消息接收开始");
					
				}
				@Override
				public void onFailure() {
					System.out.println("onFailure----即时语音消息没有接收到");
					
				}
				
				@Override
				public void onProgress(int progress, int length) {
					System.out.println("onProgress----即时语音消息接收中。。。。");
				}
			}, 3);
			
			return b;
	}
	
	
	/**
	 * Entry point for one incoming message JSON. A msgid that is already stored is ignored.
	 * msgtype "0" is saved as text, and msgtype "1" is passed to downloadVoice with the full JSON
	 * and its type field. Any other msgtype is dropped.
	 */
	public void getMessage(JSONObject json){
		Log.i("ABCABC","getMessage");
		Log.i("ABCABC",json.toString());
		String accidentno = json.optString("accidentno");;
		String msgid = json.optString("msgid");
		String from = json.optString("from");;
		String type =json.optString("type");;
		String content = json.optString("content");
		String msgtype = json.optString("msgtype");
	
		// A missing msgid becomes "", so every such message is checked against rows with an empty
		// msgid.
		List<Police_IM> list = db.findAllByWhere(Police_IM.class,"msgid = '" + msgid.replace("'", "''") + "'");
		if(list!=null&&list.size()>0){
		}else{
			
		
			if(msgtype.equals("0")){
				Police_IM im = new Police_IM();
				String uuid = String.valueOf(from+DateUtil.getTime1());
				im.setUuid(uuid);
				im.setMsgid(msgid);
				// Unlike the voice path, which uses the configured case number, text rows take the
				// accidentno sent in the message.
				im.setCaseno(accidentno);
				im.setMsgtype(msgtype);
				im.setContent(content);
				im.setSendtime(DateUtil.getDateTime());
				im.setPerson_from(from);
				im.setState("301");
				im.setPerson_to(imuserno);
				im.setVoicelength("");
				
				db.save(im);
				EventBus.getDefault().post(new MESSAGEEvent());
				System.out.println("即时消息文字接收到");
				playMp3();
			}else if(msgtype.equals("1")){
				Log.i("ABCABC","语音");
				System.out.println("语音的下载地址="+content);
				Log.i("ABCABC","语音的下载地址="+content);
				downloadVoice(content,json.toString(),type);
			}
		}
	}

	/**
	 * Each call creates a new player for the bundled sound, and the completion listener releases
	 * it; the field keeps only the most recent player.
	 */
	public void playMp3(){
		mMediaPlayer = MediaPlayer.create(context, R.raw.voice_com);
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		mMediaPlayer.start();
	}
	
	/**
	 * Builds the message JSON, URL-encodes its string form as the request body and posts it to
	 * submitmsg. For type "0", the row found by uuid gets the server's msgid and state "301" when
	 * resultcode is 1. It gets state "303" on any other result code or a request failure. Type "1"
	 * changes no row. Both types post a MESSAGEEvent.
	 */
	public void postMessage(final String contentdata,String dataname,String duration,final String uuid,String msgtype,String to,final String type,final String from,String sn){
		StringEntity entity = null;
		JSONObject json = new JSONObject();
		try {
			json.put("userid", from);
			json.put("appkey", "YOUR_APP_KEY");
			json.put("sn", sn);
			json.put("accidentno", taskno);
			json.put("from", from);
			json.put("to", to);
			json.put("content", contentdata);
			json.put("msgtype", msgtype);
			json.put("msgid", "");
			json.put("dataname", dataname);
			json.put("size", "");
			json.put("duration", duration);
			json.put("type", type);
			// If building the JSON or the entity throws, entity stays null and is still passed to
			// the request below.
			entity = new StringEntity(URLEncoder.encode(json.toString(),"UTF-8"));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		new AsyncHttpUtil(context).post_RequestHttp_IM(dataname,Constants.URL+"submitmsg", entity,
				new AsyncHttpUtil.AsynyIMInterface() 
		{
			public void onProgress(int progress, int length) {
			}
			@Override
			public void onSuccess(Bundle bundle, String sn) {
				int resultcode = bundle.getInt("resultcode");
				String resdes = bundle.getString("resdes");
				String json_str = bundle.getString("json_str");
				System.out.println("提交即时消息接口返回串:"+json_str);
				if (resultcode == 1) {
					try {
						// A reply without msgid throws here, so the row keeps its old state and no
						// event is posted.
						JSONObject jsonObject = new JSONObject(json_str);
						String msgid = jsonObject.getString("msgid");
						
						if(type.equals("0")){
							Police_IM im = new Police_IM();
							im.setMsgid(msgid);
							im.setState("301");
							// Only msgid and state are set on the object used for the update, and
							// the row is matched by uuid with single quotes doubled.
							db.update(im, "uuid='" + uuid.replace("'", "''") + "'");
						}else if(type.equals("1")){
							
						}
						EventBus.getDefault().post(new MESSAGEEvent());
						
						System.out.println("onSuccess---------即时消息提交成功");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					try {
						if(type.equals("0")){
							Police_IM im = new Police_IM();
							im.setState("303");
							db.update(im, "uuid='" + uuid.replace("'", "''") + "'");
						}else if(type.equals("1")){
							
						}
						EventBus.getDefault().post(new MESSAGEEvent());
						System.out.println("onSuccess---------即时消息提交失败");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onFailure(String sn) {
				
				if(type.equals("0")){
					Police_IM im = new Police_IM();
					im.setState("303");
					db.update(im, "uuid='" + uuid.replace("'", "''") + "'");
				}else if(type.equals("1")){
					
				}
				EventBus.getDefault().post(new MESSAGEEvent());
				System.out.println("onFailure---------即时消息提交失败");
			}
		});
	}
	
}
