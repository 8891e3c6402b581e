/*
 * Two small file helpers: sdCardExist needs an instance and tells whether external storage is
 * mounted, while the static deleteFile reports whether the delete took place.
 */
package com.lanleza.driving.util;

import android.os.Environment;

import java.io.File;

public class FileUtils {

	public FileUtils() {
	}

	/**
	 * sd卡是否可用
	 */
	public boolean sdCardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 删除文件
	 */
	public static boolean deleteFile(File file) {
		return file.delete();
	}
}
