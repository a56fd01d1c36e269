/*
 * Keeps one in-memory picture count per process, loaded once from cfg/shutter_count with 0 as
 * default when the lazily created instance is built. A reset only changes memory and lasts only
 * after SaveCount writes the value back.
 */
package com.tordenia.forthlib.Media;

import android.util.Log;

import com.tordenia.forthlib.common;

/**
 * The shutter camera's picture count, kept in cfg/shutter_count. MachineShedule resets and saves
 * it each day.
 */
public class ShutterCamera {
    private static final String COUNT_KEY = "cfg/shutter_count";

    private int count;

    private static class staticShutterCamera {
        private static final ShutterCamera instance = new ShutterCamera();
    }

    public static ShutterCamera getInstance() {
        return staticShutterCamera.instance;
    }

    private ShutterCamera() {
        count = common.LoadKeyInt(COUNT_KEY, 0);
    }

    public synchronized void ResetCount() {
        Log.v("SHUTTER", "reset count " + count);
        count = 0;
    }

    public synchronized void SaveCount() {
        // Stored as decimal text, e.g. 0 after a reset.
        common.SaveKey(COUNT_KEY, "" + count);
    }
}
