/*
 * Sends library log text to Android's verbose log under a shared tag, but only while the global
 * debug flag is true; callers may change either field at runtime.
 */
package com.elbefen.ylcoffeelib.common;

import android.util.Log;

/*******************************************************************************
 * 文件名：
 * CoffeeLibLog.java
 * 
 * 描述：
 * 这个类是用于控制串口日志系统的，处理串口日志的输出与关闭
 * 
 ******************************************************************************/
public class CoffeeLibLog {

	public static String tag = "coffeelib";

	public static boolean isDebug = true;

	public static void println(String logStr) {
		if (isDebug) {
			Log.v(tag, logStr);
		}
	}

}
