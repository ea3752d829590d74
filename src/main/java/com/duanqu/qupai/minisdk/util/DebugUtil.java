/*
 * Thin static wrappers that pass a tag and message straight to Android's Log at error, info and
 * warning priority.
 */
package com.duanqu.qupai.minisdk.util;

import android.util.Log;

public class DebugUtil {
	public static boolean debug = true;

	public static void logE(String tag, String msg) {
		Log.e(tag, msg);
	}
	public static void logI(String tag,String msg){
		Log.i(tag, msg);
	}

	public static void logW(String tag, String msg) {
		Log.w(tag, msg);
	}
}
