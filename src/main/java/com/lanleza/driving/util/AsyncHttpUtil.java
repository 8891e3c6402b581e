/*
 * Wraps one AsyncHttpClient per instance for JSON posts, image posts, GET requests and binary
 * downloads. Each method sets a 60 second timeout and forwards the library's callbacks to one of
 * three listener interfaces. Text responses are decoded with the platform default charset and
 * turned into a Bundle by AsyncParseDB.parseReturnJson. Binary downloads are saved by
 * AsynLoadFile.saveFile, and its Bundle is passed on. Progress arrives from the library as
 * (bytesWritten, totalSize) and is passed on as (totalSize, bytesWritten).
 */
package com.lanleza.driving.util;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.lanleza.driving.common.AsynLoadFile;
import com.lanleza.driving.common.AsyncParseDB;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

public class AsyncHttpUtil {

	/**
	 * Passed to post so the library can tie requests to this context, for example for
	 * cancelRequests.
	 */
	private Context context;
	/**
	 * Every method on the instance shares this client, so a timeout set by one call also applies
	 * to requests started later.
	 */
	private AsyncHttpClient mHttpc = new AsyncHttpClient();

	public AsyncHttpUtil(Context context) {
		this.context = context;
	}

	/**
	 * 上传jason
	 * @param url
	 * @param se
	 */
	public void post_RequestHttp(String url, StringEntity se, final AsynyHttpInterface httpInterface) {
		// 60000 ms is 60 seconds, applied to both connect and read on the shared client.
		mHttpc.setTimeout(60000);
		// The last argument becomes the request Content-Type header.
		mHttpc.post(context, url, se, "text/json", new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				httpInterface.onStart();
				super.onStart();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				AsyncParseDB pdb = new AsyncParseDB();
				// The listener gets only the parsed Bundle; the status code and headers are
				// dropped.
				httpInterface.onSuccess(pdb.parseReturnJson(new String(responseBody)));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// The status, body and error are dropped, so the listener learns only that the
				// request failed.
				httpInterface.onFailure();
			}
		});
	}
	
	/**
	 * 上传jason
	 * @param url
	 * @param se
	 */
	public void post_RequestHttp_Special(String url, StringEntity se, final AsynyDownloadInterface httpInterface) {
		// Unlike post_RequestHttp, this one forwards upload progress and never calls the
		// listener's onStart.
		mHttpc.setTimeout(60000);
		mHttpc.post(context, url, se, "text/json", new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				AsyncParseDB pdb = new AsyncParseDB();
				httpInterface.onSuccess(pdb.parseReturnJson(new String(responseBody)));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				httpInterface.onFailure();
			}
			
			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				// The argument order is swapped here to match AsynyDownloadInterface.onProgress.
				httpInterface.onProgress(totalSize, bytesWritten);
				super.onProgress(bytesWritten, totalSize);
			}
		});
	}
	
	/**
	 * 上传图片
	 * @param url
	 * @param se
	 */
	public void post_RequestHttp_Image(String url, StringEntity se, final AsynyDownloadInterface httpInterface) {
		mHttpc.setTimeout(60000);
		// The entity is a StringEntity, but it is labelled with the content type given here.
		mHttpc.post(context, url, se, "image/jpg", new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				AsyncParseDB pdb = new AsyncParseDB();
				httpInterface.onSuccess(pdb.parseReturnJson(new String(responseBody)));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				httpInterface.onFailure();
			}
			
			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				httpInterface.onProgress(totalSize, bytesWritten);
				super.onProgress(bytesWritten, totalSize);
			}
		});
	}
	
	/**
	 * 即时消息
	 * @param url
	 * @param se
	 */
	public void post_RequestHttp_IM(final String name , String url, StringEntity se, final AsynyIMInterface httpInterface) {
		// The name argument is passed to both callbacks so one listener can tell several requests
		// apart.
		mHttpc.setTimeout(60000);
		mHttpc.post(context, url, se, "text/json", new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				AsyncParseDB pdb = new AsyncParseDB();
				httpInterface.onSuccess(pdb.parseReturnJson(new String(responseBody)), name);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				httpInterface.onFailure(name);
			}
			
			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				httpInterface.onProgress(totalSize, bytesWritten);
				super.onProgress(bytesWritten, totalSize);
			}
			
		});
	}
	
	/**
	 * get方式获取参数
	 * @param urlstr
	 */
	public void get_RequestHttp(String urlstr, final AsynyHttpInterface httpInterface) {
		mHttpc.setTimeout(60000);
		// Passing null params means the URL is sent exactly as given.
		mHttpc.get(urlstr, null, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				AsyncParseDB pdb = new AsyncParseDB();
				httpInterface.onSuccess(pdb.parseReturnJson(new String(responseBody)));
				Log.v("CCC","get_RequestHttp.onSuccess");
			}
			
			@Override
			public void onStart() {
				httpInterface.onStart();
				super.onStart();
				Log.v("CCC", "get_RequestHttp.onStart");
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				httpInterface.onFailure();
				Log.v("CCC","get_RequestHttp.onFailure");
			}
		});
	}

	/**
	 * 下载图片apk文件
	 * @param url
	 * @param filename
	 */
	public void downFile(String url, final String filename, final AsynyDownloadInterface downloadInterface, final int index) {

		// BinaryHttpResponseHandler routes any response whose Content-Type matches none of these
		// patterns to onFailure.
		String[] mAllowedContentTypes = new String[] { "image/jpeg", "image/jpg", "image/png", "audio/mpeg", "application/octet-stream" };

		mHttpc.setTimeout(60000);
		mHttpc.get(url, new BinaryHttpResponseHandler(mAllowedContentTypes) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
				AsynLoadFile asynLoadFile = new AsynLoadFile();
				// The saved file's Bundle goes to the listener; index is passed through to
				// saveFile unchanged.
				downloadInterface.onSuccess(asynLoadFile.saveFile(filename, binaryData, index));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
				downloadInterface.onFailure();
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				downloadInterface.onProgress(totalSize, bytesWritten);
				super.onProgress(bytesWritten, totalSize);
			}
			
			@Override
			public void onStart() {
				downloadInterface.onStart();
				super.onStart();
			}
		});
	}

	/**
	 * 下载图片apk文件
	 * @param url
	 * @param filename
	 */
	public void downFile_post(String url, final String filename, final AsynyDownloadInterface downloadInterface, final int index) {

		String[] mAllowedContentTypes = new String[] { "image/jpeg", "image/jpg", "image/png", "audio/mpeg", "application/octet-stream" };

		mHttpc.setTimeout(60000);
		// Same as downFile, but sent as a POST with no body or parameters.
		mHttpc.post(url, new BinaryHttpResponseHandler(mAllowedContentTypes) {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
				AsynLoadFile asynLoadFile = new AsynLoadFile();
				downloadInterface.onSuccess(asynLoadFile.saveFile(filename, binaryData, index));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
				downloadInterface.onFailure();
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				downloadInterface.onProgress(totalSize, bytesWritten);
				super.onProgress(bytesWritten, totalSize);
			}

			@Override
			public void onStart() {
				downloadInterface.onStart();
				super.onStart();
			}
		});
	}
	
	
	public interface AsynyHttpInterface {

		void onStart();

		void onSuccess(Bundle data);

		void onFailure();
	}

	/**
	 * Shared by uploads and downloads; onProgress takes totalSize first.
	 */
	public interface AsynyDownloadInterface {

		void onStart();

		void onSuccess(Bundle data);

		void onFailure();

		void onProgress(int totalSize, int bytesWritten);
	}
	
	/**
	 * Has no onStart; the name passed to post_RequestHttp_IM is returned in the other callbacks.
	 */
	public interface AsynyIMInterface {
		
		void onSuccess(Bundle data, String name);
		
		void onFailure(String name);
		
		void onProgress(int totalSize, int bytesWritten);
	}

}
