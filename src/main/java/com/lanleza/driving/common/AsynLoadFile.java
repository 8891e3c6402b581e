/*
 * Writes a byte array to a file in a directory chosen by an integer code and reports the outcome
 * as a Bundle whose boolean "state" entry is true on success and false if any exception occurs.
 */
package com.lanleza.driving.common;

import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AsynLoadFile 
{
	public Bundle saveFile(String fileName, byte[] bsAm, int whereto) 
	{
		FileOutputStream fos = null;
		Bundle bundle = new Bundle();
		File file = null;
		// Codes 1 and 2 map to the same directory. Any code other than 0 to 3 leaves file null, so
		// the FileOutputStream constructor throws and the result carries state false.
		if (whereto == 0) {
			file = new File(Constants.APKPATH, fileName);
		} else if (whereto == 1) {
			file = new File(Constants.MYINFOPATH, fileName);
		} else if (whereto == 2) {
			file = new File(Constants.MYINFOPATH, fileName);
		} else if (whereto == 3) {
			file = new File(Constants.MP3PATH, fileName);
		}

		try {
			fos = new FileOutputStream(file);
			fos.write(bsAm, 0, bsAm.length);
			fos.flush();
			fos.close();
			bundle.putBoolean("state", true);
			Log.i("ABCABC","saveFile success");
		} catch (Exception e) {
			Log.i("ABCABC","saveFile Exception");
			bundle.putBoolean("state", false);
			if(fos!=null){
				try {
					fos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			e.printStackTrace();
		}
		return bundle;
	}
}
