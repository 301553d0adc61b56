/*
 * Returns the absolute path of the primary external storage root directory.
 */
package com.user.quhua.utils;

import android.os.Environment;

public class SdCardUtils {
	/** SD卡根目录 */
	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
