/*
 * Writes verbose log lines under a mutable static tag, only while the static isDebug flag is true.
 */
package com.elbefen.ylicelib.common;

import android.util.Log;

public class IceLibLog {

    public static boolean isDebug = true;
    public static String tag = "coffeelib";

    public static void println(String logStr) {

        if (isDebug) {
            Log.v(tag, logStr);
        }

    }

}
