/*
 * Logs at verbose level under the tag ylutils when isDebug is true.
 */
package com.elbefen.ylutils;

import android.util.Log;

public class APPCoreLogUtil {
    public static String tag="ylutils";
    public static boolean isDebug = true;
    public static void println(String logStr) {
        if(isDebug){
            Log.v(tag,logStr);
        }
    }
}
