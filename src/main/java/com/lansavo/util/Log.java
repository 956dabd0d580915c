/*
 * Passes messages to android.util.Log only in debug builds, and String.valueOf turns a null
 * message into the text "null".
 */
package com.lansavo.util;

/**
 * 日志输出，只在调试版本中输出
 */
public class Log {
	public static void v(String tag, String msg) {
		if (com.lansavo.pellavio.BuildConfig.DEBUG)
			android.util.Log.v(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		if (com.lansavo.pellavio.BuildConfig.DEBUG)
			android.util.Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		if (com.lansavo.pellavio.BuildConfig.DEBUG)
			android.util.Log.e(tag, String.valueOf(msg));
	}
}
