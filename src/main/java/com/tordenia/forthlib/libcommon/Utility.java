package com.tordenia.forthlib.libcommon;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Random;

/**
 * Static helpers of the NetCore ("MPT") client: logging, parsing, the device's name, address and
 * clock. com.zalvoLia.Utility is the same API under the engine's name.
 */
public class Utility {
    private static final String TAG = "NETCORE";
    private static final Random rand = new Random();
    private static Context context = null;

    /**
     * Keeps the app Context; log_save needs it for its directory.
     */
    public static void setContext(Context c) {
        context = c;
    }

    /**
     * Equality that accepts null: two nulls are equal, one null is not equal to a string.
     */
    public static boolean strcmp(String a, String b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.equals(b);
    }

    /**
     * Wire fields ("bid", "tid", "HH" ...) as int; text that is not a number gives 0.
     */
    public static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static void printDebug(String s) {
        Log.d(TAG, s);
    }

    public static void printInfo(String s) {
        Log.i(TAG, s);
    }

    public static void printError(String s) {
        Log.e(TAG, s);
    }

    /**
     * Appends the line with its time to <external files>/netcore/log-MM-dd.txt. NETCoreX removes
     * the "log-MM-" files of the month three months back.
     */
    public static void log_save(String s) {
        Date now = new Date();
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now) + " " + s + "\r\n";
        printInfo(s);
        if (context == null || context.getExternalFilesDir("") == null) {
            return;
        }
        File dir = new File(context.getExternalFilesDir("").getAbsolutePath(), "netcore");
        dir.mkdirs();
        File f = new File(dir, "log-" + new SimpleDateFormat("MM-dd").format(now) + ".txt");
        try {
            FileOutputStream os = new FileOutputStream(f, true);
            try {
                os.write(line.getBytes());
            } finally {
                os.close();
            }
        } catch (Exception e) {
            printError("log_save " + e);
        }
    }

    public static int random() {
        return rand.nextInt();
    }

    /**
     * Manufacturer and model, e.g. "Samsung SM-G950F"; the model alone when it already names the
     * manufacturer.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        String model = Build.MODEL == null ? "" : Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        }
        return capitalize(manufacturer) + " " + model;
    }

    private static String capitalize(String s) {
        if (s.length() == 0) {
            return s;
        }
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /**
     * The first address of an interface that is up and not loopback; "" when there is none.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!intf.isUp()) {
                    continue;
                }
                for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
                    if (addr.isLoopbackAddress()) {
                        continue;
                    }
                    String ip = addr.getHostAddress();
                    boolean isIPv4 = ip.indexOf(':') < 0;
                    if (useIPv4 && isIPv4) {
                        return ip;
                    }
                    if (!useIPv4 && !isIPv4) {
                        int zone = ip.indexOf('%');
                        return (zone < 0 ? ip : ip.substring(0, zone)).toUpperCase();
                    }
                }
            }
        } catch (Exception e) {
            printError("getIPAddress " + e);
        }
        return "";
    }

    /**
     * Deletes the files of dir whose name starts with prefix.
     */
    public static void deleteFiles(File dir, String prefix) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isFile() && f.getName().startsWith(prefix)) {
                f.delete();
            }
        }
    }

    /**
     * Sets the device clock as root; mon is 1 to 12.
     */
    public static void setSystemTime(int year, int mon, int day, int hour, int min, int sec) {
        String cmd = String.format("date %02d%02d%02d%02d%04d.%02d", mon, day, hour, min, year, sec);
        try {
            Runtime.getRuntime().exec(new String[]{"su", "-c", cmd}).waitFor();
        } catch (Exception e) {
            printError("setSystemTime " + e);
        }
    }

    /**
     * text without the trimBy strings it starts and ends with, e.g. "\"Hello\"" by "\"" gives
     * Hello.
     */
    public static String trimStringByString(String text, String trimBy) {
        if (text == null || trimBy == null || trimBy.length() == 0) {
            return text;
        }
        int begin = 0;
        int end = text.length();
        while (text.startsWith(trimBy, begin) && begin + trimBy.length() <= end) {
            begin += trimBy.length();
        }
        while (end - trimBy.length() >= begin && text.startsWith(trimBy, end - trimBy.length())) {
            end -= trimBy.length();
        }
        return text.substring(begin, end);
    }
}
