/*
 * Runs as a foreground service with a low-importance notification so the system keeps the process
 * alive.
 */
package com.tordenia.coffeemain;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

/**
 * The foreground service MainActivity starts, so the system keeps the machine's process running.
 */
public class ServiceMgr extends Service {
    static final String CHANNEL_ID = "coffeemain";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification.Builder builder;
        // Android 8.0 and later need the notification channel created before a notification can
        // use it.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager nm = getSystemService(NotificationManager.class);
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "coffeemain", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        startForeground(1, builder.setContentTitle("coffeemain").setSmallIcon(R.mipmap.coffeeui_bt_blue).build());
        // Asks the system to recreate the service after it kills the process.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
