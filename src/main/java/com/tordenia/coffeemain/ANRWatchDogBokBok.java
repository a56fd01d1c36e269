package com.tordenia.coffeemain;

import android.app.Application;

import com.github.anrwatchdog.ANRWatchDog;

/**
 * The app's Application. It holds the ANR watchdog, started with the app; MainActivity sets it to
 * report all threads.
 */
public class ANRWatchDogBokBok extends Application {
    public ANRWatchDog anrWatchDog = new ANRWatchDog();

    @Override
    public void onCreate() {
        super.onCreate();
        anrWatchDog.start();
    }
}
