/*
 * Wraps one shared AsyncHttpClient to send JSON-style POSTs, plain GETs and binary downloads, and
 * relays the client's start, progress, success and failure callbacks to three small listener
 * interfaces. Text replies are decoded with the platform default charset and parsed by
 * AsyncParseDB.parseReturnJson, so listeners receive a Bundle with resultcode, resdes, phoneno and
 * json_str instead of bytes. Downloads pass the bytes, filename and index to AsynLoadFile.saveFile
 * and forward the Bundle it returns. Each method sets the shared client's timeout just before
 * sending its request.
 */
package com.lanleza.driving_simple.util;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

public class AsyncHttpUtil
{
	/**
	 * Reused by every request method, so its timeout is shared state that each method sets again
	 * before sending.
	 */
	private AsyncHttpClient mHttpc = new AsyncHttpClient();
	/**
	 * Only the POST calls pass this to the client; the GET and download requests are sent without
	 * it.
	 */
	private Context context;
	
	public AsyncHttpUtil(Context context)
	{
		this.context = context;
	}
	/**
	 * request remoted server
	 * @param url string for server
	 * @param httpEntity include json
	 * @param httpInterface callback listener
	 */
	public void post_RequestHttp(String url,StringEntity httpEntity,final AsynyHttpInterface httpInterface)
	{
		// Twenty seconds here; the image and download methods set sixty instead.
		mHttpc.setTimeout(20000);
		mHttpc.post(context,url,httpEntity,"application/json",new AsyncHttpResponseHandler(){
			@Override
			public void onStart()
			{
				httpInterface.onStart();
				super.onStart();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
			{
				// A fresh parser handles each reply, and its resultcode can be 0 even though the
				// HTTP call itself succeeded.
				Bundle bundle = new AsyncParseDB().parseReturnJson(new String(responseBody));
				httpInterface.onSuccess(bundle);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
			{
				// Status, headers, body and error are dropped, so the listener cannot tell a
				// timeout from an HTTP error.
				httpInterface.onFailure();
			}
		});
	}
	/**
	 * Unlike post_RequestHttp, this sends text/json and forwards progress, but it relays no
	 * onStart, so the listener's onStart is never called here.
	 */
	public void post_RequestHttp_Special(String url,StringEntity httpEntity,final AsynyDownloadInterface httpInterface)
	{
		mHttpc.setTimeout(20000);
		mHttpc.post(context,url,httpEntity,"text/json",new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
			{
				Bundle bundle = new AsyncParseDB().parseReturnJson(new String(responseBody));
				httpInterface.onSuccess(bundle);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
			{
				httpInterface.onFailure();
			}
			@Override
			public void onProgress(int progress,int max) {
				httpInterface.onProgress(progress,max);
				super.onProgress(progress, max);
			}
		});
	}
	/**
	 * Declares the body as image/jpg with a sixty-second timeout, yet the reply still goes through
	 * the JSON parser.
	 */
	public void post_RequestHttp_Image(String url,StringEntity httpEntity,final AsynyDownloadInterface httpInterface)
	{
		mHttpc.setTimeout(60000);
		mHttpc.post(context,url,httpEntity,"image/jpg",new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
			{
				Bundle bundle = new AsyncParseDB().parseReturnJson(new String(responseBody));
				httpInterface.onSuccess(bundle);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
			{
				httpInterface.onFailure();
			}
			@Override
			public void onProgress(int progress,int max) {
				httpInterface.onProgress(progress,max);
				super.onProgress(progress, max);
			}
		});
	}
	/**
	 * The captured name is echoed in onSuccess and onFailure, which lets one listener match each
	 * result to its request.
	 */
	public void post_RequestHttp_IM(final String name,String url,StringEntity httpEntity,final AsynyIMInterface httpInterface)
	{
		mHttpc.setTimeout(20000);
		mHttpc.post(context,url,httpEntity,"text/json",new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
			{
				Bundle bundle = new AsyncParseDB().parseReturnJson(new String(responseBody));
				httpInterface.onSuccess(bundle,name);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
			{
				httpInterface.onFailure(name);
			}
			@Override
			public void onProgress(int progress,int max) {
				httpInterface.onProgress(progress, max);
				super.onProgress(progress, max);
			}
		});
	}
	/**
	 * Sends no query parameters, so the URL must already carry any that are needed.
	 */
	public void get_RequestHttp(String urlstr,final AsynyHttpInterface httpInterface)
	{
		mHttpc.setTimeout(20000);
		mHttpc.get(urlstr,null,new AsyncHttpResponseHandler(){
			@Override
			public void onStart()
			{
				httpInterface.onStart();
				super.onStart();
				Log.v("CCC","get_RequestHttp.onStart");
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
			{
				Bundle bundle = new AsyncParseDB().parseReturnJson(new String(responseBody));
				httpInterface.onSuccess(bundle);
				Log.v("CCC","get_RequestHttp.onSuccess");
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
			{
				httpInterface.onFailure();
				Log.v("CCC","get_RequestHttp.onFailure");
			}
		});
	}
	public void downFile(String url,final String filename,final AsynyDownloadInterface downloadInterface,final int index)
	{
		// A response whose Content-Type is not in this list is rejected by
		// BinaryHttpResponseHandler and ends in onFailure.
		String[] mAllowedContentTypes = new String[]{"audio/x-mpeg",
				"image/jpeg",
				"image/jpg", 
				"image/png", 
				"audio/mpeg", 
				"application/octet-stream",
				"audio/mp3",
				"audio/mpegs"};
		
		mHttpc.setTimeout(60000);
		mHttpc.get(url, new BinaryHttpResponseHandler(mAllowedContentTypes) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] binaryData)
			{
				// save the downloaded data to a file
				System.out.println("downFile onSuccess");
				// The Bundle that saveFile returns is forwarded unchanged.
				Bundle bundle = new AsynLoadFile().saveFile(filename,binaryData,index);
				downloadInterface.onSuccess(bundle);
			}
			@Override
			public void onProgress(int loaded, int total) {
				System.out.println("downFile onProgress");
				// the listener receives total first, then loaded
				downloadInterface.onProgress(total,loaded);
				super.onProgress(loaded, total);
			}
			@Override
			public void onStart() {
				System.out.println("downFile onStart");
				downloadInterface.onStart();
				super.onStart();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] binaryData,Throwable error) {
				System.out.println("downFile onFailure" + error.getMessage());
				downloadInterface.onFailure();
			}
		});
	}
	/**
	 * Same as downFile but sent as a POST with no body, a shorter list of accepted types and no
	 * console output.
	 */
	public void downFile_post(String url,final String filename,final AsynyDownloadInterface downloadInterface,final int index)
	{
		String[] mAllowedContentTypes = new String[]{
				"image/jpeg",
				"image/jpg", 
				"image/png", 
				"audio/mpeg", 
				"application/octet-stream"};
		
		mHttpc.setTimeout(60000);
		mHttpc.post(url, new BinaryHttpResponseHandler(mAllowedContentTypes) {
		    @Override
		    public void onSuccess(int statusCode, Header[] headers, byte[] binaryData)
		    {
		    	// save the downloaded data to a file
		    	Bundle bundle = new AsynLoadFile().saveFile(filename,binaryData,index);
		    	downloadInterface.onSuccess(bundle);
		    }
			@Override
			public void onProgress(int loaded, int total) {
				// Same order as in downFile: total first, then loaded.
				downloadInterface.onProgress(total,loaded);
				super.onProgress(loaded, total);
			}
			@Override
			public void onStart() {
				downloadInterface.onStart();
				super.onStart();
			}
		   	@Override
		    public void onFailure(int statusCode, Header[] headers, byte[] binaryData,Throwable error) {
				downloadInterface.onFailure();
		    }
		});
	}
	
	/**
	 * Used by the progress-reporting POSTs and both downloads; only the two download methods call
	 * onStart.
	 */
	public interface AsynyDownloadInterface
	{
		void onStart();
		void onSuccess(Bundle indexFlagBundle);
		void onProgress(int progress, int max);
		void onFailure();
	}
	/**
	 * Used by post_RequestHttp and get_RequestHttp, which both relay onStart.
	 */
	public interface AsynyHttpInterface
	{
		void onSuccess(Bundle resultBundle);
		void onStart();
		void onFailure();
	}
	/**
	 * Used by post_RequestHttp_IM; onProgress is the one callback that does not carry the request
	 * name.
	 */
	public interface AsynyIMInterface
	{
		void onSuccess(Bundle resultBundle,String name);
		void onFailure(String name);
		void onProgress(int progress, int max);
	}
}
