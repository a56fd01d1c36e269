/*
 * Logs at verbose level under the tag ylspcore when isDebug is true.
 */
package com.elbefen.ylspcore.common;

import android.util.Log;

public class SPCoreLogUtil {
    public static String tag="ylspcore";
    public static boolean isDebug = true;
    public static void println(String logStr) {
        if(isDebug){
            Log.v(tag,logStr);
        }
    }
}
