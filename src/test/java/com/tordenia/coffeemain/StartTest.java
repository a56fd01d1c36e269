/*
 * Robolectric tests of start-up. The first loads the native library, starts MainActivity and waits
 * until MainMenu is current, then checks the recorded states and the JNI-TRICK log lines. The
 * second hands a boot-completed broadcast to the receiver and checks that MainActivity is the next
 * activity started.
 */
package com.tordenia.coffeemain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The program from its launcher: the boot to the service menu, and the start at boot. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void bootsToMainMenuWithTheNativeTick() throws Exception {
        StartProgram.layData(true);
        StartProgram.loadNative();
        StartProgram.Run run = new StartProgram.Run();
        run.start(MainActivity.class);
        // run.until gets a limit of 90 and the condition; if it fails, the message is the list of
        // states the run recorded.
        assertTrue(run.states.toString(), run.until(90, () -> run.current() instanceof MainMenu));
        assertTrue(run.states.contains("MACHINE_STATE_SHOW_MENU_READY_FOR_SELL"));
        assertTrue(org.robolectric.shadows.ShadowLog.getLogsForTag("JNI-TRICK").size() >= 15);
    }

    @Test
    public void bootCompletedStartsMainActivity() {
        new StartMyActivityAtBootReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }
}
