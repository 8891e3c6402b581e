/*
 * Static helpers that read a whole stream into memory, a file as Base64 text or an asset as UTF-8
 * text, and tell whether the app's process is out of the foreground. Both readers share readAll
 * and close, and they report failure by their return value rather than by throwing.
 */
package com.lanleza.driving.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class MyUtil {

	/**
	 * 文件内容转Base64字符串, 文件不存在或读取失败返回null
	 */
	public static String getFileStr(Context context, File file) {
		if (file == null || !file.exists()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			// Base64.DEFAULT breaks the output into lines of 76 characters.
			return Base64.encodeToString(readAll(in), Base64.DEFAULT);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * 读取assets下的文本文件(UTF-8), 失败返回""
	 */
	public static String getFromAssets(Context context, String fileName) {
		InputStream in = null;
		try {
			in = context.getAssets().open(fileName);
			return new String(readAll(in), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			close(in);
		}
	}

	/**
	 * 程序是否不在前台(在后台时用通知代替对话框)
	 */
	public static boolean isApplicationBroughtToBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (RunningAppProcessInfo process : processes) {
				if (context.getPackageName().equals(process.processName)) {
					// Only the process whose name equals the package name counts; any other
					// process of the app is ignored.
					return process.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		// When no process list comes back, or the package's process is not in it, the app is
		// treated as being in the background.
		return true;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		// read returns -1 only at the end of the stream; a short read of up to 4096 bytes just
		// goes round the loop again.
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}

	private static void close(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
