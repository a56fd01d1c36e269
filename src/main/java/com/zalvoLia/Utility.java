package com.zalvoLia;

import com.tordenia.forthlib.common;

/**
 * The engine's name for com.tordenia.forthlib.libcommon.Utility (its static helpers are reached
 * through this name too), plus the picture writer of CameraControl.
 */
public class Utility extends com.tordenia.forthlib.libcommon.Utility {

    public static void WriteFile(String path, byte[] data) {
        common.WriteFile2(path, data);
    }
}
