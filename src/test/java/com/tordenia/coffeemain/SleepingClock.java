package com.tordenia.coffeemain;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * The host's clock for runs with a serial port open: the reader threads call SystemClock.sleep(100), which
 * under Robolectric only moves the shared fake clock on. Here it really sleeps, and the run moves the fake
 * clock with the main looper in step with real time. Installed with {@code @Config(shadows = SleepingClock.class)}.
 */
@Implements(SystemClock.class)
public class SleepingClock extends ShadowPausedSystemClock {
    @Implementation
    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
