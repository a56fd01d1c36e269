/*
 * Handles an uncaught exception by logging it to logcat and the machine log, scheduling the app's
 * launch intent with the extra "crash" set to true one second later, then finishing the activity
 * and killing the process.
 */
package com.tordenia.coffeemain;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tordenia.forthlib.LogMachine;

/**
 * The handler MainActivity installs for uncaught exceptions: logs the crash, has the app started
 * again a second later with the extra "crash" = true (MainActivity then records the crash) and
 * ends the process.
 */
public class MyExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final int RESTART_DELAY_MS = 1000;

    private final Activity activity;

    public MyExceptionHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("Crash", "uncaught in " + thread.getName(), ex);
        try {
            // Wrapped so a failure while writing the machine log cannot stop the restart steps
            // below.
            LogMachine.getInstance().AddLog("EXCP", "Crash " + thread.getName() + " " + Log.getStackTraceString(ex));
        } catch (Throwable t) {
            Log.e("Crash", "log", t);
        }

        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        // Without a launch intent no restart is scheduled, but the process still ends.
        if (intent != null) {
            intent.putExtra("crash", true);
            // Starts a new task and clears the old one, which the restart needs because the
            // process that owned it is gone.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pending = PendingIntent.getActivity(activity.getApplicationContext(), 0, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            // RTC follows the wall clock and does not wake the device, so the restart may wait if
            // it sleeps.
            am.set(AlarmManager.RTC, System.currentTimeMillis() + RESTART_DELAY_MS, pending);
        }
        activity.finish();
        // Killing the process stops it from running on after the crash, leaving the alarm to start
        // it again.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
