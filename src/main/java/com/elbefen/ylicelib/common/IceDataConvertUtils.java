package com.elbefen.ylicelib.common;

public class IceDataConvertUtils {

    /**
     * High byte first, as the app's own common.shortToByteArray; the ice board's byte order is
     * not stated anywhere, this is the nearest the code implies.
     */
    public static byte[] shortToByteArray(short value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    public static String bytesToHexString(byte value) {
        return String.format("%02X", value);
    }
}
